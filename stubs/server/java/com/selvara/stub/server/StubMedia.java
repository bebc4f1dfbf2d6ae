// Stand-in for the app's backend (not the real service): the pictures, tones, PDFs and QR codes it reads and makes.
package com.selvara.stub.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.Decoder;
import com.google.zxing.qrcode.detector.Detector;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;

/**
 * Stand-in helpers of the app's backend: reads QR codes from uploaded pictures (zxing), compares
 * face pictures, and makes the PNG pictures, WAV tones, PDF documents and QR codes it serves.
 */
final class StubMedia {

    private StubMedia() {
    }

    /** A QR code read from a picture. */
    static final class Code {
        final String text;
        /** Contrast of the picture, 0..1. */
        final double quality;
        /** Dark modules of the code. */
        final int darkModules;

        Code(String text, double quality, int darkModules) {
            this.text = text;
            this.quality = quality;
            this.darkModules = darkModules;
        }
    }

    /** Decodes a base64 BMP/PNG/JPEG picture (a "data:" prefix is allowed); null if unreadable. */
    static BufferedImage image(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        String b = base64.startsWith("data:") && base64.indexOf(',') > 0 ? base64.substring(base64.indexOf(',') + 1) : base64;
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b)));
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** The QR code in the picture, or null when the picture or the code cannot be read. */
    static Code readQr(String base64) {
        BufferedImage img = image(base64);
        if (img == null) {
            return null;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
        double sum = 0;
        double sumSq = 0;
        for (int p : pixels) {
            double y = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
            sum += y;
            sumSq += y * y;
        }
        double mean = sum / pixels.length;
        double quality = Math.min(1.0, Math.sqrt(Math.max(0, sumSq / pixels.length - mean * mean)) / 128.0);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        for (LuminanceSource s : new LuminanceSource[]{source, source.invert()}) {
            try {
                DetectorResult detected = new Detector(new BinaryBitmap(new HybridBinarizer(s)).getBlackMatrix()).detect(hints);
                DecoderResult decoded = new Decoder().decode(detected.getBits(), hints);
                BitMatrix bits = detected.getBits();
                int dark = 0;
                for (int y = 0; y < bits.getHeight(); y++) {
                    for (int x = 0; x < bits.getWidth(); x++) {
                        dark += bits.get(x, y) ? 1 : 0;
                    }
                }
                return new Code(decoded.getText(), Math.round(quality * 100) / 100.0, dark);
            } catch (Exception e) {
                // try the inverted picture, then give up
            }
        }
        return null;
    }

    static byte[] encodePng(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A PNG of a QR code holding the text, 4 pixels a module with a quiet zone. */
    static byte[] qrPng(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 4);
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
            int scale = 4;
            BufferedImage img = new BufferedImage(m.getWidth() * scale, m.getHeight() * scale, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x / scale, y / scale) ? 0x000000 : 0xffffff);
                }
            }
            return encodePng(img);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A 240x240 PNG: a colored card with the text on it. */
    static byte[] png(String text, String color) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 240, 240);
        g.setColor(color == null ? Color.GRAY : Color.decode(color));
        g.fillRoundRect(20, 20, 200, 200, 40, 40);
        g.setColor(Color.WHITE);
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
            String t = text == null ? "" : text;
            g.drawString(t, 120 - g.getFontMetrics().stringWidth(t) / 2, 128);
        } catch (Throwable noFonts) {
            g.fillOval(90, 90, 60, 60);
        }
        g.dispose();
        return encodePng(img);
    }

    /** A 0.4 s sine tone, 8 kHz 16-bit mono WAV. */
    static byte[] wav(int hz) {
        int rate = 8000;
        int samples = rate * 2 / 5;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataSize = samples * 2;
        writeAscii(out, "RIFF");
        writeLe(out, 36 + dataSize, 4);
        writeAscii(out, "WAVEfmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);
        writeLe(out, 1, 2);
        writeLe(out, rate, 4);
        writeLe(out, rate * 2, 4);
        writeLe(out, 2, 2);
        writeLe(out, 16, 2);
        writeAscii(out, "data");
        writeLe(out, dataSize, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 12000), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeLe(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }

    /** A one-page PDF 1.4 listing the document's fields. */
    static byte[] pdf(JsonObject document) {
        JsonObject user = StubStore.obj(document, "user");
        String[] lines = {StubStore.str(document, "fileName"), StubStore.str(document, "description"),
                "Number: " + StubStore.str(document, "encodeText"), "Created: " + StubStore.str(document, "createTime"),
                "Company: " + StubStore.str(user, "companyName"), "Contact: " + StubStore.str(user, "email")};
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 72 770 Td");
        for (String line : lines) {
            String safe = String.valueOf(line).replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\")
                    .replace("(", "\\(").replace(")", "\\)");
            content.append(" (").append(safe).append(") Tj 0 -22 Td");
        }
        content.append(" ET");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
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
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The registered face picture of a face token: a drawn face whose features follow the token. */
    static byte[] faceImage(String faceToken) {
        int h = faceToken.hashCode();
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xDDE6F0));
        g.fillRect(0, 0, 160, 160);
        g.setColor(new Color(0xE8B98F));
        g.fillOval(30, 15 + (h & 7), 100, 130);
        g.setColor(new Color(0x3A2A1A));
        g.fillOval(50 + ((h >> 3) & 7), 60, 16, 10);
        g.fillOval(94 - ((h >> 6) & 7), 60, 16, 10);
        g.setStroke(new BasicStroke(4));
        g.drawArc(55, 90 + ((h >> 9) & 7), 50, 25, 200, 140);
        g.dispose();
        return encodePng(img);
    }

    /**
     * Likeness score 0..100 of the picture against the face token's registered picture: 100 less
     * the mean grey-level difference of both scaled to 32x32 (in 1/128 steps of full scale). Null if
     * the picture cannot be read.
     */
    static Double faceScore(String base64, String faceToken) {
        BufferedImage live = image(base64);
        if (live == null) {
            return null;
        }
        // The registered picture is drawn again from the token's hashCode rather than stored from
        // an enrolment. Unlike face recognition, no facial features are matched: the score only
        // measures how far the live picture's 32x32 grey pixels differ from that drawing.
        BufferedImage registered = image(Base64.getEncoder().encodeToString(faceImage(faceToken)));
        double[] a = grey32(live);
        double[] b = grey32(registered);
        double diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff += Math.abs(a[i] - b[i]);
        }
        double score = Math.max(0, 100 * (1 - diff / a.length / 128));
        return Math.round(score * 100) / 100.0;
    }

    private static double[] grey32(BufferedImage img) {
        BufferedImage small = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, 32, 32, null);
        g.dispose();
        double[] grey = new double[32 * 32];
        for (int i = 0; i < grey.length; i++) {
            int p = small.getRGB(i % 32, i / 32);
            grey[i] = 0.299 * ((p >> 16) & 0xff) + 0.587 * ((p >> 8) & 0xff) + 0.114 * (p & 0xff);
        }
        return grey;
    }
}
