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
    // the font drawLoading selected, and its character table (code -> glyph + 1)
    public static Sprite font;
    public static byte[] fontTable;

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
    // bytes of resourceStream read or skipped so far
    public static int resourcePos;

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
    // Text set "/<lang>": UTF-8, one line per text id; missing lines are empty.
    public static final String[] loadTexts(char lang, int count) {
        String[] t = new String[count];
        String all = "";
        loadResource("/" + lang);
        if (resourceStream != null) {
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = resourceStream.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                all = new String(out.toByteArray(), "UTF-8");
            } catch (java.io.IOException e) {
            }
        }
        refreshMenu();
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = all.indexOf('\n', start);
            if (start >= all.length()) {
                t[i] = "";
            } else {
                t[i] = all.substring(start, end < 0 ? all.length() : end);
                if (t[i].endsWith("\r")) {
                    t[i] = t[i].substring(0, t[i].length() - 1);
                }
            }
            start = end < 0 ? all.length() : end + 1;
        }
        return t;
    }

    // Glyph + 1 of character c in the current font, 0 if the font lacks it. Lower case falls
    // back to capitals (the title font holds capitals only).
    private static int glyph(char c) {
        int g = c < 256 ? fontTable[c] & 0xff : 0;
        if (g == 0 && c >= 'a' && c <= 'z') {
            g = fontTable[c - 32] & 0xff;
        }
        return g;
    }

    private static int advance(char c) {
        int g = glyph(c);
        if (g == 0) {
            g = glyph(' ');
            if (g == 0) {
                return font.getHeight(0, 0) / 3;
            }
        }
        return font.charWidth(g - 1);
    }

    // One line in the current font; the colour comes from the font.
    public static final void drawText(String s, int x, int y, int anchor) {
        if (font == null) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= lineHeight;
        }
        for (int i = 0; i < s.length(); i++) {
            int g = glyph(s.charAt(i));
            if (g != 0) {
                font.drawChar(graphics, g - 1, x, y);
            }
            x += advance(s.charAt(i));
        }
    }

    // A block of lines split at sep. The anchor places the block and aligns each line; slot 0
    // clips to the prepared-text area, -1 leaves the clip alone.
    public static final void drawTextAt(String s, char sep, int x, int y, int anchor, int slot) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= textWidth(s) >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= textWidth(s);
        }
        if (slot == 0) {
            graphics.setClip(0, textLayout[5], 240, textLayout[6]);
        }
        int start = 0;
        while (true) {
            int end = s.indexOf(sep, start);
            drawText(s.substring(start, end < 0 ? s.length() : end), x, y, anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) | Graphics.TOP);
            if (end < 0) {
                break;
            }
            y += lineHeight;
            start = end + 1;
        }
        if (slot == 0) {
            graphics.setClip(0, 0, 240, 320);
        }
    }

    // Height of the '|' block: one line height per line.
    public static final int textWidth(String s) {
        int lines = 1;
        for (int i = s.indexOf('|'); i >= 0; i = s.indexOf('|', i + 1)) {
            lines++;
        }
        return lines * lineHeight;
    }

    // Pixel width of one line in the current font.
    public static final int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += advance(s.charAt(i));
        }
        return w;
    }

    // Lays out text slot 0 in the panel from top, height pixels tall: left-aligned with a 4-pixel
    // margin. lines > 1 is a page of that many consecutive texts, 8 pixels apart. With fit the
    // panel (textHeight) shrinks to the text.
    public static final void prepareText(int slot, int textId, int top, int height, int lines, boolean fit) {
        int h = textWidth(texts[textId]);
        for (int i = 1; i < lines; i++) {
            h += 8 + textWidth(texts[textId + i]);
        }
        textHeight = fit ? Math.min(h + 8, height) : height;
        textLayout[0] = textId;
        textLayout[1] = 8;
        textLayout[2] = top + 4;
        textLayout[3] = Graphics.TOP | Graphics.LEFT;
        textLayout[4] = h;
        textLayout[5] = top + 4;
        textLayout[6] = textHeight - 8;
        timer = 45;
    }

    public static final void drawPreparedText() {
        drawTextAt(texts[textLayout[0]], '|', textLayout[1], textLayout[2], textLayout[3], 0);
    }

    // Scrolls slot 0 when its text is taller than its area: up/down move it a line, otherwise it
    // creeps up one pixel a frame after timer runs out, pauses at the end and starts again.
    public static final void handleKeys(int slot) {
        int top = textLayout[5];
        int last = top + textLayout[6] - textLayout[4];
        if (textLayout[4] <= textLayout[6]) {
            return;
        }
        int y = textLayout[2];
        if ((keyState[4] & 0x201) != 0) {
            y = Math.min(top, y + lineHeight);
            timer = 45;
        } else if ((keyState[4] & 0x8002) != 0) {
            y = Math.max(last, y - lineHeight);
            timer = 45;
        } else if (timer > 0) {
            --timer;
        } else {
            if (--y < last) {
                y = top;
            }
            if (y == last || y == top) {
                timer = 45;
            }
        }
        if (y != textLayout[2]) {
            textLayout[2] = y;
            dirty |= 1;
        }
    }

    // Selects the font (and its character table) for the text calls that follow.
    public static final void drawLoading(Sprite f, byte[] table) {
        font = f;
        fontTable = table;
        lineHeight = f.getHeight(0, 0);
    }

    // Reads a character table (byte i = code of glyph i) into dst as code -> glyph + 1.
    public static final void loadLogo(byte[] dst, int offset, int len) {
        byte[] codes = Match.readStream(offset, len);
        for (int i = 0; i < dst.length; i++) {
            dst[i] = 0;
        }
        for (int i = 0; i < len; i++) {
            if (codes[i] != 0) {
                dst[codes[i] & 0xff] = (byte) (i + 1);
            }
        }
    }

    public static final int tierIndex(int value) {
        return 0;
    }

    public static final int labelIndex(int value) {
        return 0;
    }

    // ---- resources ------------------------------------------------------------------------
    // Opens a resource at position 0; resourceStream stays null when it is missing.
    public static final void loadResource(String name) {
        refreshMenu();
        resourceStream = Game.class.getResourceAsStream(name);
        resourcePos = 0;
    }

    // len bytes at offset of the open resource; reads only move forward. A failed read leaves
    // zeros.
    public static final byte[] readBytes(int offset, int len) {
        byte[] b = new byte[len];
        try {
            while (resourcePos < offset) {
                long n = resourceStream.skip(offset - resourcePos);
                if (n <= 0) {
                    if (resourceStream.read() < 0) {
                        return b;
                    }
                    n = 1;
                }
                resourcePos += n;
            }
            for (int n = 0; n < len; ) {
                int r = resourceStream.read(b, n, len - n);
                if (r < 0) {
                    break;
                }
                n += r;
                resourcePos += r;
            }
        } catch (Exception e) {
        }
        return b;
    }

    // An image from len PNG bytes at offset of the open resource.
    public static final Image loadSegment(int offset, int len) {
        return Image.createImage(readBytes(offset, len), 0, len);
    }

    // A music segment for MusicMidlet, released by releaseData.
    public static final void prepareSegment(int offset, int len) {
        segmentData = readBytes(offset, len);
    }

    public static final Image loadImage(Image sheet, int frame, int w, int h, int frameH) {
        return null;
    }

    public static final void readMatchTable(int offset, int len) {
    }

    public static final void readPlayerTable(int offset, int len) {
    }

    // Drops the music read buffer; the resource is closed by refreshMenu or the next
    // loadResource.
    public static final void releaseData() {
        segmentData = null;
    }

    // Closes the open resource.
    public static final void refreshMenu() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (java.io.IOException e) {
            }
            resourceStream = null;
        }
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
    }

    public static final void endMatch(boolean b) {
    }
}
