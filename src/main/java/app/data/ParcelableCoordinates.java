/*
 * Parcelable pair of doubles, latitude and longitude, written as safe-parcel fields 1 and 2 inside
 * a header opened with beginHeader and closed with finishHeader.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class ParcelableCoordinates extends BaseSafeParcelable {
    public static final Parcelable.Creator<ParcelableCoordinates> CREATOR = new ParcelableCoordinatesCreator();
    public final double latitude;
    public final double longitude;

    public ParcelableCoordinates(final double latitude, final double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        // The returned position must be passed to finishHeader after the last field.
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final double latitude = this.latitude;
        // Field header: size << 16 | field id
        parcel.writeInt(524289);
        parcel.writeDouble(latitude);
        final double longitude = this.longitude;
        // 524290 is 8 << 16 | 2, an eight-byte double under id 2, following latitude's header
        // under id 1.
        parcel.writeInt(524290);
        parcel.writeDouble(longitude);
        ParcelWriter.finishHeader(parcel, header);
    }
}
