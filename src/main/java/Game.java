import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The 240 x 320 canvas: frame loop, keys, the state switch that runs the GameScreens routines,
 * menus, text, resources, records, teams and competitions. Everything is static; the one
 * instance is the Displayable and the Runnable that MusicMidlet starts.
 */
public final class Game extends Canvas implements Runnable {

    // ---- platform -------------------------------------------------------------------------
    public static MIDlet midlet;
    public static String url1;
    public static String url2;
    public static boolean hasUrl2;
    // Trial build: locked teams and stages, texts[115] label. Nothing unlocks it.
    public static final boolean demo = true;
    public static boolean liteMode;
    public static boolean twoPlayer;
    public static boolean connected;
    public static int mode;
    public static int[] settings = new int[16];
    public static int[] keyState = new int[5];

    // ---- frame and drawing ----------------------------------------------------------------
    public static Graphics graphics;
    public static int dirty;
    public static int slideStep;
    public static int slideTarget;
    public static int fadeSteps;
    public static int originX;
    public static int originY;
    public static int rowColor;
    public static int[] fadeColors = {0, 51, 102};
    public static int[] barColors = {13369361, 15597568, 15658734, 15597568, 13369361};
    public static int barData = 7;
    public static Image introTop;
    public static Image introBottom;
    public static Image backdrop;
    public static Image splashImage;
    public static Image optionArt;
    public static Image selectArt;
    public static Image stageArt;
    public static Image lockArt;
    public static Image promptImage;
    // menu and list pieces that ListScreen draws
    public static Image iconSheet;
    public static Image arrowImage;
    public static Image cursorImage;
    public static Image capLeft;
    public static Image capRight;
    public static Image capLeftHi;
    public static Image capRightHi;
    public static Image capLeftMid;
    public static Image capRightMid;
    public static Image headerIcons;
    public static Image iconSheetBig;
    public static Image badgeSheet;
    public static Image radarBase;
    public static Image radarBase2;
    public static int[][] radarLayout;
    public static int[] tierColors;
    public static int barHeight = 8;

    // ---- text -----------------------------------------------------------------------------
    public static String[] texts;
    public static int lineHeight;
    public static int textHeight;
    public static int[] textLayout = new int[7];
    public static byte[] textData;
    public static String pendingText;
    public static int textY;
    public static String serverMessage;
    public static String[] creditNames;
    public static String[] creditLines;
    public static Sprite loadingStream;
    public static byte[] logoBytes = new byte[256];
    public static Sprite loadingArt;
    public static byte[] loadingPalette = new byte[256];

    // ---- resources ------------------------------------------------------------------------
    public static InputStream resourceStream;
    public static Image picks;
    public static Image chunkA;
    public static Image chunkB;
    public static Image chunkC;
    public static Image chunkD;
    public static Image chunkE;
    public static Image chunkF;
    public static Image chunkG;
    public static Image chunkH;
    public static Image chunkI;
    public static Image chunkJ;
    public static Image chunkK;
    public static byte[] segmentData;

    // ---- records --------------------------------------------------------------------------
    public static int[] records = new int[15];
    public static String[] timeRecordNames;
    public static String[] pointRecordNames;
    public static int highlightRow;
    public static int flags;
    public static int progress;

    // ---- menus and lists ------------------------------------------------------------------
    public static short[][] menus;
    public static short[] menuItems;
    public static short[] itemData;
    public static byte[] itemState;
    public static boolean repeatMode;
    public static int selectedIndex;
    public static int statusMask;
    public static int cursor;
    public static int cursorLimit;
    public static int menuTop;
    public static int previousCursor;
    public static int rangeStart;
    public static int rangeEnd;
    public static int phase = -1;
    public static int subState;
    public static short[] helpPages;
    public static short[] infoPages;
    public static short[] modeTexts;
    public static int[] trackTitles;
    public static int[] creditIds;
    public static int listStart;
    public static int menuHeader;

    // ---- teams and squads -----------------------------------------------------------------
    public static int teamCount;
    public static int[] teamTable;
    public static String[] labels;
    public static byte[] teamInfo;
    public static int[] cells;
    public static int[][] grid = new int[2][];
    public static int firstTeam = -1;
    public static int blockIndex = -1;
    public static Image midlet2;
    public static Image blockData;
    public static int pendingTeam = -1;
    public static int savedTeam = -1;
    public static short[] selectionTable;
    public static int gridColumns;
    public static int gridCount;
    public static int gridMask;
    public static int gridLeft;
    public static int gridRows;
    public static Player[] squad;
    public static int markedSlot = -1;
    public static int markColor = 14483473;
    public static int linkCount;
    public static int lineupMode;
    public static int[] formation;
    public static int[] opponentFormation;
    public static int[] formationDigits;
    public static int[] variantCounts;
    public static int kitIndex;
    public static int homeKit;
    public static int awayKit;
    public static Image[] homeKits;
    public static Image[] awayKits;
    public static String[] menuLabels = new String[4];

    // ---- competition ----------------------------------------------------------------------
    public static int[] sortedList;
    public static int listIndex;
    public static int listCount;
    public static boolean listDone;
    public static int selectedCount;
    public static byte[] pairs;
    public static int[] values;
    public static int rangeCount;
    public static int pageLimit;
    public static boolean demoFlag;
    public static boolean flagF;

    // ---- timing ---------------------------------------------------------------------------
    public static int tick;
    public static int timer;
    public static int timer2;
    public static int timer3;
    public static long elapsed;
    public static long duration;
    public static long startTime;
    public static int startTick;
    public static int splashLeft;

    // ---- state machine --------------------------------------------------------------------
    public static int loadStep;
    public static int screenId = -1;
    public static int subKind;
    public static int stepTimer;
    public static int previousState;
    public static long elapsedTime;
    public static int savedMode;
    public static int resumeState;

    public Game(MIDlet m) {
        midlet = m;
    }

    public final void run() {
    }

    protected final void paint(Graphics g) {
    }

    // ---- frame ----------------------------------------------------------------------------
    public static final void beginFrame() {
    }

    public static final void endFrame() {
    }

    public static final void reset() {
    }

    public static final int tickPhase() {
        return 0;
    }

    public static final void setViewport(int y, boolean b) {
    }

    public static final void drawBackground(int x, int y, int anchor) {
    }

    // ---- text -----------------------------------------------------------------------------
    public static final String[] loadTexts(char lang, int count) {
        return new String[count];
    }

    public static final void drawText(String s, int x, int y, int anchor) {
    }

    public static final void drawTextAt(String s, char sep, int x, int y, int anchor, int slot) {
    }

    public static final int textWidth(String s) {
        return 0;
    }

    public static final int stringWidth(String s) {
        return 0;
    }

    public static final void prepareText(int slot, int textId, int top, int height, int lines, boolean fit) {
    }

    public static final void drawPreparedText() {
    }

    public static final void handleKeys(int slot) {
    }

    public static final void drawLoading(Sprite font, byte[] table) {
    }

    public static final void loadLogo(byte[] dst, int offset, int len) {
    }

    public static final int tierIndex(int value) {
        return 0;
    }

    public static final int labelIndex(int value) {
        return 0;
    }

    // ---- resources ------------------------------------------------------------------------
    public static final void loadResource(String name) {
    }

    public static final Image loadSegment(int offset, int len) {
        return null;
    }

    public static final void prepareSegment(int offset, int len) {
    }

    public static final Image loadImage(Image sheet, int frame, int w, int h, int frameH) {
        return null;
    }

    public static final void readMatchTable(int offset, int len) {
    }

    public static final void readPlayerTable(int offset, int len) {
    }

    public static final void releaseData() {
    }

    public static final void refreshMenu() {
    }

    // ---- records and progress -------------------------------------------------------------
    public static final void loadRecords(boolean times) {
    }

    public static final void saveRecord(String name, byte[] data, int len) {
    }

    public static final void initRecords() {
    }

    public static final void loadSession(int kind) {
    }

    public static final void persist() {
    }

    public static final void saveProgress(boolean b) {
    }

    public static final void resetProgress() {
    }

    // ---- menus ----------------------------------------------------------------------------
    public static final void showPanel(boolean follow) {
    }

    public static final void previewTrack() {
    }

    public static final void initCore() {
    }

    public static final void initScreens() {
    }

    public static final void initMenus() {
    }

    // ---- teams and squads -----------------------------------------------------------------
    public static final Image loadBadge(int side, int team) {
        return null;
    }

    public static final void loadKit(int side, int teamEntry) {
    }

    public static final void buildSquad() {
    }

    public static final void loadSquad(boolean b) {
        // the engine plays the squad the screens built; slotList holds the same players
        if (squad == null) {
            buildSquad();
        }
    }

    public static final void swapPlayers(int a, int b) {
    }

    public static final int[] buildFormation(int side) {
        return new int[33];
    }

    public static final void initTeams() {
    }

    // ---- competition ----------------------------------------------------------------------
    public static final void initLeague() {
    }

    public static final void initCup() {
    }

    public static final void drawLabel(int rows, int y) {
    }

    public static final void drawBar(int x, int y, int a, int b, int rounds, boolean mirrored) {
    }

    public static final void stopTimers() {
    }

    public static final void setFlags(boolean b) {
    }

    // ---- match ----------------------------------------------------------------------------
    public static final void beginMatch() {
        Match.setPaused(false);
    }

    // releases the match; its results stay readable until the next start
    public static final void endMatch(boolean b) {
        Match.matchState = -1;
        Match.slotList = null;
        Match.replaying = false;
        Match.stageDone = false;
    }

    // a key in state 61 (match over): the result screens, with a history that leads back to
    // the main menu
    public static final void leaveMatch() {
        elapsedTime = 0L;
        GameScreens.pushState(4);
        if (screenId == 3) {
            // back from the stage result plays the next stage
            GameScreens.pushState(65);
            GameScreens.pushState(60);
            stepTimer = 67;
        } else if (screenId == 4) {
            GameScreens.pushState(65);
            stepTimer = 68;
        } else {
            if (screenId > 5) {
                GameScreens.pushState(screenId != 7 ? 33 : demoFlag ? 34 : 32);
            }
            endMatch(true);
            stepTimer = 42;
        }
    }
}
