/*
 * Parcelable group of four ints and one long deadline, with mutable public fields. writeToParcel
 * writes them in the order count, offset, limit, deadline, priority as safe-parcel field ids 2 to
 * 6. No field 1 is written. Reading back is left to ParcelableCountersCreator.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class ParcelableCounters extends BaseSafeParcelable {
    public static final Parcelable.Creator<ParcelableCounters> CREATOR = new ParcelableCountersCreator();
    public int count;
    public long deadline;
    public int limit;
    public int offset;
    public int priority;

    public ParcelableCounters(final int count, final int offset, final int limit, final long deadline, final int priority) {
        this.count = count;
        this.offset = offset;
        this.limit = limit;
        this.deadline = deadline;
        this.priority = priority;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final int count = this.count;
        // Field header: size << 16 | field id
        parcel.writeInt(262146);
        parcel.writeInt(count);
        final int offset = this.offset;
        parcel.writeInt(262147);
        parcel.writeInt(offset);
        final int limit = this.limit;
        parcel.writeInt(262148);
        parcel.writeInt(limit);
        final long deadline = this.deadline;
        // The long deadline needs size 8, so its header is 8 << 16 | 5, which is 524293, while the
        // int fields use size 4.
        parcel.writeInt(524293);
        parcel.writeLong(deadline);
        final int priority = this.priority;
        parcel.writeInt(262150);
        parcel.writeInt(priority);
        ParcelWriter.finishHeader(parcel, header);
    }
}
