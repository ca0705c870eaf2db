package com.renvevik.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the backend stand-in ({@link StubServer}): a file answer sent as it is (book packages,
 * pictures, media), and the small files the stand-in makes itself: one-colour PNG pictures and a
 * silent MP3 frame.
 */
final class Binary {
    /** Size of the generated pictures; the point-reading coordinates of the seed use this space. */
    static final int WIDTH = 300;
    static final int HEIGHT = 400;
    /** One silent MPEG-1 layer III frame (128 kbit/s, 44.1 kHz). */
    static final byte[] SILENT_MP3 = new byte[417];

    static {
        SILENT_MP3[0] = (byte) 0xFF;
        SILENT_MP3[1] = (byte) 0xFB;
        SILENT_MP3[2] = (byte) 0x90;
        SILENT_MP3[3] = (byte) 0x64;
    }

    final String type;
    final byte[] bytes;

    Binary(String type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }

    /** A picture in one colour taken from the name, so each name keeps its own colour. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + WIDTH * 3];
            for (int x = 0; x < WIDTH; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < HEIGHT; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(WIDTH);
        ihdr.writeInt(HEIGHT);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
