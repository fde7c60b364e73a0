package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringTriple extends l2.a_2 {
    public static final Parcelable.Creator<StringTriple> CREATOR = new StringTripleCreator();
    public final String first, second, third;

    public StringTriple(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int n = l2.b_2.a(dest);
        // Fields are written under ids 1, 2 and 3. Keep these ids in step with what
        // StringTripleCreator reads.
        l2.b_2.q(dest, 1, this.first, false);
        l2.b_2.q(dest, 2, this.second, false);
        l2.b_2.q(dest, 3, this.third, false);
        l2.b_2.b(dest, n);
    }

}
