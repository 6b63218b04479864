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
    // "/o": an 8-byte header, then 96 teams of 148 bytes, 16 to a category; a team entry is the
    // offset of its record. Record: [0] badge frame, [1] category, [2-3] name, [4-5] short name
    // (positions into textData), [6-17] home shirt, home shorts, away shirt, away shorts (RGB),
    // [18-20] five 4-bit stats, [21] tactic (variant << 2 | option), [22-69] three bytes of six
    // 4-bit stats per player, [70-85] per player ability bits 4-7 and tier bits 0-3, [116-147]
    // name position per player.
    public static final int TEAM_BASE = 8;
    public static final int TEAM_SIZE = 148;
    public static final int CATEGORY_TEAMS = 16;
    // shirt and shorts colour of side 0, then side 1, for the chosen kits
    public static int[] kitColors = new int[4];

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
    public static java.util.Random random = new java.util.Random();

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

    // Tiers 1 to 4 (keeper, defender, midfielder, forward) and ability bits 4 to 7 both give
    // 0 to 3: the tierColors index and the badgeSheet frame.
    public static final int tierIndex(int value) {
        if (value < 16) {
            return value - 1 & 3;
        }
        int i = 0;
        while ((value >>= 1) >= 16) {
            ++i;
        }
        return i & 3;
    }

    // texts 211-214 name the tiers, 215-218 the abilities
    public static final int labelIndex(int value) {
        return (value < 16 ? 211 : 215) + tierIndex(value);
    }

    // ---- resources ------------------------------------------------------------------------
    public static final void loadResource(String name) {
    }

    public static final Image loadSegment(int offset, int len) {
        return null;
    }

    public static final void prepareSegment(int offset, int len) {
    }

    // A w x h picture with a 1-pixel black border around frame `frame` of a strip of frameH-pixel
    // frames; a missing sheet or frame leaves it transparent.
    public static final Image loadImage(Image sheet, int frame, int w, int h, int frameH) {
        int[] px = new int[w * h];
        if (sheet != null && (frame + 1) * frameH <= sheet.getHeight()) {
            sheet.getRGB(px, w + 1, w, 0, frame * frameH, Math.min(w - 2, sheet.getWidth()), Math.min(h - 2, frameH));
        }
        for (int x = 0; x < w; x++) {
            px[x] = px[(h - 1) * w + x] = 0xff000000;
        }
        for (int y = 0; y < h; y++) {
            px[y * w] = px[y * w + w - 1] = 0xff000000;
        }
        return Image.createRGBImage(px, w, h, true);
    }

    // the team table of "/o" into teamInfo
    public static final void readMatchTable(int offset, int len) {
        teamInfo = readBlock(offset, len);
    }

    // the names of "/p" into textData
    public static final void readPlayerTable(int offset, int len) {
        textData = readBlock(offset, len);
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
    // Fills grid[side] and the side's names from the team of the current category at `team`.
    public static final Image loadBadge(int side, int team) {
        loadKit(side, teamTable[team * 5]);
        return loadImage(picks, grid[side][1], 21, 14, 12);
    }

    // grid[side] = {team entry, badge frame, tactic bits, packed stats}; row 0 of the formation
    // screen (bit 12) holds the team's own variant in bits 8-11 and its option in bits 6-7.
    public static final void loadKit(int side, int teamEntry) {
        int tactic = teamInfo[teamEntry + 21] & 0xff;
        grid[side] = new int[] {teamEntry, teamInfo[teamEntry] & 0xff, 0x1000 | (tactic >> 2) << 8 | (tactic & 3) << 6, read16(teamEntry + 18) << 8 | teamInfo[teamEntry + 20] & 0xff};
        menuLabels[side << 1] = readName(read16(teamEntry + 2));
        menuLabels[(side << 1) + 1] = readName(read16(teamEntry + 4));
    }

    // 16 players per chosen side from the team data; side 1 starts at 16
    public static final void buildSquad() {
        squad = new Player[32];
        for (int side = 0; side < 2; side++) {
            if (grid[side] == null) {
                continue;
            }
            int t = grid[side][0];
            for (int i = 0; i < 16; i++) {
                Player p = new Player();
                p.name = readName(read16(t + 116 + (i << 1)));
                p.team = side;
                p.number = i;
                int kind = teamInfo[t + 70 + i] & 0xff;
                p.tier = kind & 15;
                p.abilityMask = kind & 0xf0;
                for (int k = 0; k < 6; k++) {
                    p.stats[k] = (byte) (teamInfo[t + 22 + i * 3 + (k >> 1)] >> ((k & 1) == 0 ? 4 : 0) & 15);
                }
                squad[(side << 4) + i] = p;
            }
        }
        formation = buildFormation(0);
        opponentFormation = grid[1] != null ? buildFormation(1) : formation;
    }

    public static final void loadSquad(boolean b) {
    }

    // a slot keeps its number: 0 the keeper, 11 and up the bench
    public static final void swapPlayers(int a, int b) {
        Player p = squad[a];
        squad[a] = squad[b];
        squad[b] = p;
        squad[a].number = a;
        squad[b].number = b;
    }

    // 11 x (dx, dy, tier) on the 96 x 56 mini pitch: the keeper, then three lines of
    // formationDigits players; the option moves the outfield lines 4 pixels.
    public static final int[] buildFormation(int side) {
        int packed = grid[side][2];
        int variant;
        int option;
        if ((packed & 0x1000) != 0) {
            variant = packed >> 8 & 15;
            option = packed >> 6 & 3;
        } else {
            variant = packed >> 2 & 15;
            option = packed & 3;
        }
        int[] f = new int[33];
        f[0] = -40;
        f[2] = 1;
        int pos = 3;
        for (int line = 0; line < 3; line++) {
            int n = formationDigits[variant * 3 + line];
            for (int k = 0; k < n; k++) {
                f[pos++] = -26 + line * 24 + (option - 1) * 4;
                f[pos++] = ((k << 1) + 1 - n) * 24 / n;
                f[pos++] = line + 2;
            }
        }
        return f;
    }

    public static final void initTeams() {
        formationDigits = new int[] {4, 4, 2, 4, 3, 3, 3, 5, 2, 4, 5, 1, 5, 3, 2, 3, 4, 3, 5, 4, 1, 4, 2, 4, 3, 6, 1, 5, 2, 3};
        variantCounts = new int[] {3, 3, 3, 3, 2, 2, 2, 2, 1, 1};
        // (category, text id) per slot of the category grid
        selectionTable = new short[] {0, 226, 1, 227, 2, 228, 3, 229, 4, 230, 5, 231};
        loadResource("/n");
        picks = loadSegment(0, 4074);
        refreshMenu();
        loadResource("/o");
        readMatchTable(0, 23010);
        releaseData();
        loadResource("/p");
        readPlayerTable(0, 27514);
        releaseData();
    }

    // the len bytes at offset of the open resource; an empty block when it is missing
    public static final byte[] readBlock(int offset, int len) {
        byte[] b = new byte[len];
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(resourceStream);
            in.skip(offset);
            in.readFully(b);
        } catch (Exception e) {
        }
        return b;
    }

    public static final int read16(int pos) {
        return (teamInfo[pos] & 0xff) << 8 | teamInfo[pos + 1] & 0xff;
    }

    // the name whose 16-bit length sits at textData[pos + 5]
    public static final String readName(int pos) {
        try {
            return new java.io.DataInputStream(new java.io.ByteArrayInputStream(textData, pos + 5, textData.length - pos - 5)).readUTF();
        } catch (Exception e) {
            return "";
        }
    }

    // Team grid (38): the category under the stage cursor, two labels per team (name, short
    // name); the trial build keeps category 0.
    public static final void enterTeamGrid() {
        int cat = demo ? 0 : selectionTable[timer2 << 1];
        teamCount = CATEGORY_TEAMS;
        teamTable = new int[teamCount * 5];
        labels = new String[teamCount << 1];
        for (int i = 0; i < teamCount; i++) {
            int t = TEAM_BASE + (cat * CATEGORY_TEAMS + i) * TEAM_SIZE;
            teamTable[i * 5] = t;
            teamTable[i * 5 + 1] = teamInfo[t] & 0xff;
            teamTable[i * 5 + 2] = teamInfo[t + 21] & 0xff;
            teamTable[i * 5 + 3] = read16(t + 18) << 8 | teamInfo[t + 20] & 0xff;
            teamTable[i * 5 + 4] = strength(t);
            labels[i << 1] = readName(read16(t + 2));
            labels[(i << 1) + 1] = readName(read16(t + 4));
        }
        gridRows = (teamCount + 7) >> 3;
        rangeStart = 0;
        rangeEnd = 32;
    }

    // Kits (39): blank art of the drawn sizes, home team in its home kit, away team in its away kit.
    public static final void enterKits() {
        homeKits = new Image[4];
        awayKits = new Image[4];
        for (int i = 0; i < 4; i++) {
            homeKits[i] = blank(i < 2 ? 17 : 19, i < 2 ? 198 : 28);
            awayKits[i] = blank(i < 2 ? 17 : 19, i < 2 ? 198 : 28);
        }
        // the squad follows the teams just picked
        squad = null;
        kitIndex = 1;
        homeKit = 0;
        awayKit = 1;
        timer2 = 0;
        updateKitColors();
    }

    // kitColors from the teams' data and the chosen kits; call again once the kits are chosen
    public static final void updateKitColors() {
        for (int side = 0; side < 2; side++) {
            if (grid[side] != null) {
                int pos = grid[side][0] + 6 + 6 * (side == 0 ? homeKit : awayKit);
                kitColors[side << 1] = (read16(pos) << 8) | teamInfo[pos + 2] & 0xff;
                kitColors[(side << 1) + 1] = (read16(pos + 3) << 8) | teamInfo[pos + 5] & 0xff;
            }
        }
    }

    public static final Image blank(int w, int h) {
        return Image.createRGBImage(new int[w * h], w, h, true);
    }

    // sum of the five 4-bit team stats
    public static final int strength(int teamEntry) {
        int packed = read16(teamEntry + 18) << 8 | teamInfo[teamEntry + 20] & 0xff;
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += packed >> (i << 2) & 15;
        }
        return sum;
    }

    // ---- competition ----------------------------------------------------------------------
    // Tournament team i: cells[3i] team entry, [3i+1] badge frame, [3i+2] strength; labels[i]
    // its name (one label per tournament team, while the team grid's labels are two per team).
    // Team 0 is the user's. values: 8 per team (played, won, drawn, lost, goals for, goals
    // against, points, last goals) in leagues and groups, 2 per team (knockout wins, last goals)
    // in the knockout. sortedList: (1 + points) << 23 | team entry << 4 | index, table order;
    // in the knockout the 8 qualifiers in bracket order.
    public static final void initLeague() {
        random = new java.util.Random();
        sortedList = null;
    }

    public static final void initCup() {
        initTeamMenus();
    }

    // rows of the table from rangeStart; groups are numbered from 1 in each group
    public static final void drawLabel(int rows, int y) {
        for (int i = rangeStart; i < rangeStart + rows && i < pageLimit; i++) {
            int t = sortedList[i] & 15;
            int v = t << 3;
            int rowY = y;
            y = ListScreen.drawLabeledRow(y, (screenId == 7 ? i & 3 : i) + 1, cells[t * 3 + 1], labels[t], String.valueOf(values[v + 6]),
                    t == 0 ? 12312029 : 13421772, t == 0 ? 6723993 : 7829367);
            drawText(values[v] + "  " + values[v + 1] + " " + values[v + 2] + " " + values[v + 3] + "  " + values[v + 4] + ":" + values[v + 5], 176, rowY + 11, 10);
        }
    }

    // One half of the bracket from (x, y): each level 14 pixels outwards, the first qualifiers'
    // badges at the ends; a line is light once the team at that point is known.
    public static final void drawBar(int x, int y, int depth, int index, int rounds, boolean mirrored) {
        int leaves = 1 << rounds - depth;
        int first = ((mirrored ? 1 : 0) << rounds) + index * leaves;
        int team = teamAt(first, leaves, rounds - depth);
        if (depth == rounds) {
            ListScreen.drawIconBox(mirrored ? x : x - 21, y - 7, cells[(sortedList[first] & 15) * 3 + 1], team == 0 ? 13369361 : 0);
            return;
        }
        int x2 = mirrored ? x + 14 : x - 14;
        int dy = 60 >> depth;
        graphics.setColor(team >= 0 ? 15658734 : 6710886);
        graphics.fillRect(Math.min(x, x2), y, 14, 1);
        graphics.setColor(6710886);
        graphics.fillRect(x2, y - dy, 1, dy << 1);
        drawBar(x2, y - dy, depth + 1, index << 1, rounds, mirrored);
        drawBar(x2, y + dy, depth + 1, (index << 1) + 1, rounds, mirrored);
    }

    // the group stage is over: the first two of each group into the bracket A1-B2, C1-D2, B1-A2, D1-C2
    public static final void stopTimers() {
        int[] order = {0, 5, 8, 13, 4, 1, 12, 9};
        int[] leaves = new int[8];
        for (int i = 0; i < 8; i++) {
            leaves[i] = sortedList[order[i]] & 0xfffff;
        }
        sortedList = leaves;
        values = new int[cells.length / 3 << 1];
    }

    // knockout (true) or group stage (false); the bracket has 2 levels a side
    public static final void setFlags(boolean b) {
        demoFlag = !b;
        rangeCount = 2;
        saveTournament();
    }

    // the index of the team among sortedList[first, first + count) with at least `wins` knockout wins, or -1
    public static final int teamAt(int first, int count, int wins) {
        for (int i = first; i < first + count; i++) {
            int t = sortedList[i] & 15;
            if (values[t << 1] >= wins) {
                return t;
            }
        }
        return -1;
    }

    public static final boolean knockout() {
        return screenId == 7 && !demoFlag;
    }

    // the engine needs a winner in a knockout match
    public static final boolean needWinner() {
        return knockout();
    }

    public static final void setTeam(int i, int teamEntry) {
        cells[i * 3] = teamEntry;
        cells[i * 3 + 1] = teamInfo[teamEntry] & 0xff;
        cells[i * 3 + 2] = strength(teamEntry);
        labels[i] = readName(read16(teamEntry + 2));
    }

    // Mode 6: 8 teams, one round each; 8: 8 teams, two parts of 7 rounds; 7: 16 teams, three
    // group rounds, then quarter-finals, semi-finals, final. The user's team (grid[0]) and the
    // others of its category drawn at random.
    public static final void startTournament() {
        int user = grid[0][0];
        int n = screenId == 7 ? 16 : 8;
        int first = TEAM_BASE + (teamInfo[user + 1] & 0xff) * CATEGORY_TEAMS * TEAM_SIZE;
        int[] pool = new int[CATEGORY_TEAMS - 1];
        int k = 0;
        for (int i = 0; i < CATEGORY_TEAMS; i++) {
            if (first + i * TEAM_SIZE != user) {
                pool[k++] = first + i * TEAM_SIZE;
            }
        }
        for (int i = pool.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = pool[i];
            pool[i] = pool[j];
            pool[j] = t;
        }
        cells = new int[n * 3];
        labels = new String[n];
        setTeam(0, user);
        for (int i = 1; i < n; i++) {
            setTeam(i, pool[i - 1]);
        }
        values = new int[n << 3];
        listIndex = 0;
        listCount = screenId == 7 ? 6 : screenId == 8 ? 14 : 7;
        listDone = false;
        demoFlag = screenId == 7;
        flagF = true;
        rangeCount = 2;
        sortTable();
        saveTournament();
    }

    // this round's fixtures into pairs, the user's first and at home
    public static final void buildRound() {
        int n = cells.length / 3;
        byte[] p;
        if (knockout()) {
            int r = listIndex - 3;
            int block = 2 << r;
            p = new byte[8 >> r];
            for (int b = 0; b < 8 / block; b++) {
                p[b << 1] = (byte) teamAt(b * block, block >> 1, r);
                p[(b << 1) + 1] = (byte) teamAt(b * block + (block >> 1), block >> 1, r);
            }
        } else {
            int size = screenId == 7 ? 4 : n;
            int r = listIndex % (size - 1);
            p = new byte[n];
            int f = 0;
            for (int g = 0; g < n; g += size) {
                for (int i = 0; i < size >> 1; i++) {
                    int a = g + (i == 0 ? 0 : 1 + (i - 1 + r) % (size - 1));
                    int b = g + 1 + (size - 2 - i + r) % (size - 1);
                    boolean swap = (r + i & 1) != 0 ^ listIndex >= size - 1;
                    p[f++] = (byte) (swap ? b : a);
                    p[f++] = (byte) (swap ? a : b);
                }
            }
        }
        for (int i = 0; i < p.length; i += 2) {
            if (p[i] == 0 || p[i + 1] == 0) {
                byte other = (byte) (p[i] + p[i + 1]);
                p[i] = p[0];
                p[i + 1] = p[1];
                p[0] = 0;
                p[1] = other;
            }
        }
        pairs = p;
        selectedCount = p.length >> 1;
    }

    // Called once the user's match of this round is over (Match.goalCounts[0] the user's goals):
    // the other fixtures are played from the teams' strengths, tables and bracket move on and
    // the tournament is saved. A drawn knockout match goes to the shoot-out score, else to chance.
    public static final void roundPlayed() {
        for (int f = 0; f < selectedCount; f++) {
            int a = pairs[f << 1];
            int b = pairs[(f << 1) + 1];
            int ga;
            int gb;
            int tie;
            if (f == 0 && !listDone) {
                ga = Match.goalCounts[0];
                gb = Match.goalCounts[1];
                tie = (Match.goalCounts[2] & 255) + Match.goalCounts[4] - (Match.goalCounts[3] & 255) - Match.goalCounts[5];
            } else {
                ga = goals(a, b);
                gb = goals(b, a);
                tie = 0;
            }
            if (tie == 0) {
                tie = random.nextInt(cells[a * 3 + 2] + cells[b * 3 + 2] + 2) <= cells[a * 3 + 2] ? 1 : -1;
            }
            record(a, b, ga, gb, tie);
        }
        ++listIndex;
        squad = null;
        if (knockout()) {
            listDone |= values[0] < listIndex - 3;
        } else {
            sortTable();
            // out after the group stage unless first or second of group A
            if (screenId == 7 && listIndex == 3) {
                listDone = (sortedList[0] & 15) != 0 && (sortedList[1] & 15) != 0;
            }
        }
        flagF = listIndex < 7;
        saveTournament();
    }

    // goals of a against b: six chances, each scoring with a chance that grows with a's share of the strength
    public static final int goals(int a, int b) {
        int sa = cells[a * 3 + 2] + 1;
        int sb = cells[b * 3 + 2] + 1;
        int g = 0;
        for (int i = 0; i < 6; i++) {
            if (random.nextInt(100) < 60 * sa / (sa + sb)) {
                ++g;
            }
        }
        return g;
    }

    public static final void record(int a, int b, int ga, int gb, int tie) {
        if (knockout()) {
            values[(a << 1) + 1] = ga;
            values[(b << 1) + 1] = gb;
            ++values[ga > gb || ga == gb && tie > 0 ? a << 1 : b << 1];
            return;
        }
        for (int s = 0; s < 2; s++) {
            int v = (s == 0 ? a : b) << 3;
            int own = s == 0 ? ga : gb;
            int other = s == 0 ? gb : ga;
            ++values[v];
            values[v + 4] += own;
            values[v + 5] += other;
            values[v + 7] = own;
            if (own > other) {
                ++values[v + 1];
                values[v + 6] += 3;
            } else if (own == other) {
                ++values[v + 2];
                ++values[v + 6];
            } else {
                ++values[v + 3];
            }
        }
    }

    // true when team a stands above b: points, goal difference, goals scored, then draw order
    public static final boolean above(int a, int b) {
        int va = a << 3;
        int vb = b << 3;
        int d = values[va + 6] - values[vb + 6];
        if (d == 0) {
            d = values[va + 4] - values[va + 5] - values[vb + 4] + values[vb + 5];
        }
        if (d == 0) {
            d = values[va + 4] - values[vb + 4];
        }
        return d > 0 || d == 0 && a < b;
    }

    // sortedList in table order; in the group stage each group of four on its own
    public static final void sortTable() {
        int n = cells.length / 3;
        int size = screenId == 7 ? 4 : n;
        sortedList = new int[n];
        for (int i = 0; i < n; i++) {
            int j = i;
            while (j % size != 0 && above(i, sortedList[j - 1] & 15)) {
                sortedList[j] = sortedList[j - 1];
                --j;
            }
            sortedList[j] = (values[(i << 3) + 6] + 1) << 23 | cells[i * 3] << 4 | i;
        }
        pageLimit = n;
    }

    // The rest of a finished or lost tournament is played out; the winner's name goes to texts[298].
    public static final void finishTournament() {
        if (screenId == 7 && demoFlag) {
            stopTimers();
            demoFlag = false;
            listIndex = 3;
        }
        while (listIndex < listCount) {
            buildRound();
            roundPlayed();
        }
        int winner = knockout() ? teamAt(0, 8, 3) : sortedList[0] & 15;
        texts[298] = labels[winner];
        menuHeader = winner == 0 ? 234 : listDone ? 235 : 233;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("fkt" + screenId);
        } catch (Exception e) {
        }
    }

    // record store "fkt" + mode: the state after the last round
    public static final void saveTournament() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeByte(listIndex);
            out.writeBoolean(listDone);
            out.writeBoolean(demoFlag);
            out.writeShort(grid[0][2]);
            writeInts(out, cells);
            writeInts(out, values);
            writeInts(out, sortedList);
            byte[] b = bytes.toByteArray();
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("fkt" + screenId, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static final void writeInts(java.io.DataOutputStream out, int[] a) throws java.io.IOException {
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) {
            out.writeInt(a[i]);
        }
    }

    public static final int[] readInts(java.io.DataInputStream in) throws java.io.IOException {
        int[] a = new int[in.readShort()];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.readInt();
        }
        return a;
    }

    // the saved tournament of this mode back, with the user's team on side 0; false when none
    public static final boolean loadTournament() {
        int tactic;
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("fkt" + screenId, false);
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            listIndex = in.readByte();
            listDone = in.readBoolean();
            demoFlag = in.readBoolean();
            tactic = in.readShort();
            cells = readInts(in);
            values = readInts(in);
            sortedList = readInts(in);
        } catch (Exception e) {
            return false;
        }
        labels = new String[cells.length / 3];
        for (int i = 0; i < labels.length; i++) {
            setTeam(i, cells[i * 3]);
        }
        loadKit(0, cells[0]);
        grid[0][2] = tactic;
        midlet2 = loadImage(picks, grid[0][1], 21, 14, 12);
        listCount = screenId == 7 ? 6 : screenId == 8 ? 14 : 7;
        pageLimit = labels.length;
        rangeCount = 2;
        flagF = listIndex < 7;
        firstTeam = 0;
        squad = null;
        return true;
    }

    public static final boolean hasTournament() {
        try {
            javax.microedition.rms.RecordStore.openRecordStore("fkt" + screenId, false).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Items 80-84 and menus 19 (state 26), 20 (state 29) and 22 (state 35).
    public static final void initTeamMenus() {
        short[] items = {290, 31, 291, 37, 292, 37, 298, -1, 293, 4};
        for (int i = 0; i < 5; i++) {
            itemData[(80 + i) * 3] = items[i << 1];
            itemData[(80 + i) * 3 + 1] = -1;
            itemData[(80 + i) * 3 + 2] = (short) (items[(i << 1) + 1] < 0 ? 0x8000 : items[(i << 1) + 1] << 4);
        }
        menus[19] = new short[] {80, 81};
        menus[20] = new short[] {82};
        menus[22] = new short[] {83, 84};
    }

    // What the tournament states need when the canvas enters them (26, 27, 31-35) and the team
    // grid and kits (38, 39).
    public static final void enterTeamState(int state) {
        switch (state) {
            case 26:
                grid[0] = null;
                grid[1] = null;
                firstTeam = -1;
                blockIndex = -1;
                midlet2 = null;
                blockData = null;
                squad = null;
                boolean saved = hasTournament();
                ListScreen.setSlotFlag(80, !saved);
                ListScreen.setSlotField(81, saved ? 29 : 37);
                menuItems = menus[19];
                ListScreen.resetList(90);
                break;
            case 27:
                // from a table: the next round; with an empty history: the round just played
                if (elapsedTime != 0L) {
                    buildRound();
                }
                rangeStart = 0;
                rangeEnd = Math.min(10, selectedCount);
                break;
            case 31:
                if (previousState == 38) {
                    startTournament();
                } else {
                    loadTournament();
                }
                splashLeft = 30;
                if (splashImage == null) {
                    splashImage = blank(48, 55);
                }
                break;
            case 32:
            case 33:
            case 34:
                rangeStart = 0;
                timer2 = screenId == 8 ? 9 : 10;
                rangeEnd = timer2;
                break;
            case 35:
                finishTournament();
                menuItems = menus[22];
                ListScreen.resetList(90);
                break;
            case 38:
                enterTeamGrid();
                break;
            case 39:
                enterKits();
                break;
            default:
                break;
        }
    }

    // ---- match ----------------------------------------------------------------------------
    public static final void beginMatch() {
    }

    public static final void endMatch(boolean b) {
    }
}
