import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes the binary data files into src/main/resources under the names the program opens.
 * Run from the project root: java tools/DataGen.java
 * Every block is exactly as long as the slot the program reads it from.
 */
public final class DataGen {
    static final String OUT = "src/main/resources/";
    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

    public static void main(String[] args) throws Exception {
        writeArt();
        writeTeams();
    }

    // "/0" (fonts, music segments, title backdrop), "/j" (menu pieces), "/n" (badge strip)
    static void writeArt() throws IOException {
        ByteArrayOutputStream zero = new ByteArrayOutputStream();
        zero.write(new byte[1041]);
        // body font: dark glyphs with a light outline, read on grey rows and on black
        String body = " !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
                + "\u00b0\u00c0\u00c4\u00c7\u00c9\u00d1\u00d6\u00dc\u00df\u00e0\u00e1\u00e2\u00e4\u00e7\u00e8\u00e9\u00ea\u00eb"
                + "\u00ed\u00ef\u00f1\u00f3\u00f4\u00f6\u00fa\u00fb\u00fc\u00bf\u00a1";
        font(zero, "DejaVuSans.ttf", 9f, body, 124, 496, 1288, 432, 0x000000, 0xffffff);
        // title font: light glyphs with a dark outline, read on blue and red bars
        String title = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-.,'!?:/()+%#&*\"=;";
        font(zero, "DejaVuSans-Bold.ttf", 14f, title, 55, 224, 1259, 216, 0xffffff, 0x000000);
        int[] seg = {5135, 472, 5607, 280, 5887, 175, 6062, 193, 6255, 416, 6671, 104, 6775, 9043, 15818, 1169, 16987, 1027, 18014, 3023};
        for (int t = 0; t < 10; t++) {
            if (zero.size() != seg[2 * t]) {
                throw new IllegalStateException("segment " + t + " at " + zero.size());
            }
            zero.write(0); // format byte: audio/midi
            zero.write(midi(t, seg[2 * t + 1] - 1));
        }
        // the title backdrop is a plain opaque field, so the title screen covers what came before
        int[] field = new int[240 * 320];
        java.util.Arrays.fill(field, 1);
        zero.write(pad(png(240, 320, 1, field, new int[] {0, 0x1f5f1f}), 43477));
        if (zero.size() != 64514) {
            throw new IllegalStateException("/0 is " + zero.size());
        }
        write("0", zero.toByteArray());

        // iconSheet, arrowImage, cursorImage, caps left/right x3, headerIcons, iconSheetBig, Match.helpIcons
        int[] j = {15, 19, 127, 13, 11, 174, 22, 8, 159, 17, 15, 124, 13, 15, 138, 17, 15, 106, 13, 15, 121,
                17, 15, 102, 13, 15, 122, 16, 16, 101, 48, 28, 131, 10, 18, 189};
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        for (int i = 0; i < j.length; i += 3) {
            pieces.write(blank(j[i], j[i + 1], j[i + 2]));
        }
        if (pieces.size() != 1594) {
            throw new IllegalStateException("/j is " + pieces.size());
        }
        write("j", pieces.toByteArray());
        // 64 badge frames of 19 x 12
        write("n", blank(19, 768, 4074));
    }

    // "/o" (teams) and "/p" (players and names)
    static void writeTeams() throws IOException {
        // "/o": 8-byte header (team count, categories, teams per category), then 96 teams of 148
        // bytes (layout in Game, "teams and squads"); "/p": 5 bytes, then the names, each at a
        // position p that Game reads at p + 5 as a 16-bit length and modified UTF-8.
        java.util.Random rnd = new java.util.Random(7);
        String[] a = {"Bar", "Cal", "Dun", "Ell", "Fen", "Gar", "Hol", "Kes", "Lin", "Mor", "Nor", "Pel", "Quin", "Ros", "Sel", "Tor", "Ven", "Wes"};
        String[] b = {"ton", "by", "ford", "mere", "ham", "wick", "stead", "brook", "dale", "field", "gate", "well"};
        String[] first = {"A.", "B.", "C.", "D.", "E.", "F.", "G.", "H.", "J.", "K.", "L.", "M.", "N.", "P.", "R.", "S.", "T."};
        String[] last = {"Abel", "Brand", "Carro", "Dorn", "Evers", "Falk", "Grell", "Hask", "Ivel", "Jorn", "Kemp", "Lodd", "Marr", "Nask", "Orne", "Pell", "Quist", "Rudd", "Sorn", "Tull", "Vast", "Wenn"};
        int teams = 96;
        byte[] o = new byte[23010];
        byte[] p = new byte[27514];
        o[1] = (byte) teams;
        o[2] = 6;
        o[3] = 16;
        // names go to p one after another; put() returns the position Game reads them from
        class Names {
            int at = 5;

            int put(String s) {
                p[at] = (byte) (s.length() >> 8);
                p[at + 1] = (byte) s.length();
                for (int i = 0; i < s.length(); i++) {
                    p[at + 2 + i] = (byte) s.charAt(i);
                }
                at += 2 + s.length();
                return at - s.length() - 7;
            }

            void put16(int pos, String s) {
                int v = put(s);
                o[pos] = (byte) (v >> 8);
                o[pos + 1] = (byte) v;
            }
        }
        Names names = new Names();
        java.util.Set<String> used = new java.util.HashSet<>();
        int[] kinds = {1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 1, 2, 3, 3, 4};
        for (int i = 0; i < teams; i++) {
            int t = 8 + 148 * i;
            String name;
            do {
                name = a[rnd.nextInt(a.length)] + b[rnd.nextInt(b.length)];
            } while (!used.add(name));
            o[t] = (byte) i;
            o[t + 1] = (byte) (i / 16);
            names.put16(t + 2, name);
            names.put16(t + 4, name.substring(0, 3).toUpperCase());
            for (int c = 0; c < 12; c++) {
                o[t + 6 + c] = (byte) rnd.nextInt(256);
            }
            // stronger teams first in each category
            int level = 12 - (i % 16) / 2;
            int stats = 0;
            for (int s = 0; s < 5; s++) {
                stats |= Math.max(1, Math.min(15, level + rnd.nextInt(5) - 2)) << (s * 4);
            }
            o[t + 18] = (byte) (stats >> 16);
            o[t + 19] = (byte) (stats >> 8);
            o[t + 20] = (byte) stats;
            o[t + 21] = (byte) (rnd.nextInt(10) << 2 | rnd.nextInt(2));
            for (int k = 0; k < 16; k++) {
                for (int s = 0; s < 3; s++) {
                    o[t + 22 + k * 3 + s] = (byte) (Math.max(1, Math.min(15, level + rnd.nextInt(7) - 3)) << 4 | Math.max(1, Math.min(15, level + rnd.nextInt(7) - 3)));
                }
                o[t + 70 + k] = (byte) (16 << rnd.nextInt(4) | (rnd.nextInt(3) == 0 ? 16 << rnd.nextInt(4) : 0) | kinds[k]);
                names.put16(t + 116 + 2 * k, first[rnd.nextInt(first.length)] + " " + last[rnd.nextInt(last.length)]);
            }
        }
        write("o", o);
        write("p", p);
    }

    // One bitmap font: character table, glyph records, glyph sheet PNG, palette block.
    static void font(ByteArrayOutputStream out, String file, float size, String chars, int tableLen, int recLen,
            int sheetLen, int palLen, int fill, int edge) throws IOException {
        Font f;
        try {
            f = Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file)).deriveFont(size);
        } catch (java.awt.FontFormatException e) {
            throw new IOException(e);
        }
        int n = chars.length();
        int cw = 40, ch = 40, base = 28;
        boolean[][][] ink = new boolean[n][][];
        int top = ch, bottom = 0;
        for (int i = 0; i < n; i++) {
            BufferedImage im = new BufferedImage(cw, ch, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(f);
            g.drawString(String.valueOf(chars.charAt(i)), 4, base);
            g.dispose();
            ink[i] = new boolean[ch][cw];
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    if ((im.getRaster().getSample(x, y, 0)) > 127) {
                        ink[i][y][x] = true;
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
        }
        int h = bottom - top + 3;
        // glyph cells: ink plus a one-pixel outline; the space is a blank cell
        int[][] cells = new int[n][];
        int[] widths = new int[n];
        for (int i = 0; i < n; i++) {
            int left = cw, right = -1;
            for (int y = 0; y < ch; y++) {
                for (int x = 0; x < cw; x++) {
                    if (ink[i][y][x]) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                    }
                }
            }
            if (right < 0) {
                widths[i] = Math.max(3, h / 3);
                cells[i] = new int[widths[i] * h];
                continue;
            }
            int w = right - left + 3;
            widths[i] = w;
            cells[i] = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sy = y - 1 + top, sx = x - 1 + left;
                    if (on(ink[i], sx, sy)) {
                        cells[i][y * w + x] = 1;
                    } else {
                        for (int d = 0; d < 9; d++) {
                            if (on(ink[i], sx + d % 3 - 1, sy + d / 3 - 1)) {
                                cells[i][y * w + x] = 2;
                            }
                        }
                    }
                }
            }
        }
        // pack into rows of h pixels; keep the sheet width that compresses best
        byte[] best = null;
        byte[] bestRec = null;
        for (int sw = 48; sw <= 256; sw += 4) {
            byte[] rec = new byte[recLen];
            int x = 0, y = 0;
            for (int i = 0; i < n; i++) {
                if (x + widths[i] > sw) {
                    x = 0;
                    y += h;
                }
                rec[4 * i] = (byte) x;
                rec[4 * i + 1] = (byte) y;
                rec[4 * i + 2] = (byte) widths[i];
                rec[4 * i + 3] = (byte) h;
                x += widths[i];
            }
            int sh = y + h;
            if (sh > 255) {
                continue;
            }
            int[] px = new int[sw * sh];
            for (int i = 0; i < n; i++) {
                int gx = rec[4 * i] & 0xff, gy = rec[4 * i + 1] & 0xff;
                for (int k = 0; k < cells[i].length; k++) {
                    px[(gy + k / widths[i]) * sw + gx + k % widths[i]] = cells[i][k];
                }
            }
            byte[] png = png(sw, sh, 2, px, new int[] {0, fill, edge});
            if (best == null || png.length < best.length) {
                best = png;
                bestRec = rec;
            }
        }
        System.out.println(file + " " + size + ": height " + h + ", sheet " + best.length + " of " + sheetLen);
        byte[] table = new byte[tableLen];
        for (int i = 0; i < n; i++) {
            table[i] = (byte) chars.charAt(i);
        }
        out.write(table);
        out.write(bestRec);
        out.write(pad(best, sheetLen));
        out.write(rgb(new int[] {0, fill, edge}, palLen));
    }

    // RGB triplets of the colours, zero-filled to len bytes
    static byte[] rgb(int[] colours, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < colours.length; i++) {
            b[3 * i] = (byte) (colours[i] >> 16);
            b[3 * i + 1] = (byte) (colours[i] >> 8);
            b[3 * i + 2] = (byte) colours[i];
        }
        return b;
    }

    static boolean on(boolean[][] ink, int x, int y) {
        return y >= 0 && y < ink.length && x >= 0 && x < ink[0].length && ink[y][x];
    }

    // A fully transparent PNG of w x h, padded to len bytes.
    static byte[] blank(int w, int h, int len) throws IOException {
        return pad(png(w, h, 1, new int[w * h], null), len);
    }

    // Indexed PNG (colour type 3) with index 0 transparent, or without a palette a 1-bit grey PNG
    // with black transparent; rows unfiltered.
    static byte[] png(int w, int h, int depth, int[] px, int[] palette) throws IOException {
        int rowBytes = (w * depth + 7) / 8;
        byte[] raw = new byte[h * (rowBytes + 1)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int v = px[y * w + x];
                int bit = x * depth;
                raw[y * (rowBytes + 1) + 1 + bit / 8] |= (byte) (v << (8 - depth - bit % 8));
            }
        }
        Deflater d = new Deflater(9);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[] {(byte) depth, (byte) (palette == null ? 0 : 3), 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        if (palette == null) {
            chunk(out, "tRNS", new byte[2]);
        } else {
            chunk(out, "PLTE", rgb(palette, palette.length * 3));
            chunk(out, "tRNS", new byte[1]);
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    // Pads a PNG to exactly len bytes with a tEXt chunk before IEND.
    static byte[] pad(byte[] png, int len) throws IOException {
        int text = len - png.length - 12 - 2; // chunk overhead, keyword "c" and its NUL
        if (text < 0) {
            throw new IllegalStateException("PNG of " + png.length + " bytes does not fit " + len);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(png, 0, png.length - 12);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write('c');
        t.write(0);
        for (int i = 0; i < text; i++) {
            t.write(' ');
        }
        chunk(out, "tEXt", t.toByteArray());
        out.write(png, png.length - 12, 12);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int32(out, data.length);
        byte[] t = type.getBytes("ISO-8859-1");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // Format-0 MIDI file of exactly len bytes: a few notes, a text event as padding, and End of
    // Track after a non-zero delta so that a looped track has a length.
    static byte[] midi(int track, int len) throws IOException {
        ByteArrayOutputStream ev = new ByteArrayOutputStream();
        int[] tune = {60, 64, 67, 72};
        for (int i = 0; i < tune.length; i++) {
            int note = tune[(i + track) % tune.length] - track % 3;
            ev.write(new byte[] {0, (byte) 0x90, (byte) note, 80, 0x60, (byte) 0x80, (byte) note, 0});
        }
        int n = len - 14 - 8 - ev.size() - 5 - 3 - 1;
        if (n >= 128) {
            n--;
        }
        ev.write(new byte[] {0, (byte) 0xff, 1});
        if (n >= 128) {
            ev.write(0x80 | n >> 7);
        }
        ev.write(n & 0x7f);
        for (int i = 0; i < n; i++) {
            ev.write(' ');
        }
        ev.write(new byte[] {(byte) 0x83, 0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("MThd".getBytes("ISO-8859-1"));
        int32(out, 6);
        out.write(new byte[] {0, 0, 0, 1, 0, 96});
        out.write("MTrk".getBytes("ISO-8859-1"));
        int32(out, ev.size());
        out.write(ev.toByteArray());
        if (out.size() != len) {
            throw new IllegalStateException("MIDI " + track + " is " + out.size() + " not " + len);
        }
        return out.toByteArray();
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(OUT + name);
        out.write(data);
        out.close();
    }
}
