/*
 * Holds three immutable strings and writes them with SafeParcelWriter as field ids 1, 2 and 3
 * inside one object header, while CREATOR supplies the reading side.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class StringTriple extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StringTriple> CREATOR = new StringTripleCreator();
    public final String first, second, third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The returned header position must be handed to finishObjectHeader, which uses it to
        // record the object's length once every field is written.
        int n = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, this.first, false);
        SafeParcelWriter.writeString(dest, 2, this.second, false);
        SafeParcelWriter.writeString(dest, 3, this.third, false);
        SafeParcelWriter.finishObjectHeader(dest, n);
    }

}
