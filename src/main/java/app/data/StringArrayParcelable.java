/*
 * Parcelable holding an int version and a string array. The no-argument constructor leaves them at
 * 0 and null. writeToParcel writes version as field 2 and the array as field 3 inside one
 * safe-parcel header.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class StringArrayParcelable extends BaseSafeParcelable {
    public static final Parcelable.Creator<StringArrayParcelable> CREATOR = new StringArrayParcelableCreator();
    public int version;
    public String[] values;

    public StringArrayParcelable(final int version, final String[] values) {
        this.version = version;
        this.values = values;
    }

    public StringArrayParcelable() {
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final int version = this.version;
        // Field header: size << 16 | field id
        parcel.writeInt(262146);
        parcel.writeInt(version);
        // The array is written through ParcelWriter.writeStringArray under id 3, with false as its
        // final argument.
        ParcelWriter.writeStringArray(parcel, 3, this.values, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
