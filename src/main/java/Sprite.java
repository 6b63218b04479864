import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: glyph records (x, y, w, h per glyph), a glyph sheet PNG per palette and an
 * RGB block laid over the sheet's palette.
 */
public final class Sprite {
    public Object[] frames;
    // x, y, w, h of each glyph in the sheet
    private byte[] glyphs;
    private Object[] sheets;
    private Image[] images;
    private static int[] crcTable;

    public Sprite(int count, byte[] def, Object extra) {
        frames = new Object[count];
        sheets = new Object[count];
        images = new Image[count];
        glyphs = def;
    }

    public final void setPalette(int p, byte[] data) {
        sheets[p] = data;
    }

    // Lays the RGB block of frames[p] over the sheet's PLTE payload, fixes that chunk's CRC and
    // builds the image. The raw blocks are dropped afterwards.
    public final void prepare(int p) {
        byte[] png = (byte[]) sheets[p];
        byte[] rgb = (byte[]) frames[p];
        // chunks start after the 8-byte signature: length, type, data, CRC
        int pos = 8;
        while (rgb != null && pos + 8 <= png.length) {
            int len = (png[pos] & 0xff) << 24 | (png[pos + 1] & 0xff) << 16 | (png[pos + 2] & 0xff) << 8 | png[pos + 3] & 0xff;
            if (png[pos + 4] == 'P' && png[pos + 5] == 'L' && png[pos + 6] == 'T' && png[pos + 7] == 'E') {
                System.arraycopy(rgb, 0, png, pos + 8, Math.min(len, rgb.length));
                int crc = crc(png, pos + 4, len + 4);
                for (int i = 0; i < 4; i++) {
                    png[pos + 8 + len + i] = (byte) (crc >> 24 - 8 * i);
                }
                break;
            }
            pos += len + 12;
        }
        images[p] = Image.createImage(png, 0, png.length);
        sheets[p] = null;
        frames[p] = null;
    }

    public final int getHeight(int p, int g) {
        return glyphs[4 * g + 3] & 0xff;
    }

    // Pen advance of glyph g: neighbouring glyphs share their one-pixel outline column.
    public final int charWidth(int g) {
        return (glyphs[4 * g + 2] & 0xff) - 1;
    }

    // Draws glyph g of palette 0 with its top left corner at (x, y).
    public final void drawChar(Graphics gr, int g, int x, int y) {
        gr.drawRegion(images[0], glyphs[4 * g] & 0xff, glyphs[4 * g + 1] & 0xff, glyphs[4 * g + 2] & 0xff,
                glyphs[4 * g + 3] & 0xff, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // CRC-32 of PNG chunks (type and data)
    private static int crc(byte[] b, int off, int len) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ c >>> 1 : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        int c = -1;
        for (int i = off; i < off + len; i++) {
            c = crcTable[(c ^ b[i]) & 0xff] ^ c >>> 8;
        }
        return ~c;
    }
}
