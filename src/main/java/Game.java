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
