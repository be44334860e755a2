/*
 * Parcelable settings record with six ints, a boolean and a label. The no-argument constructor
 * leaves them at 0, false and null. writeToParcel writes mode, flags, level, quality, timeout and
 * retries as int fields 2 to 7, enabled as field 8 and label as string field 9, all inside one
 * safe-parcel header.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.BaseSafeParcelable;
import safeparcel.ParcelWriter;

public final class ParcelableSettings extends BaseSafeParcelable {
    public static final Parcelable.Creator<ParcelableSettings> CREATOR = new ParcelableSettingsCreator();
    public boolean enabled;
    public int flags;
    public int level;
    public String label;
    public int mode;
    public int quality;
    public int retries;
    public int timeout;

    public ParcelableSettings() {
    }

    public ParcelableSettings(final int mode, final int flags, final int level, final int quality, final int timeout, final int retries, final boolean enabled, final String label) {
        this.mode = mode;
        this.flags = flags;
        this.level = level;
        this.quality = quality;
        this.timeout = timeout;
        this.retries = retries;
        this.enabled = enabled;
        this.label = label;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        final int header = ParcelWriter.beginHeader(parcel, 20293);
        final int mode = this.mode;
        // Field header: size << 16 | field id
        parcel.writeInt(262146);
        parcel.writeInt(mode);
        final int flags = this.flags;
        parcel.writeInt(262147);
        parcel.writeInt(flags);
        final int level = this.level;
        parcel.writeInt(262148);
        parcel.writeInt(level);
        final int quality = this.quality;
        // quality goes under id 5: 4 << 16 | 5 is 262144 + 5 = 262149.
        parcel.writeInt(262149);
        parcel.writeInt(quality);
        final int timeout = this.timeout;
        parcel.writeInt(262150);
        parcel.writeInt(timeout);
        final int retries = this.retries;
        parcel.writeInt(262151);
        parcel.writeInt(retries);
        final boolean enabled = this.enabled;
        // The boolean takes a four-byte int field too, so its header is 262152, which is 4 << 16 |
        // 8.
        parcel.writeInt(262152);
        // true is written as 1 and false as 0.
        parcel.writeInt((int)(enabled ? 1 : 0));
        // label is the last field, with id 9, and is written through ParcelWriter.writeString with
        // false as its final argument.
        ParcelWriter.writeString(parcel, 9, this.label, false);
        ParcelWriter.finishHeader(parcel, header);
    }
}
