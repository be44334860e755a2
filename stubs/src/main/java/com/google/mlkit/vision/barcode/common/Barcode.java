package com.google.mlkit.vision.barcode.common;

/**
 * Stand-in for ML Kit's Barcode (README "Stand-ins"): one code found in an image, its format
 * (ML Kit's format bits) and its text.
 */
public class Barcode {
    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_ALL_FORMATS = 0;

    private final int format;
    private final String rawValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }
}
