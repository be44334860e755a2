/*
 * Output stream that discards all data and only adds up in count how many bytes were written to
 * it. It counts from zero.
 */
package app.data;

import java.io.OutputStream;

public final class ByteCountingOutputStream extends OutputStream {
    public long count;

    public ByteCountingOutputStream() {
        this.count = 0L;
    }

    @Override
    public final void write(final byte[] b) {
        this.count += b.length;
    }

    @Override
    public final void write(final byte[] b, final int off, final int len) {
        // The range check matches the usual OutputStream contract, and the last test catches int
        // overflow: off 1 with len Integer.MAX_VALUE wraps to a negative sum and is rejected.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }
        this.count += len;
    }

    @Override
    public final void write(final int n) {
        ++this.count;
    }
}
