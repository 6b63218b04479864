/**
 * A bitmap font: glyph records (x, y, w, h per glyph), a glyph sheet PNG per palette and an
 * RGB block laid over the sheet's palette.
 */
public final class Sprite {
    public Object[] frames;

    public Sprite(int count, byte[] def, Object extra) {
        frames = new Object[count];
    }

    public final void setPalette(int p, byte[] data) {
    }

    public final void prepare(int p) {
    }

    public final int getHeight(int p, int g) {
        return 0;
    }
}
