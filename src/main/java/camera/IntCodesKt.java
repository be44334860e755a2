/*
 * Helpers over the integer codes 1 to 17 that treat 0 as an absent value. Each check throws on 0
 * and otherwise compares or shifts the code.
 */
package camera;

public final class IntCodesKt {
    public static final int[] CODES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

    // Zero is rejected with a NullPointerException
    public static final void checkNotNull(int i) {
        if (i == 0) {
            throw null;
        }
    }

    /**
     * Only a zero first argument throws; the second may be any value.
     */
    public static final boolean equalsCode(int i, int i2) {
        if (i == 0) {
            throw null;
        }
        return i == i2;
    }

    /**
     * Code 5 gives 4, which is the zero-based position of 5 in CODES.
     */
    public static final int decrementCode(int i) {
        if (i == 0) {
            throw null;
        }
        return i - 1;
    }

    /**
     * Returns the first i codes, so i = 3 gives {1, 2, 3}. A negative i or an i above 17 makes the
     * allocation or arraycopy throw.
     */
    public static final int[] copyCodes(int i) {
        int[] iArr = new int[i];
        System.arraycopy(CODES, 0, iArr, 0, i);
        return iArr;
    }
}
