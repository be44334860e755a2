/*
 * Reads a ParcelableNameInfo from a safe parcel. It reads fields until the header's end position:
 * id 1 and id 2 are strings, id 3 is an int, and other ids are skipped. Missing strings stay null,
 * and a missing int stays 0.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;

public final class ParcelableTextInfoCreator implements Parcelable.Creator<ParcelableNameInfo> {
    @Override
    public final ParcelableNameInfo createFromParcel(final Parcel parcel) {
        final int end = ParcelReader.readHeader(parcel);
        int number = 0;
        String first = null;
        String second = null;
        // End comes from readHeader, so reading stops at this object's bounds.
        while (parcel.dataPosition() < end) {
            final int header = parcel.readInt();
            // The low 16 bits of the field header hold the field id
            switch ((char)header) {
                default: {
                    // Unknown ids are skipped by their declared size, so the next readInt lands on
                    // a header.
                    ParcelReader.skipField(parcel, header);
                    break;
                }
                case 3: {
                    number = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 2: {
                    second = ParcelReader.readString(parcel, header);
                    break;
                }
                case 1: {
                    first = ParcelReader.readString(parcel, header);
                    break;
                }
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes the two strings first and the number last, which is a different
        // order from the parcel's field ids.
        return new ParcelableNameInfo(first, second, number);
    }

    @Override
    public final ParcelableNameInfo[] newArray(final int n) {
        return new ParcelableNameInfo[n];
    }
}
