/**
 * Lookup tables for the match engine: tangents for angles, integer square roots.
 */
public final class Tables {
    // tan of 0 to 32 angle units (a 1/256 turn each, so 32 is 45 degrees), scaled by 1024
    public static int[] tangent;

    public static final void init() {
        tangent = new int[33];
        for (int a = 0; a <= 32; a++) {
            tangent[a] = (int) (Math.tan(a * Math.PI / 128.0) * 1024.0 + 0.5);
        }
    }

    // angle of (a, b) from the b axis in 1/256 turns, 0 to 64, for a, b >= 0
    public static final int angle(int a, int b) {
        if (a > b) {
            return 64 - angle(b, a);
        }
        if (b == 0) {
            return 0;
        }
        int t = (int) ((long) a * 1024 / b);
        int i = 0;
        while (i < 32 && tangent[i + 1] <= t) {
            i++;
        }
        return i;
    }

    // integer square root
    public static final int root(int v) {
        if (v <= 0) {
            return 0;
        }
        int r = v;
        int s = (r + 1) >> 1;
        while (s < r) {
            r = s;
            s = (r + v / r) >> 1;
        }
        return r;
    }

    // length of (dx, dy)
    public static final int length(int dx, int dy) {
        return root(dx * dx + dy * dy);
    }
}
