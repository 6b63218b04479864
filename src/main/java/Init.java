public final class Init {
    public static final int max(int a, int b) {
        return a > b ? a : b;
    }
}
