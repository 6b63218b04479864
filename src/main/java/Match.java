import javax.microedition.lcdui.Image;

/**
 * The match engine.
 */
public final class Match {
    public static int matchState = -1;
    public static boolean paused;
    public static boolean pauseRequested;
    public static boolean finished;
    public static int ballState;
    public static int eventFlags;
    public static int period;
    public static int[] goalCounts = new int[6];
    public static byte[] goalTimes = new byte[128];
    public static Player[] scorers = new Player[64];
    public static int[] matchStats = new int[18];
    public static Player[] slotList;
    public static int selectedSlot;
    public static Player activePlayer;
    public static boolean squadChanged;
    public static Object replayData;
    public static int replayLength;
    public static Image chunkL;
    // stage challenge
    public static int stage;
    public static int stageCount = 1;
    public static int[][] stageRules = {{0, 0, 1, 1}};
    public static int position = 1;
    public static int retryCount;
    public static int totalPoints;
    public static int shotDistance;
    public static int shotAngle;
    public static int distancePoints;
    public static int anglePoints;
    public static int timePoints;
    public static int subtotal;
    public static int positionPoints;
    public static int ruleBonus;
    public static int stagePoints;
    public static int timeScore;

    public static final void update() {
    }

    public static final void drawScene() {
    }

    public static final void setPaused(boolean b) {
        paused = b;
    }

    public static final void startMatch() {
    }

    public static final void linkPartner(Player p) {
    }

    public static final void loadStage(int n) {
    }

    public static final String formatElapsed() {
        return formatTime(timeScore);
    }

    public static final String formatTime(int t) {
        return "";
    }

    public static final void drawMarker(int x, int y) {
    }

    public static final void drawIcon(int x, int y, int kind) {
    }

    public static final byte[] readStream(int off, int len) {
        return Game.readBytes(off, len);
    }

    public static final byte[] readStreamAlt(int off, int len) {
        return readStream(off, len);
    }

    public static final void initPitch() {
    }

    public static final void initSquads() {
    }

    public static final void initMotion() {
    }

    public static final void initCamera() {
    }

    public static final void initTimers() {
    }

    public static final void initControls() {
    }

    public static final void initReferee() {
    }

    public static final void initAudio() {
    }

    public static final void initVoices() {
    }

    public static final void initTactics() {
    }

    public static final void initShots() {
    }

    public static final void initReplay() {
    }

    public static final void initEffects() {
    }

    public static final void initHud() {
    }
}
