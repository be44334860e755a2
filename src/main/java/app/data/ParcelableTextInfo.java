/*
 * Immutable parcelable of an int code and three strings. writeToParcel writes code as field 1 and
 * title, subtitle and url as string fields 2, 3 and 4. Its CREATOR is a
 * ParcelableTextInfoCreatorHelper.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class ParcelableTextInfo extends BaseSafeParcelable {
    public static final Parcelable.Creator<ParcelableTextInfo> CREATOR = new ParcelableTextInfoCreatorHelper();
    public final String subtitle;
    public final String title;
    public final String url;

    public final int code;

    public ParcelableTextInfo(final int code, final String title, final String subtitle, final String url) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final int code = this.code;
        // Field header: size << 16 | field id
        parcel.writeInt(262145);
        parcel.writeInt(code);
        // The string fields are written in id order through ParcelWriter.writeString, each with
        // false as its final argument.
        ParcelWriter.writeString(parcel, 2, this.title, false);
        ParcelWriter.writeString(parcel, 3, this.subtitle, false);
        ParcelWriter.writeString(parcel, 4, this.url, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
