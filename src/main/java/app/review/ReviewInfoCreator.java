/*
 * Rebuilds a ReviewInfo from a Parcel: a PendingIntent, then an int where any nonzero value means
 * no-op; a Parcel has no field names, so the writer must use this same order.
 */
package app.review;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

final class ReviewInfoCreator implements Parcelable.Creator<ReviewInfo> {
  @Override
  public final ReviewInfo createFromParcel(Parcel parcel) {
    PendingIntent pendingIntent = parcel.readParcelable(ReviewInfo.class.getClassLoader());
    int flag = parcel.readInt();
    boolean isNoOp = flag != 0;
    return new ReviewInfoImpl(pendingIntent, isNoOp);
  }

  @Override
  public final ReviewInfo[] newArray(int size) {
    return new ReviewInfo[size];
  }
}
