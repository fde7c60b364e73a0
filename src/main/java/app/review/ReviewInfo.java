/*
 * Parcelable base for review launch info. Subclasses supply the PendingIntent and the no-op flag,
 * writeToParcel writes them, and CREATOR rebuilds an instance through ReviewInfoCreator.
 */
package app.review;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What requestReviewFlow answers and launchReviewFlow takes: the review service's confirmation
 * intent, and whether launching is a no-op. ReviewInfoImpl holds the values.
 */
public abstract class ReviewInfo implements Parcelable {
    /**
     * Parcelable needs a static CREATOR; its reader must follow writeToParcel's field order
     * exactly, or fields are read shifted.
     */
    public static final Parcelable.Creator<ReviewInfo> CREATOR = new ReviewInfoCreator();

    abstract PendingIntent getPendingIntent();

    abstract boolean isNoOp();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order ReviewInfoCreator reads: the PendingIntent, then 1 for a no-op or 0.
        parcel.writeParcelable(getPendingIntent(), flags);
        parcel.writeInt(isNoOp() ? 1 : 0);
    }
}
