public final class Tables {
    public static final void init() {
    }
}
