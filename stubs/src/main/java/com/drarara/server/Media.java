/*
 * Stand-in (backend servers, see README "Stand-ins"): makes the files the stand-in serves, since
 * no real ones can be had here: PNG images (solid placeholders, captcha digits, PDF page previews),
 * PDF documents from a text, and the placeholder upgrade package.
 */
package com.drarara.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private Media() {
    }

    /** 5x7 digits 0-9, seven rows of five bits each, two hex characters a row. */
    private static final String DIGITS = "0E11131519110E" + "040C040404040E" + "0E11010204081F" + "1E01010E01011E"
            + "02060A121F0202" + "1F101E0101110E" + "0608101E11110E" + "1F010204080808" + "0E11110E11110E"
            + "0E11110F01020C";

    /** An RGB image that can be filled with rectangles and written as PNG. */
    static final class Canvas {
        final int width;
        final int height;
        final int[] pixels;

        Canvas(int width, int height, int background) {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
            java.util.Arrays.fill(pixels, background);
        }

        void fill(int x, int y, int w, int h, int color) {
            for (int j = Math.max(0, y); j < Math.min(height, y + h); j++) {
                for (int i = Math.max(0, x); i < Math.min(width, x + w); i++) {
                    pixels[j * width + i] = color;
                }
            }
        }

        void digit(int d, int x, int y, int scale, int color) {
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(DIGITS.substring((d * 7 + row) * 2, (d * 7 + row) * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) != 0) {
                        fill(x + col * scale, y + row * scale, scale, scale, color);
                    }
                }
            }
        }

        byte[] png() {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int p = pixels[y * width + x];
                    raw.write(p >> 16 & 0xFF);
                    raw.write(p >> 8 & 0xFF);
                    raw.write(p & 0xFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, width);
            writeInt(header, height);
            header.writeBytes(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
                raw.writeTo(deflater);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            chunk(out, "IDAT", packed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            writeInt(out, data.length);
            byte[] name = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(name);
            crc.update(data);
            out.writeBytes(name);
            out.writeBytes(data);
            writeInt(out, (int) crc.getValue());
        }

        private static void writeInt(ByteArrayOutputStream out, int v) {
            out.write(v >>> 24);
            out.write(v >>> 16 & 0xFF);
            out.write(v >>> 8 & 0xFF);
            out.write(v & 0xFF);
        }
    }

    /** A solid image whose colour follows from its name, with a darker band along the bottom. */
    static byte[] placeholder(String name, int width, int height) {
        int color = 0x406080 + (name.hashCode() & 0x3F3F3F);
        Canvas canvas = new Canvas(width, height, color);
        canvas.fill(0, height * 4 / 5, width, height, color - 0x303030);
        return canvas.png();
    }

    /** The captcha picture: the digits of code at random heights among noise dots. */
    static byte[] captcha(String code, Random random) {
        Canvas canvas = new Canvas(120, 44, 0xEEF2F7);
        for (int i = 0; i < 90; i++) {
            canvas.fill(random.nextInt(120), random.nextInt(44), 2, 2, random.nextInt(0xA0A0A0));
        }
        for (int i = 0; i < code.length(); i++) {
            canvas.digit(code.charAt(i) - '0', 10 + i * 27, 4 + random.nextInt(10), 4, 0x1A237E + random.nextInt(0x60) * 0x10000);
        }
        return canvas.png();
    }

    /** Splits text into lines of at most perLine characters, keeping its own line breaks. */
    static List<String> lines(String text, int perLine) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n")) {
            for (int i = 0; i < paragraph.length(); i += perLine) {
                lines.add(paragraph.substring(i, Math.min(paragraph.length(), i + perLine)));
            }
        }
        return lines;
    }

    static final int LINES_PER_PAGE = 30;
    private static final int CHARS_PER_LINE = 30;

    static int pageCount(String text) {
        return Math.max(1, (lines(text, CHARS_PER_LINE).size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    /** A preview of one PDF page: each text line drawn as a grey bar as long as the line. */
    static byte[] pagePreview(String title, String text, int page) {
        Canvas canvas = new Canvas(595, 842, 0xFFFFFF);
        List<String> lines = lines(text, CHARS_PER_LINE);
        if (page == 0) {
            canvas.fill(50, 40, title.length() * 18, 18, 0x303030);
        }
        for (int i = 0; i < LINES_PER_PAGE && page * LINES_PER_PAGE + i < lines.size(); i++) {
            canvas.fill(50, 90 + i * 24, lines.get(page * LINES_PER_PAGE + i).length() * 16, 10, 0x9E9E9E);
        }
        return canvas.png();
    }

    /** A PDF of the title and text, in the standard Chinese font STSong-Light (UCS-2 encoding). */
    static byte[] pdf(String title, String text) {
        List<String> lines = lines(text, CHARS_PER_LINE);
        int pages = pageCount(text);
        List<String> objects = new ArrayList<>();
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + p * 2).append(" 0 R ");
        }
        objects.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>");
        objects.add("<</Type/Font/Subtype/Type0/BaseFont/STSong-Light/Encoding/UniGB-UCS2-H/DescendantFonts["
                + "<</Type/Font/Subtype/CIDFontType0/BaseFont/STSong-Light"
                + "/CIDSystemInfo<</Registry(Adobe)/Ordering(GB1)/Supplement 2>>"
                + "/FontDescriptor<</Type/FontDescriptor/FontName/STSong-Light/Flags 6/FontBBox[0 -200 1000 900]"
                + "/ItalicAngle 0/Ascent 880/Descent -120/CapHeight 700/StemV 80>>>>]>>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 16 Tf 50 790 Td 24 TL ");
            if (p == 0) {
                content.append(hex(title)).append(" Tj T* T* /F1 14 Tf ");
            }
            for (int i = 0; i < LINES_PER_PAGE && p * LINES_PER_PAGE + i < lines.size(); i++) {
                content.append(hex(lines.get(p * LINES_PER_PAGE + i))).append(" Tj T* ");
            }
            content.append("ET");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents "
                    + (5 + p * 2) + " 0 R>>");
            objects.add("<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String hex(String s) {
        StringBuilder out = new StringBuilder("<");
        for (char c : s.toCharArray()) {
            out.append(String.format("%04X", (int) c));
        }
        return out.append('>').toString();
    }

    /** The upgrade package: a stand-in archive that names its version (no real APK can be had). */
    static byte[] upgradePackage(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Stand-in upgrade package, version " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
