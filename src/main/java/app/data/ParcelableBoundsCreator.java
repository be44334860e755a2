/*
 * Rebuilds a ParcelableBounds from a safe parcel. It reads the object header to find where the
 * object ends, then reads field headers until that point and picks the target variable from each
 * field id. Fields may arrive in any order. Any field that is missing keeps 0.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelableBoundsCreator implements Parcelable.Creator<ParcelableBounds> {
    @Override
    public final ParcelableBounds createFromParcel(final Parcel parcel) {
        final int end = SafeParcelReader.validateObjectHeader(parcel);
        int left = 0;
        long timestamp = 0L;
        int bottom = 0;
        int right = 0;
        int top = 0;
        // The loop is bounded by the end position from the object header, not by the parcel's
        // total size.
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            // The low 16 bits of the field header hold the field id
            switch ((char)header) {
                default: {
                    // Ids other than 1 to 5 are skipped by the header's size, so extra fields do
                    // not shift later reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 5: {
                    // For example, header 524293 keeps 5 in its low 16 bits and is read as the
                    // long timestamp. A repeated id overwrites the earlier value.
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                }
                case 4: {
                    bottom = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 3: {
                    right = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    top = SafeParcelReader.readInt(parcel, header);
                    break;
                }
                case 1: {
                    left = SafeParcelReader.readInt(parcel, header);
                    break;
                }
            }
        }
        // Called after the loop so that a field running past the object's end is detected.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ParcelableBounds(left, top, right, bottom, timestamp);
    }

    @Override
    public final ParcelableBounds[] newArray(final int n) {
        return new ParcelableBounds[n];
    }
}
