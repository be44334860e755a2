/*
 * Parcelable media record with an int id and three strings. The no-argument constructor leaves id
 * at 0 and the strings null. writeToParcel writes id as field 2 and name, summary and url as
 * fields 3, 4 and 5.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class ParcelableMediaInfo extends BaseSafeParcelable {
    public static final Parcelable.Creator<ParcelableMediaInfo> CREATOR = new ParcelableMediaInfoCreator();
    public int id;
    public String name;
    public String summary;
    public String url;

    public ParcelableMediaInfo() {
    }

    public ParcelableMediaInfo(final int id, final String name, final String summary, final String url) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.url = url;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final int id = this.id;
        // Field header: size << 16 | field id
        parcel.writeInt(262146);
        parcel.writeInt(id);
        // The strings go through ParcelWriter.writeString with their field ids 3 to 5, passing
        // false as the final argument each time.
        ParcelWriter.writeString(parcel, 3, this.name, false);
        ParcelWriter.writeString(parcel, 4, this.summary, false);
        ParcelWriter.writeString(parcel, 5, this.url, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
