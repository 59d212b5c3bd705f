/*
 * Stand-in for the pictures, camera frames, graphs and video clips the home-security web service
 * sends (see the README's stand-in section): plain placeholder images it draws itself.
 */
package com.lorvirio.alarmmobile.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Draws placeholder pictures: a solid background with a simple shape, encoded as JPEG or PNG, and
 * a short QuickTime movie made of such pictures.
 */
public class Pictures {

    /** A solid picture with a light disc centred at (xPercent, yPercent). */
    public static BufferedImage picture(int width, int height, int rgb, int xPercent, int yPercent) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        int size = Math.max(4, Math.min(width, height) / 3);
        g.setColor(new Color(rgb).brighter().brighter());
        g.fillOval(width * xPercent / 100 - size / 2, height * yPercent / 100 - size / 2, size, size);
        g.dispose();
        return image;
    }

    public static byte[] jpeg(BufferedImage image) {
        return encode(image, "jpg");
    }

    public static byte[] png(BufferedImage image) {
        return encode(image, "png");
    }

    /** A bar graph, one bar per value, scaled to the largest value. */
    public static byte[] graph(int width, int height, double[] values, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        double max = 0;
        for (double value : values) {
            max = Math.max(max, value);
        }
        g.setColor(new Color(rgb));
        for (int i = 0; i < values.length && max > 0; i++) {
            int barHeight = (int) Math.round((height - 2) * values[i] / max);
            int left = i * width / values.length;
            int right = (i + 1) * width / values.length;
            g.fillRect(left + 1, height - barHeight, Math.max(1, right - left - 2), barHeight);
        }
        g.dispose();
        return png(image);
    }

    /**
     * A QuickTime movie (Photo-JPEG video track) showing the given pictures, one a second.
     */
    public static byte[] movie(List<BufferedImage> frames) {
        int width = frames.get(0).getWidth();
        int height = frames.get(0).getHeight();
        List<byte[]> samples = new ArrayList<byte[]>();
        int dataSize = 0;
        for (BufferedImage frame : frames) {
            byte[] sample = jpeg(frame);
            samples.add(sample);
            dataSize += sample.length;
        }
        int count = samples.size();
        byte[] ftyp = box("ftyp", ascii("qt  "), be32(0x200), ascii("qt  "));
        int chunkOffset = ftyp.length + 8;

        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        write(sizes, be32(0), be32(0), be32(count));
        for (byte[] sample : samples) {
            write(sizes, be32(sample.length));
        }
        byte[] sampleEntry = join(be32(0), be16(0), be16(1), be16(0), be16(0), ascii("lvrs"), be32(0), be32(512),
                be16(width), be16(height), be32(72 << 16), be32(72 << 16), be32(0), be16(1), new byte[32],
                be16(24), be16(-1));
        byte[] stbl = box("stbl",
                box("stsd", be32(0), be32(1), box("jpeg", sampleEntry)),
                box("stts", be32(0), be32(1), be32(count), be32(1)),
                box("stsc", be32(0), be32(1), be32(1), be32(count), be32(1)),
                box("stsz", sizes.toByteArray()),
                box("stco", be32(0), be32(1), be32(chunkOffset)));
        byte[] minf = box("minf",
                box("vmhd", be32(1), be16(0x40), be16(0x8000), be16(0x8000), be16(0x8000)),
                box("hdlr", be32(0), ascii("dhlr"), ascii("alis"), be32(0), be32(0), be32(0), new byte[1]),
                box("dinf", box("dref", be32(0), be32(1), box("alis", be32(1)))),
                stbl);
        byte[] mdia = box("mdia",
                box("mdhd", be32(0), be32(0), be32(0), be32(1), be32(count), be16(0), be16(0)),
                box("hdlr", be32(0), ascii("mhlr"), ascii("vide"), be32(0), be32(0), be32(0), new byte[1]),
                minf);
        byte[] matrix = join(be32(0x10000), be32(0), be32(0), be32(0), be32(0x10000), be32(0), be32(0), be32(0),
                be32(0x40000000));
        byte[] trak = box("trak",
                box("tkhd", be32(0xF), be32(0), be32(0), be32(1), be32(0), be32(count), new byte[8], be16(0), be16(0),
                        be16(0), be16(0), matrix, be32(width << 16), be32(height << 16)),
                mdia);
        byte[] moov = box("moov",
                box("mvhd", be32(0), be32(0), be32(0), be32(1), be32(count), be32(0x10000), be16(0x100), new byte[10],
                        matrix, new byte[24], be32(2)),
                trak);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, ftyp, be32(8 + dataSize), ascii("mdat"));
        for (byte[] sample : samples) {
            write(out, sample);
        }
        write(out, moov);
        return out.toByteArray();
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = join(parts);
        return join(be32(8 + body.length), ascii(type), body);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, parts);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] be32(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static byte[] be16(int value) {
        return new byte[] {(byte) (value >>> 8), (byte) value};
    }
}
