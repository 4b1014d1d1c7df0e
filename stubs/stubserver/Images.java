package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend: the image host. Every image is a plain solid-colour PNG (or GIF)
 * computed from its file name: "name-WxH.png" gives a W by H picture whose colour comes from the
 * name.
 */
final class Images {

    private static final Pattern NAME = Pattern.compile("(.*?)(?:-(\\d+)x(\\d+))?\\.(png|gif)");

    private Images() {
    }

    /** The picture for a file name such as "e01-640x360.png", or null for other names. */
    static byte[] forName(String name) throws IOException {
        Matcher m = NAME.matcher(name);
        if (!m.matches()) {
            return null;
        }
        int w = m.group(2) == null ? 320 : Integer.parseInt(m.group(2));
        int h = m.group(3) == null ? 320 : Integer.parseInt(m.group(3));
        int hash = m.group(1).hashCode();
        int rgb = (64 + (hash & 0x7F)) << 16 | (64 + (hash >> 8 & 0x7F)) << 8 | (64 + (hash >> 16 & 0x7F));
        return m.group(4).equals("png") ? png(w, h, rgb) : gif(w, h, rgb);
    }

    /** An 8-bit RGB PNG: signature, IHDR, one deflated IDAT of filter-0 rows, IEND. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[] {8, 2, 0, 0, 0});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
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

    /**
     * A GIF89a with a two-colour table. The LZW data uses 3-bit codes: a clear code before every
     * two pixels keeps the code table from growing, so no real compression is needed.
     */
    static byte[] gif(int w, int h, int rgb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a'}, 0, 6);
        short16(out, w);
        short16(out, h);
        byte[] screen = {(byte) 0x80, 0, 0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0};
        out.write(screen, 0, screen.length);
        out.write(0x2C);
        short16(out, 0);
        short16(out, 0);
        short16(out, w);
        short16(out, h);
        out.write(0);
        out.write(2);

        ByteArrayOutputStream codes = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int pixel = 0; pixel < w * h; pixel++) {
            if (pixel % 2 == 0) {
                bits |= 4 << count; // clear code
                count += 3;
            }
            count += 3; // pixel code 0
            while (count >= 8) {
                codes.write(bits & 0xFF);
                bits >>>= 8;
                count -= 8;
            }
        }
        bits |= 5 << count; // end code
        count += 3;
        while (count > 0) {
            codes.write(bits & 0xFF);
            bits >>>= 8;
            count -= 8;
        }
        byte[] data = codes.toByteArray();
        for (int i = 0; i < data.length; i += 255) {
            int n = Math.min(255, data.length - i);
            out.write(n);
            out.write(data, i, n);
        }
        out.write(0);
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void short16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write(v >> 8 & 0xFF);
    }
}
