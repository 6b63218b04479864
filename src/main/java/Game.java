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

    // the off-screen buffer that Game.graphics draws into
    private static Image buffer;
    private static boolean running;
    // keys held now, and keys pressed since the last frame
    private static int held;
    private static int pressed;
    private static long startMillis;

    public Game(MIDlet m) {
        midlet = m;
        setFullScreenMode(true);
        buffer = Image.createImage(240, 320);
        graphics = buffer.getGraphics();
        url1 = m.getAppProperty("Link-1");
        url2 = m.getAppProperty("Link-2");
        hasUrl2 = url2 != null;
        // the disclaimer comes first
        subKind = 6;
        stepTimer = 6;
        loadSettings();
        texts = loadTexts((char) (49 + settings[9]), 340);
        initMenus();
        initRecords();
    }

    public final void run() {
        running = true;
        startMillis = System.currentTimeMillis();
        duration = 2000L;
        dirty = 0xff;
        enterState(6);
        switchState();
        while (running) {
            long start = System.currentTimeMillis();
            frame();
            repaint();
            serviceRepaints();
            long wait = 50L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5L ? wait : 5L);
            } catch (InterruptedException e) {
            }
        }
    }

    /** One frame: this frame's keys, the current state's routine, then any state switch. */
    public static final void frame() {
        keyState[0] = held;
        keyState[4] = pressed;
        pressed = 0;
        ++tick;
        elapsed = System.currentTimeMillis() - startMillis;
        frameState(subKind);
        switchState();
        // Tracks that have been heard are unlocked in the jukebox (tab i is segment i + 2).
        int track = MusicMidlet.getCurrentTrack();
        if (track >= 2 && (flags & 1 << track - 2) == 0) {
            flags |= 1 << track - 2;
            saveProgress(false);
        }
    }

    protected final void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, 20);
    }

    protected final void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        held |= bit;
        pressed |= bit;
    }

    protected final void keyReleased(int keyCode) {
        held &= ~keyBit(keyCode);
    }

    protected final void hideNotify() {
        Match.setPaused(true);
        if (subKind == 60) {
            Match.pauseRequested = true;
        }
        MusicMidlet.stopPlayer();
    }

    protected final void showNotify() {
        Match.setPaused(false);
        dirty = 0xff;
    }

    // digits 0 to 9 take bits 7 to 16; the soft keys are 0x20 (left) and 0x40 (right, back)
    private final int keyBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << (7 + keyCode - 48);
        }
        if (keyCode == -6) {
            return 0x20;
        }
        if (keyCode == -7 || keyCode == -8 || keyCode == 42) {
            return 0x40;
        }
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 0x1;
                case DOWN:
                    return 0x2;
                case LEFT:
                    return 0x4;
                case RIGHT:
                    return 0x8;
                case FIRE:
                    return 0x10;
                default:
                    return 0;
            }
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    // ---- state switch ---------------------------------------------------------------------
    /** Applies stepTimer: the generic resets, then the enter routine, until no enter moves on. */
    private static void switchState() {
        while (stepTimer != subKind) {
            previousState = subKind;
            subKind = stepTimer;
            phase = -1;
            cursor = 0;
            subState = 0;
            textHeight = 0;
            dirty = 0xff;
            enterState(subKind);
        }
    }

    // the menu each menu state without an enter routine opens, -1 for none
    private static final byte[] stateMenus = {
        -1, 1, -1, -1, 4, -1, -1, -1, -1, -1, 10, 11, 12, -1, 45, 15, 16, -1, -1, -1,
        -1, 21, -1, -1, 24, 25, 26, -1, -1, 26, 26, -1, -1, -1, -1, 35, 36, -1, -1, -1,
        -1, 41, -1, -1, -1, -1, 46, -1, -1, 41};

    public static final void enterState(int id) {
        if (id < stateMenus.length && stateMenus[id] >= 0) {
            menuItems = menus[stateMenus[id]];
            ListScreen.resetList(90);
            slideStep = 1;
        }
        switch (id) {
            case 0:
            case 63:
                GameScreens.setupMenuItems();
                break;
            case 2:
                timer = 0;
                startMillis = System.currentTimeMillis();
                elapsed = 0;
                break;
            case 3:
                elapsedTime = 0L;
                MusicMidlet.play(6, true);
                break;
            case 4:
                screenId = -1;
                MusicMidlet.play(6, true);
                break;
            case 5:
                loadStep = 0;
                GameScreens.pushState(60);
                break;
            case 6:
                GameScreens.loadDisclaimer();
                break;
            case 9:
                cursorLimit = 8;
                prepareText(0, modeTexts[0], 80, 68, 0, false);
                break;
            case 17:
            case 18:
                short[] pages = id == 18 ? helpPages : infoPages;
                cursorLimit = id == 18 ? helpPages.length >> 1 : 6;
                menuHeader = id == 18 ? 171 : 176;
                timer2 = pages[1];
                prepareText(0, pages[0], 81, 200, timer2, true);
                break;
            case 19:
                ListScreen.updateRangeEnd(0);
                break;
            case 20:
            case 22:
                prepareText(0, id == 22 ? 133 : 131, 90, 180, 0, true);
                break;
            case 28:
                GameScreens.initBoard();
                break;
            case 37:
                GameScreens.enterStage();
                break;
            case 40:
                GameScreens.prepareMenuItems();
                break;
            case 47:
                GameScreens.setupScreen();
                break;
            case 50:
                timer = 27;
                break;
            case 53:
                GameScreens.initSettings();
                markedSlot = -1;
                break;
            case 55:
                GameScreens.setupList();
                break;
            case 57:
                GameScreens.initMenu();
                break;
            case 58:
                GameScreens.setupHeader();
                break;
            case 59:
                GameScreens.setupWorld();
                break;
            case 60:
                GameScreens.onEnterState();
                break;
            case 61:
                GameScreens.resetFlags();
                break;
            case 62:
                running = false;
                MusicMidlet.stopPlayer();
                midlet.notifyDestroyed();
                break;
            case 64:
                GameScreens.setupHeader2();
                break;
            case 65:
                GameScreens.setupOptionsGrid();
                break;
            case 66:
                GameScreens.initSettings();
                break;
            case 67:
                GameScreens.startGame();
                break;
            case 68:
                GameScreens.resetBoard();
                break;
            case 69:
                GameScreens.saveScores();
                break;
            case 70:
                GameScreens.setupGrid2();
                break;
            case 71:
            case 72:
                GameScreens.setupSession();
                break;
            default:
                break;
        }
    }

    public static final void frameState(int id) {
        switch (id) {
            case 0:
                GameScreens.drawMenuA();
                // The language list leaves confirm to the canvas: the texts follow the choice.
                if (phase == 0) {
                    settings[9] = cursor;
                    texts = loadTexts((char) (49 + settings[9]), 340);
                    mode = 1;
                    saveProgress(false);
                    GameScreens.changeState(1);
                }
                break;
            case 1:
                GameScreens.drawMenuB();
                break;
            case 2:
                GameScreens.drawIntroFade();
                if (timer == 9) {
                    initArt();
                }
                break;
            case 3:
                GameScreens.drawTitleOverlay();
                break;
            case 4:
                GameScreens.drawLinkScreen();
                break;
            case 5:
                GameScreens.drawLoadingStep();
                break;
            case 6:
                GameScreens.drawDisclaimer();
                break;
            case 7:
                GameScreens.drawNavMenu();
                break;
            case 9:
                GameScreens.drawModeSelect();
                // Confirm starts the shown mode: matches through the trial notice, challenges
                // through their menu, tournaments through the saved-game question when one is kept.
                if (phase == 0) {
                    screenId = cursor + 1;
                    if (screenId <= 2) {
                        GameScreens.changeState(7);
                    } else if (screenId <= 5) {
                        GameScreens.changeState(65);
                    } else {
                        GameScreens.changeState((statusMask & 1 << screenId - 6) != 0 ? 25 : 24);
                    }
                }
                break;
            case 10:
                GameScreens.drawMenuG();
                break;
            case 11:
                GameScreens.drawMenuD();
                break;
            case 12:
                GameScreens.drawMenuE();
                break;
            case 14:
                GameScreens.drawMenuH();
                break;
            case 15:
                GameScreens.drawMenuI();
                break;
            case 16:
                GameScreens.drawMenuJ();
                break;
            case 17:
            case 18:
                GameScreens.drawListSelect();
                break;
            case 19:
                GameScreens.drawOptionsList();
                break;
            case 20:
            case 22:
                GameScreens.drawNotice();
                break;
            case 21:
                GameScreens.drawDetail();
                break;
            case 24:
                GameScreens.drawMenuC();
                break;
            case 25:
                GameScreens.drawMessageBox();
                break;
            case 26:
            case 29:
            case 30:
                GameScreens.drawPromptScreen();
                break;
            case 27:
                GameScreens.drawItemGrid();
                break;
            case 28:
                GameScreens.drawCardList();
                break;
            case 31:
                if (splashLeft > 0) {
                    --splashLeft;
                }
                GameScreens.drawSplashTimer();
                break;
            case 32:
                GameScreens.drawSelectionList();
                break;
            case 33:
                GameScreens.drawScoreBoard();
                break;
            case 34:
                GameScreens.drawTabScreen();
                break;
            case 35:
                GameScreens.drawMenuF();
                break;
            case 36:
                GameScreens.drawMenuK();
                break;
            case 37:
                GameScreens.drawStageGrid();
                break;
            case 38:
                GameScreens.drawCharacterGrid();
                break;
            case 39:
                GameScreens.drawDualSlots();
                break;
            case 40:
                GameScreens.drawExit();
                break;
            case 41:
                GameScreens.drawLinkAndExtra();
                break;
            case 42:
                GameScreens.drawRankTable();
                break;
            case 43:
                GameScreens.drawListItems();
                break;
            case 45:
                GameScreens.drawInfoPanel();
                break;
            case 46:
                GameScreens.drawMenuM();
                break;
            case 47:
                GameScreens.drawMenuN();
                break;
            case 48:
                GameScreens.drawHighscore();
                break;
            case 49:
                GameScreens.drawMenuL();
                break;
            case 50:
                GameScreens.drawTimedMessage();
                break;
            case 53:
                GameScreens.drawMatchPairs();
                break;
            case 54:
                uploadFrame();
                GameScreens.drawStatusBanner();
                break;
            case 55:
                GameScreens.drawMenuO();
                break;
            case 56:
                GameScreens.drawOptionsTabs();
                break;
            case 57:
                GameScreens.drawTimedNotice();
                break;
            case 58:
                GameScreens.drawMenuP();
                break;
            case 59:
                GameScreens.drawTimerScreen();
                break;
            case 60:
                GameScreens.onExitState();
                break;
            case 61:
                GameScreens.drawOrNotice();
                break;
            case 63:
                GameScreens.drawMenuQ();
                break;
            case 64:
                GameScreens.drawHeaderText();
                break;
            case 65:
                GameScreens.drawMenuR();
                break;
            case 66:
                GameScreens.handleMenuSelect();
                break;
            case 67:
                GameScreens.drawResults();
                break;
            case 68:
                GameScreens.drawReward();
                break;
            case 69:
                GameScreens.drawInfoScreen();
                break;
            case 70:
                GameScreens.drawMenuS();
                break;
            case 71:
            case 72:
                GameScreens.drawPartyList();
                break;
            default:
                break;
        }
    }

    // ---- frame ----------------------------------------------------------------------------
    /** Turns this frame's select and back keys into phase 0 and 1. */
    public static final void beginFrame() {
        if ((keyState[4] & 0x1030) != 0) {
            phase = 0;
        } else if ((keyState[4] & 0x40) != 0) {
            phase = 1;
        } else {
            phase = -1;
        }
    }

    public static final void endFrame() {
        dirty = 0;
    }

    /** Forgets the keys of this frame, so a routine that drops its data does not act twice. */
    public static final void reset() {
        keyState[4] = 0;
        pressed = 0;
    }

    // frame of the 55-pixel art strip, one step every 4 frames over 4 frames
    public static final int tickPhase() {
        return tick >> 2 & 3;
    }

    /** Countdown of the wait screens: the seconds left, in the current font, at y. */
    public static final void setViewport(int y, boolean b) {
        graphics.setColor(13421772);
        graphics.fillRect(100, y - 12, 40, 24);
        drawText(String.valueOf((splashLeft + 19) / 20), 120, y, 3);
    }

    /** The grey band behind a centred picture, 100 pixels high, anchored like an image. */
    public static final void drawBackground(int x, int y, int anchor) {
        int top = (anchor & 2) != 0 ? y - 50 : y;
        graphics.setColor(13421772);
        graphics.fillRect(0, top, 240, 100);
        ListScreen.drawHeaderBand(top, top + 100, (byte) 0);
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
    // The saved stage-challenge run ("fkcp") the player chose to continue, or null.
    public static byte[] resumeData;
    // A record table was just stored: state 54 sends the new entry to the server.
    public static boolean uploadPending;
    // The upload worker, or null; its answer: -1 waiting, 0 not connected, 1 refused, 2 accepted.
    public static Thread uploadThread;
    public static int uploadResult;
    public static String uploadReply;
    // Frames the upload screen waits for the server (about ten seconds).
    public static final int UPLOAD_FRAMES = 200;

    // Reads "fgc" (times) or "fkc" (points) into records: 5 x (name id, team, score). Without a
    // stored table the defaults are easy to beat: points fall from 500, times rise from 1:00.
    public static final void loadRecords(boolean times) {
        byte[] data = readRecord(times ? "fgc" : "fkc");
        if (data != null && data.length != 25) {
            data = null;
        }
        for (int i = 0; i < 15; i += 3) {
            int pos = i / 3 * 5;
            if (data == null) {
                records[i] = i / 3;
                records[i + 1] = 0;
                records[i + 2] = times ? 600 + i / 3 * 300 : 500 - i / 3 * 100;
            } else {
                records[i] = data[pos] & 0xff;
                records[i + 1] = (data[pos + 1] & 0xff) << 8 | data[pos + 2] & 0xff;
                records[i + 2] = (data[pos + 3] & 0xff) << 8 | data[pos + 4] & 0xff;
            }
        }
    }

    // Stores data[0..len) as the one record of the store (created or overwritten). A stored
    // record table is a new record: it waits for the upload.
    public static final void saveRecord(String name, byte[] data, int len) {
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, len);
            } else {
                rs.setRecord(1, data, 0, len);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        if (!name.equals("fkcp")) {
            uploadPending = true;
        }
    }

    private static final byte[] readRecord(String name) {
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static final void deleteRecord(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    // Loading step 15, and once at start-up. The first call sets the name tables and
    // resumeState (1 while a run saved from the pause menu is kept). When a continued run loads
    // its attempt, drawMenuG has just started the run over: its stage, position, points and
    // player come back here.
    public static final void initRecords() {
        if (timeRecordNames == null) {
            timeRecordNames = new String[] {"Alex", "Sam", "Robin", "Kim", "Jo"};
            pointRecordNames = new String[] {"Max", "Lee", "Chris", "Pat", "Dana"};
            byte[] run = readRecord("fkcp");
            resumeState = run != null && run.length == 9 ? 1 : 0;
        }
        if (resumeData != null && screenId == 3) {
            Match.stage = resumeData[0];
            Match.position = resumeData[1];
            Match.totalPoints = (resumeData[2] & 0xff) << 8 | resumeData[3] & 0xff;
            Match.selectedSlot = resumeData[7];
            resumeData = null;
        }
    }

    // The "continue" item of state 25: takes the saved run. Its team category is preselected
    // in the stage grid (enterStage), its level is set again; false when nothing is saved.
    public static final boolean resumeRun() {
        byte[] run = readRecord("fkcp");
        if (run == null || run.length != 9) {
            resumeState = 0;
            return false;
        }
        resumeData = run;
        savedTeam = run[4];
        settings[1] = run[8];
        return true;
    }

    // GS:1225, modes 3 and 4, right after the own team is picked (GS passes 7; the team list
    // stays loaded, so side 1 is team 0 of it). A saved run goes on only in mode 3 and with the
    // team it was saved with (grid[0][0]); otherwise a new run starts.
    public static final void loadSession(int kind) {
        if (resumeData != null && (screenId != 3 || grid[0] == null
                || grid[0][0] != ((resumeData[5] & 0xff) << 8 | (resumeData[6] & 0xff)))) {
            resumeData = null;
        }
    }

    // After a result is final (and after each resumeState write): once the run went past its
    // save (resumeState 0), the saved run is dropped.
    public static final void persist() {
        if (resumeState == 0) {
            deleteRecord("fkcp");
        }
    }

    // Part of the progress reset: both record tables and the saved run.
    public static final void clearRecords() {
        deleteRecord("fkc");
        deleteRecord("fgc");
        deleteRecord("fkcp");
        resumeState = 0;
        resumeData = null;
    }

    // State 54, every frame before drawStatusBanner. A new record starts the upload to the
    // server named by the MIDlet property Record-Server; splashLeft counts down while it waits.
    // The answer (or the end of the count, or a confirm) sets connected, flagF, serverMessage.
    public static final void uploadFrame() {
        if (uploadPending) {
            uploadPending = false;
            connected = false;
            flagF = false;
            serverMessage = null;
            String server = midlet == null ? null : midlet.getAppProperty("Record-Server");
            if (server == null) {
                // texts[300]: no server address
                menuHeader = 300;
                splashLeft = 0;
                return;
            }
            int row = highlightRow < 0 ? 0 : highlightRow * 3;
            final String url = server;
            final String form = "name=" + records[row] + "&team=" + records[row + 1] + "&score=" + records[row + 2] + "&mode=" + screenId;
            uploadResult = -1;
            // texts[301] (no answer in time) until the answer comes
            menuHeader = 301;
            splashLeft = UPLOAD_FRAMES;
            uploadThread = new Thread() {
                public void run() {
                    upload(this, url, form);
                }
            };
            uploadThread.start();
        }
        if (uploadThread == null) {
            return;
        }
        if (uploadResult == -1 && splashLeft > 0) {
            --splashLeft;
            return;
        }
        synchronized (Game.class) {
            if (uploadResult == 0) {
                // texts[302]: the server could not be reached
                menuHeader = 302;
            } else if (uploadResult > 0) {
                connected = true;
                flagF = uploadResult == 2;
                serverMessage = uploadReply;
            }
            uploadThread = null;
        }
        splashLeft = 0;
        dirty |= 0x20;
    }

    // The worker: a form POST; the answer's first line is OK or NO, the rest the server's
    // message (lines joined with the '|' line break).
    static final void upload(Thread self, String url, String form) {
        int result = 0;
        StringBuffer reply = new StringBuffer();
        javax.microedition.io.HttpConnection c = null;
        try {
            c = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
            c.setRequestMethod(javax.microedition.io.HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            java.io.OutputStream out = c.openOutputStream();
            out.write(form.getBytes());
            out.close();
            if (c.getResponseCode() == javax.microedition.io.HttpConnection.HTTP_OK) {
                InputStream in = c.openInputStream();
                int ch;
                while ((ch = in.read()) != -1) {
                    if (ch != '\r') {
                        reply.append((char) ch);
                    }
                }
                in.close();
                String s = reply.toString().trim();
                int nl = s.indexOf('\n');
                String status = nl < 0 ? s : s.substring(0, nl);
                if (status.equals("OK") || status.equals("NO")) {
                    result = status.equals("OK") ? 2 : 1;
                    reply.setLength(0);
                    reply.append(nl < 0 ? "" : s.substring(nl + 1).replace('\n', '|'));
                }
            }
        } catch (Exception e) {
        }
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
        synchronized (Game.class) {
            if (uploadThread == self) {
                uploadReply = reply.length() > 0 ? reply.toString() : null;
                uploadResult = result;
            }
        }
    }

    /** Keeps settings, the mode flag, unlocked tracks and progress in the store "set". */
    public static final void saveProgress(boolean b) {
        byte[] data = new byte[19];
        for (int i = 0; i < 16; i++) {
            data[i] = (byte) settings[i];
        }
        data[16] = (byte) mode;
        data[17] = (byte) flags;
        data[18] = (byte) progress;
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("set", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, 19);
            } else {
                rs.setRecord(1, data, 0, 19);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /** Clears the stored records and runs; the caller has cleared the unlocks. */
    public static final void resetProgress() {
        clearRecords();
    }

    // ---- menus ----------------------------------------------------------------------------
    /**
     * One frame of list-menu input: up and down move the cursor over enabled rows in a window of
     * 12, left and right step an option item's value, back pops, and confirm follows the item's
     * target state when follow is set.
     */
    public static final void showPanel(boolean follow) {
        int keys = keyState[4];
        if (cursor < cursorLimit) {
            if ((keys & 0x8203) != 0) {
                previousCursor = cursor;
                int step = (keys & 0x201) != 0 ? cursorLimit - 1 : 1;
                do {
                    cursor = (cursor + step) % cursorLimit;
                } while (itemData[menuItems[cursor] * 3 + 2] < 0);
                dirty |= 1;
                if (cursor < rangeStart || cursor >= rangeEnd) {
                    rangeStart = cursor < rangeStart ? cursor : cursor - (rangeEnd - rangeStart) + 1;
                    rangeEnd = rangeStart + (cursorLimit > 12 ? 12 : cursorLimit);
                    dirty |= 0x20;
                }
            } else if ((keys & 0x280c) != 0) {
                int item = menuItems[cursor] * 3;
                if ((itemData[item + 2] & 1) != 0) {
                    int count = itemData[item + 2] >> 4 & 127;
                    int slot = itemData[item + 2] >> 11 & 15;
                    settings[slot] = (settings[slot] + ((keys & 0x2008) != 0 ? 1 : count - 1)) % count;
                    if (slot == 2 && settings[2] != 0) {
                        MusicMidlet.stopPlayer();
                    }
                    saveProgress(false);
                    dirty |= 1;
                }
            }
        }
        if (phase == 1) {
            GameScreens.changeState(-1);
        } else if (follow && phase == 0 && cursor < cursorLimit) {
            int item = menuItems[cursor];
            int flagBits = itemData[item * 3 + 2];
            if ((flagBits & 1) == 0 && menuAction(item)) {
                int target = flagBits >> 4 & 127;
                GameScreens.changeState(target == 127 ? -1 : target);
            }
        }
    }

    /** What an item does besides moving to its target; false when it moved on itself. */
    private static boolean menuAction(int item) {
        switch (item) {
            case 37:
            case 74:
                screenId = item == 37 ? 3 : 4;
                break;
            case 76:
                screenId = 5;
                break;
            case 26:
            case 48:
                // the saved-run question: continue the stored run, or start a new one
                if (screenId == 3) {
                    if (item != 26 || !resumeRun()) {
                        resumeData = null;
                    }
                    GameScreens.changeState(37);
                    return false;
                }
                break;
            case 2:
            case 3:
                // the start-up question: sound on or off
                settings[2] = item - 2;
                saveProgress(false);
                break;
            case 47:
                // continue after a match: back to the main menu
                Match.matchState = -1;
                elapsedTime = 0L;
                GameScreens.pushState(4);
                GameScreens.changeState(-1);
                return false;
            case 45:
                // quit the match
                endMatch(true);
                elapsedTime = 0L;
                GameScreens.pushState(4);
                GameScreens.changeState(-1);
                return false;
            default:
                break;
        }
        return true;
    }

    /** Jukebox: plays tab subState once when it is unlocked, otherwise stops the music. */
    public static final void previewTrack() {
        MusicMidlet.stopPlayer();
        if ((flags & 1 << subState) != 0) {
            MusicMidlet.play(subState + 2, false);
        }
        dirty |= 0x20;
    }

    // loading step 0: nothing of the canvas is left to load before a match
    public static final void initCore() {
    }

    // loading step 1: the canvas art was made when the menus came up
    public static final void initScreens() {
    }

    /** A blank, fully transparent placeholder image of the size the drawing code needs. */
    public static final Image blank(int w, int h) {
        return Image.createRGBImage(new int[w * h], w, h, true);
    }

    // The menu pieces come from "/j" once the intro has loaded them; the rest is blank art.
    private static void initArt() {
        iconSheet = chunkA;
        arrowImage = chunkB;
        cursorImage = chunkC;
        capLeft = chunkD;
        capRight = chunkE;
        capLeftHi = chunkF;
        capRightHi = chunkG;
        capLeftMid = chunkH;
        capRightMid = chunkI;
        headerIcons = chunkJ;
        iconSheetBig = chunkK;
    }

    // item ids: {item, label text, value text base or -1, flags}; flags as in itemData
    private static final short[] ITEMS = {
        0, 39, -1, 20 << 4, 1, 27, -1, 0, 2, 40, -1, 3 << 4, 3, 48, -1, 3 << 4,
        4, 49, -1, 9 << 4, 5, 51, -1, 14 << 4, 6, 52, -1, 16 << 4, 7, 53, -1, 20 << 4,
        8, 54, -1, 11 << 4, 50, 64, -1, 55 << 4, 9, 55, -1, 56 << 4, 10, 56, -1, 22 << 4, 12, 57, -1, 62 << 4,
        11, 40, -1, 127 << 4, 30, 48, -1, 127 << 4, 29, 58, -1, 127 << 4,
        13, 16, 17, 1 | 3 << 4 | 1 << 11, 24, 59, 62, 1 | 2 << 4 | 2 << 11, 25, 60, 4, 1 | 3 << 4 | 5 << 11,
        27, 65, -1, 63 << 4, 28, 66, -1, 58 << 4,
        21, 67, -1, 18 << 4, 22, 68, -1, 17 << 4, 23, 69, -1, 19 << 4, 67, 74, -1, 20 << 4,
        18, 75, -1, 5 << 4, 65, 76, -1, 53 << 4, 31, 78, -1, 53 << 4, 32, 79, -1, 28 << 4,
        37, 81, -1, 37 << 4, 74, 82, -1, 37 << 4, 76, 83, -1, 37 << 4,
        61, 86, -1, 10 << 4, 36, 8, -1, 65 << 4, 77, 91, -1, 71 << 4, 78, 92, -1, 72 << 4,
        43, 93, -1, 43 << 4,
        40, 94, -1, 127 << 4, 52, 95, -1, 127 << 4, 41, 97, -1, 66 << 4, 42, 99, -1, 14 << 4,
        51, 260, -1, 21 << 4, 75, 100, -1, 64 << 4, 44, 100, -1, 64 << 4, 79, 101, -1, 127 << 4,
        45, 40, -1, 4 << 4, 46, 113, -1, 42 << 4, 47, 114, -1, 4 << 4,
        26, 117, -1, 10 << 4, 48, 118, -1, 24 << 4, 49, 40, -1, 127 << 4};

    /** Builds the item table, the menus and the page tables once; later calls keep them. */
    public static final void initMenus() {
        if (menus != null) {
            return;
        }
        itemData = new short[3 * 160];
        for (int i = 0; i < ITEMS.length; i += 4) {
            int item = ITEMS[i] * 3;
            itemData[item] = ITEMS[i + 1];
            itemData[item + 1] = ITEMS[i + 2];
            itemData[item + 2] = ITEMS[i + 3];
        }
        menus = new short[64][];
        menus[0] = new short[] {-1, 1, 1};
        menus[1] = new short[] {2, 3};
        menus[4] = new short[] {4, 5, 8, 6, 0, 7, 12};
        menus[10] = new short[] {13, 25};
        menus[24] = menus[10];
        menus[8] = new short[] {18, 31, 32};
        menus[11] = new short[] {50, 9, 10, 29};
        menus[12] = new short[] {11, 30};
        menus[13] = new short[] {49, 30};
        menus[14] = new short[] {40, 52, 41, 42, 51};
        menus[15] = new short[] {40, 42, 51};
        menus[16] = new short[] {40, 42, 51};
        menus[17] = new short[] {40, 75, 79, 42, 51};
        menus[18] = new short[] {40, 44, 42, 51};
        menus[21] = new short[] {45, 30};
        menus[25] = new short[] {26, 48};
        menus[37] = new short[] {37, 74, 76};
        menus[38] = new short[] {61, 36, 77};
        menus[41] = new short[] {46, 47, 0};
        menus[44] = new short[] {77, 78, 43, 29};
        menus[45] = new short[] {13, 24, 25, 27, 28, 29};
        menus[16] = new short[] {21, 22, 23, 67, 29};
        for (int i = 0; i < stateMenus.length; i++) {
            if (stateMenus[i] >= 0 && menus[stateMenus[i]] == null) {
                menus[stateMenus[i]] = new short[] {29};
            }
        }
        // (first text id, line count) per page; lines 186 to 191 carry icons
        helpPages = new short[] {165, 1, 166, 1, 167, 1, 186, 6};
        infoPages = new short[] {182, 1, 183, 1, 184, 1, 185, 1, 192, 1, 193, 1, 194, 0, 196, 0, 197, 0};
        modeTexts = new short[] {199, 200, 201, 202, 203, 204, 205, 206};
        trackTitles = new int[] {207, 208, 209, 119, 120, 121, 122, 123};
        creditIds = new int[] {0, 0, 320, 0, 321, 1, 322, 1, 323, 2};
        listStart = 5;
        creditNames = texts;
        creditLines = new String[14];
        for (int i = 0; i < 14; i++) {
            creditLines[i] = texts[140 + i];
        }
        if ((progress & 1) == 0) {
            // the fourth level, the time trial and its table open with the first finished run
            ListScreen.setSlotField(13, 3);
            ListScreen.setSlotFlag(74, true);
            ListScreen.setSlotFlag(78, true);
        } else {
            ListScreen.setSlotField(13, 4);
        }
        ListScreen.setSlotFlag(0, url1 == null);
        ListScreen.setSlotFlag(7, !hasUrl2);
        radarLayout = new int[][] {
            {124, 0, -64, 0, -4, 0, -32, 0, -3}, {126, 61, -20, 4, 0, 30, -10, 3, 0}, {129, 38, 52, 2, 6, 19, 26, 2, 4},
            {134, -38, 52, -2, 6, -19, 26, -2, 4}, {138, -61, -20, -4, 0, -30, -10, -3, 0}};
        tierColors = new int[] {3381759, 13369344, 3394560, 16763904, 10066329};
        introTop = blank(162, 34);
        introBottom = introTop;
        optionArt = blank(71, 126);
        selectArt = blank(48, 220);
        stageArt = blank(36, 240);
        lockArt = blank(19, 12);
        promptImage = blank(20, 20);
        splashImage = blank(20, 20);
        badgeSheet = blank(45, 9);
        radarBase = blank(85, 65);
        radarBase2 = blank(74, 64);
        iconSheet = cursorImage = arrowImage = headerIcons = iconSheetBig = blank(48, 28);
        capLeft = capRight = capLeftHi = capRightHi = capLeftMid = capRightMid = iconSheet;
    }

    // ---- settings ------------------------------------------------------------------------
    /** Reads settings, the mode flag, unlocked tracks and progress from the store "set". */
    private static void loadSettings() {
        settings = new int[16];
        settings[1] = 1;
        mode = 0;
        flags = 0;
        progress = 0;
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("set", false);
            byte[] data = rs.getRecord(1);
            rs.closeRecordStore();
            for (int i = 0; i < 16; i++) {
                settings[i] = data[i];
            }
            mode = data[16];
            flags = data[17] & 0xff;
            progress = data[18];
        } catch (Exception e) {
        }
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
