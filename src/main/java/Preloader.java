public final class Preloader {
    public Preloader() {
    }
}
