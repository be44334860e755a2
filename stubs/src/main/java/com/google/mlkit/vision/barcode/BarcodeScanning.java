/*
 * Decodes images with zxing on one shared worker thread instead of ML Kit's own detector. The
 * options' format bits become zxing's possible formats, and the found code's zxing format is
 * mapped back to its bit. Unlike ML Kit, a scan gives at most one barcode even when the image
 * holds several, the image's rotation is never read, and close does nothing.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for ML Kit's BarcodeScanning (ML Kit's barcode detector is native code; README
 * "Stand-ins"): its scanners hand the decoding on to zxing.
 */
public final class BarcodeScanning {
    /** zxing's format for each ML Kit format bit, lowest bit first. */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};
    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return getClient(new BarcodeScannerOptions.Builder().build());
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        int formats = options.getBarcodeFormats();
        return new BarcodeScanner() {
            @Override
            public Task<List<Barcode>> process(InputImage image) {
                return Tasks.call(WORKER, () -> decode(image, formats));
            }

            @Override
            public void close() {
            }
        };
    }

    static List<Barcode> decode(InputImage image, int formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != Barcode.FORMAT_ALL_FORMATS) {
            List<BarcodeFormat> wanted = new ArrayList<>();
            for (int bit = 0; bit < FORMATS.length; bit++) {
                if ((formats & (1 << bit)) != 0) {
                    wanted.add(FORMATS[bit]);
                }
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source(image))), hints);
            int bit = 0;
            while (bit < FORMATS.length && FORMATS[bit] != result.getBarcodeFormat()) {
                bit++;
            }
            int format = bit < FORMATS.length ? 1 << bit : Barcode.FORMAT_UNKNOWN;
            return Collections.singletonList(new Barcode(format, result.getText()));
        } catch (ReaderException e) {
            // No code in the image.
            return Collections.emptyList();
        }
    }

    private static LuminanceSource source(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null) {
            return new PlanarYUVLuminanceSource(image.getByteBuffer().array(), width, height, 0, 0, width, height, false);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new RGBLuminanceSource(width, height, pixels);
    }
}
