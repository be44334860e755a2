/*
 * Parcelable record holding four int edges and a long timestamp. writeToParcel writes them as five
 * safe-parcel fields with ids 1 to 5, and ParcelableBoundsCreator reads them back by those ids.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelableBounds extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableBounds> CREATOR = new ParcelableBoundsCreator();
    public final int bottom;
    public final int left;
    public final int right;
    public final long timestamp;
    public final int top;

    public ParcelableBounds(final int left, final int top, final int right, final int bottom, final long timestamp) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        // The position returned here goes back to finishObjectHeader, which completes the object
        // header, so every field must be written between the two calls.
        final int header = SafeParcelWriter.beginObjectHeader(parcel);
        final int left = this.left;
        // Field header: size << 16 | field id
        parcel.writeInt(262145);
        parcel.writeInt(left);
        final int top = this.top;
        // Each int header uses size 4, so 262146 is 4 << 16 | 2, which is top under id 2.
        parcel.writeInt(262146);
        parcel.writeInt(top);
        final int right = this.right;
        parcel.writeInt(262147);
        parcel.writeInt(right);
        final int bottom = this.bottom;
        parcel.writeInt(262148);
        parcel.writeInt(bottom);
        final long timestamp = this.timestamp;
        // 524293 is 8 << 16 | 5: the timestamp is an eight-byte long under id 5.
        parcel.writeInt(524293);
        parcel.writeLong(timestamp);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
