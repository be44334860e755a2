/*
 * Holds either a bitmap or an NV21 byte frame with its size and rotation. fromByteArray throws for
 * any other format, whereas ML Kit also takes YV12 frames.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's InputImage (ML Kit's detectors run only as native code; README "Stand-ins"):
 * an image to scan, either a bitmap or an NV21 camera frame, with its rotation.
 */
public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final Bitmap bitmap;
    private final byte[] bytes;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(Bitmap bitmap, byte[] bytes, int width, int height, int rotationDegrees, int format) {
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null, bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, -1);
    }

    public static InputImage fromByteArray(byte[] byteArray, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Only NV21 frames are read");
        }
        return new InputImage(null, byteArray, width, height, rotationDegrees, format);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return bytes == null ? null : ByteBuffer.wrap(bytes);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getFormat() {
        return format;
    }
}
