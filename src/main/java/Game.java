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
    public static int languageChosen;
    public static int[] settings = new int[16];
    public static int[] keyState = new int[5];

    // ---- frame and drawing ----------------------------------------------------------------
    public static Graphics graphics;
    public static int dirty;
    public static int slideStep;
    public static int slideTarget;
    public static int fadeSteps;
    public static int headerY;
    public static int raisedHeaderY;
    public static int rowColor;
    public static int[] fadeColors = {0, 51, 102};
    public static int[] barColors = {13369361, 15597568, 15658734, 15597568, 13369361};
    public static int loadingBarHeight = 7;
    public static Image introTop;
    public static Image introBottom;
    public static Image backdrop;
    public static Image splashImage;
    public static Image optionArt;
    public static Image selectArt;
    public static Image categoryArt;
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
    public static Sprite bigFont;
    public static byte[] bigFontTable = new byte[256];
    public static Sprite defaultFont;
    public static byte[] defaultFontTable = new byte[256];
    // the font setFont selected, and its character table (code -> glyph + 1)
    public static Sprite font;
    public static byte[] fontTable;

    // ---- resources ------------------------------------------------------------------------
    public static InputStream resourceStream;
    public static Image badgeStrip;
    public static byte[] segmentData;
    // bytes of resourceStream read or skipped so far
    public static int resourcePos;

    // ---- records --------------------------------------------------------------------------
    public static int[] records = new int[15];
    public static String[] timeRecordNames;
    public static String[] pointRecordNames;
    public static int highlightRow;
    public static int unlockedTracks;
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
    public static int creditCount;
    public static int menuHeader;

    // ---- teams and squads -----------------------------------------------------------------
    public static int teamCount;
    public static int[] teamTable;
    public static String[] labels;
    public static byte[] teamInfo;
    public static int[] cells;
    public static int[][] sideTeams = new int[2][];
    public static int homeTeam = -1;
    public static int awayTeam = -1;
    public static Image homeBadge;
    public static Image awayBadge;
    public static int pendingTeam = -1;
    public static int savedTeam = -1;
    public static short[] selectionTable;
    public static int gridColumns;
    public static int gridCount;
    public static int gridMask;
    public static int gridLeft;
    public static int gridRows;
    public static Player[] squad;
    // the players of buildSquad in the teams' order; side 1 starts at 16
    public static Player[] roster;
    // the user's players who miss the next round of a tournament, by their place in the team:
    // bits 0-15 sent off, bits 16-31 injured
    public static int absent;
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
    public static byte[] fixtures;
    public static int[] values;
    public static int rangeCount;
    public static int pageLimit;
    public static boolean groupStage;
    // the upload's record was accepted; in mode 8, the league is in its first part
    public static boolean screenFlag;
    // goals of the tournament's players: [team << 4 | player], player as in the team record
    public static int[] scorerGoals;
    public static java.util.Random random = new java.util.Random();

    // ---- timing ---------------------------------------------------------------------------
    public static int tick;
    public static int timer;
    // what the current screen keeps: a page's line count, a table's rows, a chosen slot, a kit
    // frame or a header text id
    public static int screenValue;
    public static int postMatchHeader;
    public static long elapsed;
    public static long duration;
    public static long startTime;
    public static int startTick;
    public static int splashLeft;

    // ---- state machine --------------------------------------------------------------------
    public static int loadStep;
    public static int gameMode = -1;
    public static int currentState;
    public static int nextState;
    public static int previousState;
    public static long history;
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
        currentState = 6;
        nextState = 6;
        loadSettings();
        texts = loadTexts((char) (49 + settings[9]), 340);
        // a new start builds its menus anew
        menus = null;
        initMenus();
        makeArt();
        initRecords();
        initTeams();
        initLeague();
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
        frameState(currentState);
        switchState();
        // Tracks that have been heard are unlocked in the jukebox (tab i is segment i + 2).
        int track = MusicMidlet.getCurrentTrack();
        if (track >= 2 && (unlockedTracks & 1 << track - 2) == 0) {
            unlockedTracks |= 1 << track - 2;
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
        if (currentState == 60) {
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
        if (keyCode == -7 || keyCode == -8) {
            return 0x40;
        }
        if (keyCode == 42) {
            return Match.KEY_STAR;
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
    /** Applies nextState: the generic resets, then the enter routine, until no enter moves on. */
    private static void switchState() {
        while (nextState != currentState) {
            previousState = currentState;
            currentState = nextState;
            phase = -1;
            cursor = 0;
            subState = 0;
            textHeight = 0;
            dirty = 0xff;
            enterState(currentState);
        }
    }

    // the menu each menu state without an enter routine opens, -1 for none
    private static final byte[] stateMenus = {
        -1, 1, -1, -1, 4, -1, -1, -1, -1, -1, 10, 11, 12, -1, 45, 15, 16, -1, -1, -1,
        -1, 21, -1, -1, 24, 25, -1, -1, -1, 20, 20, -1, -1, -1, -1, -1, 36, -1, -1, -1,
        -1, 41, -1, -1, -1, -1, 46, -1, -1, 41};

    public static final void enterState(int id) {
        if (id < stateMenus.length && stateMenus[id] >= 0) {
            menuItems = menus[stateMenus[id]];
            ListScreen.resetList(90);
            slideStep = 1;
        }
        switch (id) {
            case 24:
                // a new set-up starts without the last chosen team
                sideTeams[0] = null;
                break;
            case 25:
                // the saved-run question: its header and the text of item 26 (continue)
                menuHeader = 299;
                pendingText = texts[317];
                break;
            case 26:
            case 27:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 38:
            case 39:
                enterTeamState(id);
                break;
            case 0:
            case 63:
                GameScreens.setupLanguageList();
                break;
            case 2:
                timer = 0;
                startMillis = System.currentTimeMillis();
                elapsed = 0;
                break;
            case 3:
                history = 0L;
                MusicMidlet.play(7, true);
                break;
            case 4:
                gameMode = -1;
                // the next mode picks its team anew (modes 3 to 5 do not pass 24)
                sideTeams[0] = null;
                MusicMidlet.play(6, true);
                break;
            case 5:
                loadStep = 0;
                GameScreens.pushState(60);
                // the crowd in the stadium while the match loads
                Match.sound(8);
                break;
            case 6:
                GameScreens.loadDisclaimer();
                break;
            case 7:
                textHeight = textBlockHeight(texts[89]) + 10;
                break;
            case 21:
                // the quit question over the match, laid out as setupRetryQuestion lays out its own
                menuHeader = 260;
                pendingText = texts[12];
                textHeight = textBlockHeight(pendingText) + 10;
                ListScreen.resetList(-1);
                menuTop += textHeight + 8 >> 1;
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
                screenValue = pages[1];
                prepareText(0, pages[0], 81, 200, screenValue, true);
                break;
            case 19:
                ListScreen.updateRangeEnd(0);
                break;
            case 20:
            case 22:
                prepareText(0, id == 22 ? 133 : 131, 90, 180, 0, true);
                break;
            case 28:
                GameScreens.initFormationMenu();
                break;
            case 37:
                GameScreens.enterCategoryGrid();
                break;
            case 40:
                updateKitColors();
                GameScreens.enterPreMatch();
                break;
            case 47:
                GameScreens.setupSavedGameQuestion();
                break;
            case 43:
                sortScorers(lastTournament());
                break;
            case 50:
                timer = 27;
                break;
            case 53:
                // the squad screen keeps the squad as it is, swaps included
                rangeStart = 0;
                rangeEnd = 14;
                markColor = 14483473;
                markedSlot = -1;
                break;
            case 55:
                ListScreen.setItemDisabled(71, serverMessage == null);
                ListScreen.setItemDisabled(43, lastTournament() == null);
                GameScreens.setupRecordsMenu();
                break;
            case 57:
                GameScreens.enterResetNotice();
                break;
            case 58:
                GameScreens.setupResetQuestion();
                break;
            case 59:
                GameScreens.enterPauseMenu();
                break;
            case 60:
                GameScreens.enterMatch();
                break;
            case 61:
                GameScreens.enterMatchEnd();
                break;
            case 62:
                running = false;
                MusicMidlet.stopPlayer();
                midlet.notifyDestroyed();
                break;
            case 64:
                GameScreens.setupRetryQuestion();
                break;
            case 65:
                // as in 24: the team grid starts with the own team again
                sideTeams[0] = null;
                GameScreens.setupChallengeMenu();
                break;
            case 66:
                GameScreens.initPlayerChoice();
                break;
            case 67:
                GameScreens.enterStageResult();
                break;
            case 68:
                GameScreens.enterTrialResult();
                break;
            case 69:
                GameScreens.saveScores();
                break;
            case 70:
                GameScreens.setupChallengeEnd();
                break;
            case 71:
            case 72:
                GameScreens.setupRecordTable();
                break;
            default:
                break;
        }
    }

    public static final void frameState(int id) {
        switch (id) {
            case 0:
                GameScreens.drawLanguageList();
                // The language list leaves confirm to the canvas: the texts follow the choice.
                if (phase == 0) {
                    settings[9] = cursor;
                    texts = loadTexts((char) (49 + settings[9]), 340);
                    languageChosen = 1;
                    saveProgress(false);
                    GameScreens.changeState(1);
                }
                break;
            case 1:
                GameScreens.drawSoundQuestion();
                break;
            case 2:
                GameScreens.drawIntroFade();
                break;
            case 3:
                GameScreens.drawTitleOverlay();
                break;
            case 4:
                GameScreens.drawMainMenu();
                break;
            case 5:
                GameScreens.drawLoadingStep();
                break;
            case 6:
                GameScreens.drawDisclaimer();
                break;
            case 7:
                GameScreens.drawTrialNotice();
                break;
            case 9:
                GameScreens.drawModeSelect();
                // Confirm starts the shown mode: matches through the trial notice, challenges
                // through their menu, tournaments through the game set-up.
                if (phase == 0) {
                    gameMode = cursor + 1;
                    if (gameMode <= 2) {
                        GameScreens.changeState(7);
                    } else if (gameMode <= 5) {
                        GameScreens.changeState(65);
                    } else {
                        GameScreens.changeState(24);
                    }
                }
                break;
            case 10:
                GameScreens.drawKickOffSetup();
                break;
            case 11:
                GameScreens.drawExtrasMenu();
                break;
            case 12:
                GameScreens.drawMenuE();
                break;
            case 14:
                GameScreens.drawOptionsMenu();
                break;
            case 15:
                GameScreens.drawMenuI();
                break;
            case 16:
                GameScreens.drawHelpMenu();
                break;
            case 17:
            case 18:
                GameScreens.drawHelpPages();
                break;
            case 19:
                GameScreens.drawAbout();
                break;
            case 20:
            case 22:
                GameScreens.drawNotice();
                break;
            case 21:
                GameScreens.drawQuitQuestion();
                break;
            case 24:
                GameScreens.drawGameSetup();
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
                GameScreens.drawFixtures();
                break;
            case 28:
                GameScreens.drawFormationMenu();
                break;
            case 31:
                if (splashLeft > 0) {
                    --splashLeft;
                }
                GameScreens.drawSplashTimer();
                break;
            case 32:
                GameScreens.drawBracket();
                break;
            case 33:
                GameScreens.drawLeagueTable();
                break;
            case 34:
                GameScreens.drawGroupTables();
                break;
            case 35:
                GameScreens.drawTournamentOver();
                break;
            case 36:
                GameScreens.drawTeamMenu();
                break;
            case 37:
                GameScreens.drawCategoryGrid();
                break;
            case 38:
                GameScreens.drawTeamGrid();
                break;
            case 39:
                GameScreens.drawKits();
                break;
            case 40:
                GameScreens.drawPreMatchMenu();
                break;
            case 41:
                GameScreens.drawPostMatchMenu();
                break;
            case 42:
                GameScreens.drawMatchStats();
                break;
            case 43:
                GameScreens.drawTopScorers();
                break;
            case 45:
                GameScreens.drawServerMessage();
                break;
            case 46:
                GameScreens.drawMenuM();
                break;
            case 47:
                GameScreens.drawSavedGameQuestion();
                break;
            case 48:
                GameScreens.drawGoalList();
                break;
            case 49:
                GameScreens.drawFullTimeMenu();
                break;
            case 50:
                GameScreens.drawTimedMessage();
                break;
            case 53:
                GameScreens.drawSquad();
                break;
            case 54:
                uploadFrame();
                GameScreens.drawUpload();
                break;
            case 55:
                GameScreens.drawRecordsMenu();
                break;
            case 56:
                GameScreens.drawJukebox();
                break;
            case 57:
                GameScreens.drawTimedNotice();
                break;
            case 58:
                GameScreens.drawResetQuestion();
                break;
            case 59:
                GameScreens.drawPauseMenu();
                break;
            case 60:
                GameScreens.playMatch();
                break;
            case 61:
                GameScreens.drawMatchEnd();
                if (keyState[4] != 0 && Match.finished) {
                    leaveMatch();
                }
                break;
            case 63:
                GameScreens.drawLanguageOptions();
                break;
            case 64:
                GameScreens.drawRetryQuestion();
                break;
            case 65:
                GameScreens.drawChallengeMenu();
                break;
            case 66:
                GameScreens.drawPlayerChoice();
                break;
            case 67:
                GameScreens.drawStageResult();
                // confirm on the last stage's result ends the run
                if (phase == 0 && Match.stage >= Match.stageCount - 1) {
                    unlockTrial();
                    dropState(67);
                }
                break;
            case 68:
                GameScreens.drawTrialResult();
                if (phase == 0) {
                    dropState(68);
                }
                break;
            case 69:
                GameScreens.drawNewRecord();
                break;
            case 70:
                GameScreens.drawChallengeEnd();
                break;
            case 71:
            case 72:
                GameScreens.drawRecordTable();
                break;
            default:
                break;
        }
    }

    // ---- frame ----------------------------------------------------------------------------
    /** Turns this frame's select and back keys into phase 0 and 1. */
    public static final void beginFrame() {
        // an arrow, digit 2/4/6/8, fire or 5 may move a cursor, a page or a row that the screens
        // draw only when dirty
        if ((keyState[4] & 0xba1f) != 0) {
            dirty |= 2;
        }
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
    public static final void clearKeys() {
        keyState[4] = 0;
        pressed = 0;
    }

    // frame of the 55-pixel art strip, one step every 4 frames over 4 frames
    public static final int tickPhase() {
        return tick >> 2 & 3;
    }

    /** Countdown of the wait screens: the seconds left, in the current font, at y. */
    public static final void drawCountdown(int y, boolean b) {
        graphics.setColor(13421772);
        graphics.fillRect(100, y - 12, 40, 24);
        drawText(String.valueOf((splashLeft + 19) / 20), 120, y, 3);
    }

    /** The grey band behind a centred picture, 100 pixels high, anchored like an image. */
    public static final void drawBand(int x, int y, int anchor) {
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
        closeResource();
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
            y -= textBlockHeight(s) >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= textBlockHeight(s);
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
    public static final int textBlockHeight(String s) {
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
        int h = textBlockHeight(texts[textId]);
        for (int i = 1; i < lines; i++) {
            h += 8 + textBlockHeight(texts[textId + i]);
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
    public static final void scrollText(int slot) {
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
    public static final void setFont(Sprite f, byte[] table) {
        font = f;
        fontTable = table;
        lineHeight = f.getHeight(0, 0);
    }

    // Reads a character table (byte i = code of glyph i) into dst as code -> glyph + 1.
    public static final void loadCharTable(byte[] dst, int offset, int len) {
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
    // Opens a resource at position 0; resourceStream stays null when it is missing.
    public static final void loadResource(String name) {
        closeResource();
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
    public static final void readTeamTable(int offset, int len) {
        teamInfo = readBytes(offset, len);
    }

    // the names of "/p" into textData
    public static final void readNameTable(int offset, int len) {
        textData = readBytes(offset, len);
    }

    // Drops the music read buffer; the resource is closed by closeResource or the next
    // loadResource.
    public static final void releaseData() {
        segmentData = null;
    }

    // Closes the open resource.
    public static final void closeResource() {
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
                records[i + 1] = 8 + 148 * (i / 3);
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
        writeRecord(name, data, len);
        if (!name.equals("fkcp")) {
            uploadPending = true;
        }
    }

    // data[0..len) as the one record of the store, created or overwritten
    private static final void writeRecord(String name, byte[] data, int len) {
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
    // its attempt, drawKickOffSetup has just started the run over: its stage, position, points and
    // player come back here.
    public static final void initRecords() {
        if (timeRecordNames == null) {
            timeRecordNames = new String[] {"Alex", "Sam", "Robin", "Kim", "Jo"};
            pointRecordNames = new String[] {"Max", "Lee", "Chris", "Pat", "Dana"};
            byte[] run = readRecord("fkcp");
            resumeState = run != null && run.length == 9 ? 1 : 0;
        }
        if (resumeData != null && gameMode == 3) {
            Match.stage = resumeData[0];
            Match.position = resumeData[1];
            Match.totalPoints = (resumeData[2] & 0xff) << 8 | resumeData[3] & 0xff;
            Match.selectedSlot = resumeData[7];
            resumeData = null;
        }
    }

    // The "continue" item of state 25: takes the saved run. Its team category is preselected
    // in the category grid (enterCategoryGrid), its level is set again; false when nothing is saved.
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

    // drawTeamGrid, modes 3 and 4, right after the own team is picked (it passes 7; the team list
    // stays loaded, so side 1 is team 0 of it). A saved run goes on only in mode 3 and with the
    // team it was saved with (sideTeams[0][0]); otherwise a new run starts.
    public static final void checkSavedRun(int kind) {
        if (resumeData != null && (gameMode != 3 || sideTeams[0] == null
                || sideTeams[0][0] != ((resumeData[5] & 0xff) << 8 | (resumeData[6] & 0xff)))) {
            resumeData = null;
        }
    }

    // After a result is final (and after each resumeState write): once the run went past its
    // save (resumeState 0), the saved run is dropped.
    public static final void dropSavedRun() {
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

    // State 54, every frame before drawUpload. A new record starts the upload to the
    // server named by the MIDlet property Record-Server; splashLeft counts down while it waits.
    // The answer (or the end of the count, or a confirm) sets connected, screenFlag, serverMessage.
    public static final void uploadFrame() {
        if (uploadPending) {
            uploadPending = false;
            connected = false;
            screenFlag = false;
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
            final String form = "name=" + records[row] + "&team=" + records[row + 1] + "&score=" + records[row + 2] + "&mode=" + gameMode;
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
                screenFlag = uploadResult == 2;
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

    /** Keeps settings, the language flag, unlocked tracks and progress in the store "set". */
    public static final void saveProgress(boolean b) {
        byte[] data = new byte[19];
        for (int i = 0; i < 16; i++) {
            data[i] = (byte) settings[i];
        }
        data[16] = (byte) languageChosen;
        data[17] = (byte) unlockedTracks;
        data[18] = (byte) progress;
        writeRecord("set", data, 19);
    }

    /** The first finished run opens the time trial, its table and the fourth level (progress bit 1). */
    public static final void unlockTrial() {
        progress |= 1;
        ListScreen.setItemDisabled(74, false);
        ListScreen.setItemDisabled(78, false);
        ListScreen.setItemTarget(13, 4);
        saveProgress(false);
    }

    /** Clears the stored records and runs; the caller has cleared the unlocks. */
    public static final void resetProgress() {
        clearRecords();
        for (int i = 6; i <= 8; i++) {
            deleteRecord("fkt" + i);
        }
    }

    // ---- menus ----------------------------------------------------------------------------
    /**
     * One frame of list-menu input: up and down move the cursor over enabled rows in a window of
     * 12, left and right step an option item's value, back pops, and confirm follows the item's
     * target state when follow is set.
     */
    public static final void handleMenu(boolean follow) {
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
                gameMode = item == 37 ? 3 : 4;
                break;
            case 52:
                Match.startReplay();
                break;
            case 70:
                // leaving the options: the kept settings are confirmed for a moment
                GameScreens.changeState(-1);
                GameScreens.pushState(nextState);
                nextState = 50;
                return false;
            case 75:
                Match.retryStage();
                break;
            case 76:
                gameMode = 5;
                break;
            case 26:
            case 48:
                // the saved-run question: continue the stored run, or start a new one
                if (gameMode == 3) {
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
                // continue after a match: the next round of a tournament, else the main menu
                if (gameMode > 5) {
                    roundPlayed();
                    history = 0L;
                    nextState = 27;
                    return false;
                }
                history = 0L;
                GameScreens.pushState(4);
                GameScreens.changeState(-1);
                return false;
            case 45:
                // quit the match
                endMatch(true);
                history = 0L;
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
        if ((unlockedTracks & 1 << subState) != 0) {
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

    // item ids: {item, label text, value text base or -1, flags}; flags as in itemData
    private static final short[] ITEMS = {
        0, 39, -1, 20 << 4, 1, 27, -1, 0, 2, 40, -1, 3 << 4, 3, 48, -1, 3 << 4,
        4, 49, -1, 9 << 4, 5, 51, -1, 14 << 4, 6, 52, -1, 16 << 4, 7, 53, -1, 20 << 4,
        8, 54, -1, 11 << 4, 50, 64, -1, 55 << 4, 9, 55, -1, 56 << 4, 10, 56, -1, 20 << 4, 12, 57, -1, 62 << 4,
        11, 40, -1, 127 << 4, 30, 48, -1, 127 << 4, 29, 58, -1, 127 << 4,
        13, 16, 17, 1 | 3 << 4 | 1 << 11, 24, 59, 62, 1 | 2 << 4 | 2 << 11, 25, 60, 141, 1 | 4 << 4 | 3 << 11,
        27, 65, -1, 63 << 4, 28, 66, -1, 58 << 4,
        21, 67, -1, 18 << 4, 22, 68, -1, 17 << 4, 23, 69, -1, 19 << 4, 67, 74, -1, 22 << 4,
        18, 75, -1, 5 << 4, 65, 76, -1, 53 << 4, 31, 78, -1, 53 << 4, 32, 79, -1, 28 << 4,
        37, 81, -1, 37 << 4, 74, 82, -1, 37 << 4, 76, 83, -1, 37 << 4,
        61, 86, -1, 10 << 4, 36, 8, -1, 65 << 4, 77, 91, -1, 71 << 4, 78, 92, -1, 72 << 4,
        43, 93, -1, 43 << 4,
        40, 94, -1, 127 << 4, 52, 95, -1, 127 << 4, 41, 97, -1, 66 << 4, 42, 99, -1, 14 << 4,
        51, 260, -1, 21 << 4, 75, 100, -1, 127 << 4, 44, 100, -1, 64 << 4, 79, 101, -1, 127 << 4,
        45, 40, -1, 4 << 4, 46, 113, -1, 42 << 4, 47, 114, -1, 4 << 4,
        26, 117, -1, 10 << 4, 70, 58, -1, 0, 71, 10, -1, 45 << 4, 48, 118, -1, 24 << 4, 49, 40, -1, 127 << 4};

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
        menus[14] = new short[] {40, 52, 41, 31, 42, 51};
        menus[15] = new short[] {40, 42, 51};
        menus[17] = new short[] {40, 75, 79, 42, 51};
        menus[18] = new short[] {40, 44, 42, 51};
        menus[21] = new short[] {45, 30};
        menus[25] = new short[] {26, 48};
        menus[37] = new short[] {37, 74, 76};
        menus[38] = new short[] {61, 36, 77};
        menus[41] = new short[] {46, 47, 0};
        menus[44] = new short[] {77, 78, 43, 71, 29};
        menus[45] = new short[] {13, 24, 25, 27, 28, 70};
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
        creditCount = 5;
        creditNames = texts;
        creditLines = new String[14];
        for (int i = 0; i < 14; i++) {
            creditLines[i] = texts[140];
        }
        if ((progress & 1) == 0) {
            // the fourth level, the time trial and its table open with the first finished run
            ListScreen.setItemTarget(13, 3);
            ListScreen.setItemDisabled(74, true);
            ListScreen.setItemDisabled(78, true);
        } else {
            ListScreen.setItemTarget(13, 4);
        }
        initTeamMenus();
        ListScreen.setItemDisabled(0, url1 == null);
        ListScreen.setItemDisabled(7, !hasUrl2);
        radarLayout = new int[][] {
            {124, 0, -64, 0, -4, 0, -32, 0, -3}, {126, 61, -20, 4, 0, 30, -10, 3, 0}, {129, 38, 52, 2, 6, 19, 26, 2, 4},
            {134, -38, 52, -2, 6, -19, 26, -2, 4}, {138, -61, -20, -4, 0, -30, -10, -3, 0}};
        tierColors = new int[] {3381759, 13369344, 3394560, 16763904, 10066329};
    }

    // blank art of the sizes the screens draw, until the intro loads the menu pieces of "/j"
    private static void makeArt() {
        introTop = blank(162, 34);
        introBottom = introTop;
        optionArt = blank(71, 126);
        selectArt = blank(48, 220);
        categoryArt = blank(36, 240);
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
    /** Reads settings, the language flag, unlocked tracks and progress from the store "set". */
    private static void loadSettings() {
        settings = new int[16];
        settings[1] = 1;
        languageChosen = 0;
        unlockedTracks = 0;
        progress = 0;
        byte[] data = readRecord("set");
        if (data != null) {
            for (int i = 0; i < 16; i++) {
                settings[i] = data[i];
            }
            languageChosen = data[16];
            unlockedTracks = data[17] & 0xff;
            progress = data[18];
        }
    }

    // ---- teams and squads -----------------------------------------------------------------
    // Fills sideTeams[side] and the side's names from the team of the current category at `team`.
    public static final Image loadBadge(int side, int team) {
        loadKit(side, teamTable[team * 5]);
        return loadImage(badgeStrip, sideTeams[side][1], 21, 14, 12);
    }

    // sideTeams[side] = {team entry, badge frame, tactic bits, packed stats}; row 0 of the formation
    // screen (bit 12) holds the team's own variant in bits 8-11 and its option in bits 6-7.
    public static final void loadKit(int side, int teamEntry) {
        int tactic = teamInfo[teamEntry + 21] & 0xff;
        sideTeams[side] = new int[] {teamEntry, teamInfo[teamEntry] & 0xff, 0x1000 | (tactic >> 2) << 8 | (tactic & 3) << 6, read16(teamEntry + 18) << 8 | teamInfo[teamEntry + 20] & 0xff};
        menuLabels[side << 1] = readName(read16(teamEntry + 2));
        menuLabels[(side << 1) + 1] = readName(read16(teamEntry + 4));
    }

    // 16 players per chosen side from the team data; side 1 starts at 16
    public static final void buildSquad() {
        squad = new Player[32];
        for (int side = 0; side < 2; side++) {
            if (sideTeams[side] == null) {
                continue;
            }
            int t = sideTeams[side][0];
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
                if (side == 0 && gameMode > 5 && (absent >> i & 0x10001) != 0) {
                    // suspended (0x04) or hurt (0x02, marked as 0x01 is) in the last round; only
                    // this round's own 0x10 and 0x01 bar him from the next
                    p.inactive = true;
                    p.statusFlags = (byte) ((absent >> i & 1) != 0 ? 4 : 2);
                }
                squad[(side << 4) + i] = p;
            }
        }
        roster = new Player[32];
        System.arraycopy(squad, 0, roster, 0, 32);
        formation = buildFormation(0);
        opponentFormation = sideTeams[1] != null ? buildFormation(1) : formation;
    }

    public static final void loadSquad(boolean b) {
        // the engine plays the squad the screens built; slotList holds the same players
        if (squad == null) {
            buildSquad();
        }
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
        int packed = sideTeams[side][2];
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
        badgeStrip = loadSegment(0, 4074);
        closeResource();
        loadResource("/o");
        readTeamTable(0, 23010);
        releaseData();
        loadResource("/p");
        readNameTable(0, 27514);
        releaseData();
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

    // Team grid (38): the category picked in the category grid, two labels per team (name, short
    // name); the trial build keeps category 0.
    public static final void enterTeamGrid() {
        // the squad follows the team picked here (modes 2 and 5 go on past the kits)
        squad = null;
        int cat = demo ? 0 : selectionTable[screenValue << 1];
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
        screenValue = 0;
        updateKitColors();
    }

    // kitColors from the teams' data and the chosen kits; call again once the kits are chosen
    public static final void updateKitColors() {
        for (int side = 0; side < 2; side++) {
            if (sideTeams[side] != null) {
                int pos = sideTeams[side][0] + 6 + 6 * (side == 0 ? homeKit : awayKit);
                kitColors[side << 1] = (read16(pos) << 8) | teamInfo[pos + 2] & 0xff;
                kitColors[(side << 1) + 1] = (read16(pos + 3) << 8) | teamInfo[pos + 5] & 0xff;
            }
        }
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
    // in the knockout the 8 qualifiers in bracket order; in Top scorers (43) the scorers (sortScorers).
    // the tournament in progress stays; a new one is set up by startTournament
    public static final void initLeague() {
        if (random == null) {
            random = new java.util.Random();
        }
    }

    public static final void initCup() {
        initTeamMenus();
    }

    // rows of the table from rangeStart; groups are numbered from 1 in each group
    public static final void drawStandings(int rows, int y) {
        for (int i = rangeStart; i < rangeStart + rows && i < pageLimit; i++) {
            int t = sortedList[i] & 15;
            int v = t << 3;
            int rowY = y;
            y = ListScreen.drawLabeledRow(y, (gameMode == 7 ? i & 3 : i) + 1, cells[t * 3 + 1], labels[t], String.valueOf(values[v + 6]),
                    t == 0 ? 12312029 : 13421772, t == 0 ? 6723993 : 7829367);
            drawText(values[v] + "  " + values[v + 1] + " " + values[v + 2] + " " + values[v + 3] + "  " + values[v + 4] + ":" + values[v + 5], 176, rowY + 11, 10);
        }
    }

    // One half of the bracket from (x, y): each level 14 pixels outwards, the first qualifiers'
    // badges at the ends; a line is light once the team at that point is known.
    public static final void drawBracketHalf(int x, int y, int depth, int index, int rounds, boolean mirrored) {
        int leaves = 1 << rounds - depth;
        int first = ((mirrored ? 1 : 0) << rounds) + index * leaves;
        int team = teamAt(first, leaves, rounds - depth);
        if (depth == rounds) {
            ListScreen.drawBadge(mirrored ? x : x - 21, y - 7, cells[(sortedList[first] & 15) * 3 + 1], team == 0 ? 13369361 : 0);
            return;
        }
        int x2 = mirrored ? x + 14 : x - 14;
        int dy = 60 >> depth;
        graphics.setColor(team >= 0 ? 15658734 : 6710886);
        graphics.fillRect(Math.min(x, x2), y, 14, 1);
        graphics.setColor(6710886);
        graphics.fillRect(x2, y - dy, 1, dy << 1);
        drawBracketHalf(x2, y - dy, depth + 1, index << 1, rounds, mirrored);
        drawBracketHalf(x2, y + dy, depth + 1, (index << 1) + 1, rounds, mirrored);
    }

    // the group stage is over: the first two of each group into the bracket A1-B2, C1-D2, B1-A2, D1-C2
    public static final void seedBracket() {
        int[] order = {0, 5, 8, 13, 4, 1, 12, 9};
        int[] leaves = new int[8];
        for (int i = 0; i < 8; i++) {
            leaves[i] = sortedList[order[i]] & 0xfffff;
        }
        sortedList = leaves;
        values = new int[cells.length / 3 << 1];
    }

    // knockout (true) or group stage (false); the bracket has 2 levels a side
    public static final void setKnockout(boolean b) {
        groupStage = !b;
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
        return gameMode == 7 && !groupStage;
    }

    public static final void setTeam(int i, int teamEntry) {
        cells[i * 3] = teamEntry;
        cells[i * 3 + 1] = teamInfo[teamEntry] & 0xff;
        cells[i * 3 + 2] = strength(teamEntry);
        labels[i] = readName(read16(teamEntry + 2));
    }

    // Mode 6: 8 teams, one round each; 8: 8 teams, two parts of 7 rounds; 7: 16 teams, three
    // group rounds, then quarter-finals, semi-finals, final. The user's team (sideTeams[0]) and the
    // others of its category drawn at random.
    public static final void startTournament() {
        int user = sideTeams[0][0];
        int n = gameMode == 7 ? 16 : 8;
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
        scorerGoals = new int[n << 4];
        listIndex = 0;
        listCount = gameMode == 7 ? 6 : gameMode == 8 ? 14 : 7;
        listDone = false;
        groupStage = gameMode == 7;
        screenFlag = true;
        rangeCount = 2;
        absent = 0;
        sortTable();
        saveTournament();
    }

    // this round's fixtures as (home, away) pairs, the user's first and at home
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
            int size = gameMode == 7 ? 4 : n;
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
        fixtures = p;
        selectedCount = p.length >> 1;
    }

    // Called once the user's match of this round is over (Match.goalCounts[0] the user's goals):
    // the other fixtures are played from the teams' strengths, tables and bracket move on and
    // the tournament is saved. A drawn knockout match goes to the shoot-out score, else to chance.
    public static final void roundPlayed() {
        for (int f = 0; f < selectedCount; f++) {
            int a = fixtures[f << 1];
            int b = fixtures[(f << 1) + 1];
            int ga;
            int gb;
            int tie;
            if (f == 0 && !listDone) {
                ga = Match.goalCounts[0];
                gb = Match.goalCounts[1];
                tie = (Match.goalCounts[2] & 255) + Match.goalCounts[4] - (Match.goalCounts[3] & 255) - Match.goalCounts[5];
                // the match's scorers (null after the last) by their place in the team (roster);
                // own goals count for no one
                for (int i = 0; i < Match.scorers.length && Match.scorers[i] != null; i++) {
                    Player p = Match.scorers[i];
                    for (int k = 0; p.team == Match.goalTimes[(i << 1) + 1] && k < 32; k++) {
                        if (roster[k] == p) {
                            ++scorerGoals[(p.team == 0 ? a : b) << 4 | k & 15];
                        }
                    }
                }
            } else {
                ga = goals(a, b);
                gb = goals(b, a);
                tie = 0;
                // each goal to an outfield player of the starting eleven
                for (int i = 0; i < ga + gb; i++) {
                    ++scorerGoals[(i < ga ? a : b) << 4 | 1 + random.nextInt(10)];
                }
            }
            if (tie == 0) {
                tie = random.nextInt(cells[a * 3 + 2] + cells[b * 3 + 2] + 2) <= cells[a * 3 + 2] ? 1 : -1;
            }
            record(a, b, ga, gb, tie);
        }
        ++listIndex;
        absent = 0;
        for (int i = 0; i < 16 && roster != null; i++) {
            int s = roster[i].statusFlags;
            absent |= ((s & 0x10) != 0 ? 1 : 0) << i | (s & 1) << 16 + i;
        }
        squad = null;
        if (knockout()) {
            listDone |= values[0] < listIndex - 3;
        } else {
            sortTable();
            // out after the group stage unless first or second of group A
            if (gameMode == 7 && listIndex == 3) {
                listDone = (sortedList[0] & 15) != 0 && (sortedList[1] & 15) != 0;
            }
        }
        screenFlag = listIndex < 7;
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
        int size = gameMode == 7 ? 4 : n;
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
        if (gameMode == 7 && groupStage) {
            seedBracket();
            groupStage = false;
            listIndex = 3;
        }
        while (listIndex < listCount) {
            buildRound();
            roundPlayed();
        }
        int winner = knockout() ? teamAt(0, 8, 3) : sortedList[0] & 15;
        texts[298] = labels[winner];
        menuHeader = winner == 0 ? 234 : listDone ? 235 : 233;
        deleteRecord("fkt" + gameMode);
    }

    // record store "fkt" + mode: the state after the last round
    public static final void saveTournament() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
            out.writeByte(listIndex);
            out.writeBoolean(listDone);
            out.writeBoolean(groupStage);
            out.writeShort(sideTeams[0][2]);
            writeInts(out, cells);
            writeInts(out, values);
            writeInts(out, sortedList);
            writeInts(out, scorerGoals);
            out.writeInt(absent);
            byte[] b = bytes.toByteArray();
            writeRecord("fkt" + gameMode, b, b.length);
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
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("fkt" + gameMode, false);
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            listIndex = in.readByte();
            listDone = in.readBoolean();
            groupStage = in.readBoolean();
            tactic = in.readShort();
            cells = readInts(in);
            values = readInts(in);
            sortedList = readInts(in);
            scorerGoals = readInts(in);
            absent = in.readInt();
        } catch (Exception e) {
            return false;
        }
        labels = new String[cells.length / 3];
        for (int i = 0; i < labels.length; i++) {
            setTeam(i, cells[i * 3]);
        }
        loadKit(0, cells[0]);
        sideTeams[0][2] = tactic;
        homeBadge = loadImage(badgeStrip, sideTeams[0][1], 21, 14, 12);
        listCount = gameMode == 7 ? 6 : gameMode == 8 ? 14 : 7;
        pageLimit = labels.length;
        rangeCount = 2;
        screenFlag = listIndex < 7;
        homeTeam = 0;
        squad = null;
        return true;
    }

    // the record of the tournament saved last of modes 6 to 8, or null when none is saved
    public static final byte[] lastTournament() {
        byte[] last = null;
        long newest = Long.MIN_VALUE;
        for (int m = 6; m <= 8; m++) {
            try {
                javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("fkt" + m, false);
                long time = rs.getLastModified();
                byte[] data = rs.getRecord(1);
                rs.closeRecordStore();
                if (time >= newest) {
                    newest = time;
                    last = data;
                }
            } catch (Exception e) {
            }
        }
        return last;
    }

    // Top scorers (43): sortedList as goals << 23 | team entry << 4 | player, most goals first,
    // from a saved tournament (cells, then values, table and scorerGoals as saveTournament writes them)
    public static final void sortScorers(byte[] record) {
        sortedList = new int[0];
        try {
            java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
            in.skipBytes(5);
            int[] teams = readInts(in);
            readInts(in);
            readInts(in);
            int[] goals = readInts(in);
            sortedList = new int[goals.length];
            for (int i = 0; i < goals.length; i++) {
                int entry = goals[i] << 23 | teams[(i >> 4) * 3] << 4 | i & 15;
                int j = i;
                for (; j > 0 && sortedList[j - 1] < entry; j--) {
                    sortedList[j] = sortedList[j - 1];
                }
                sortedList[j] = entry;
            }
        } catch (Exception e) {
        }
    }

    public static final boolean hasTournament() {
        try {
            javax.microedition.rms.RecordStore.openRecordStore("fkt" + gameMode, false).closeRecordStore();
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
                sideTeams[0] = null;
                sideTeams[1] = null;
                homeTeam = -1;
                awayTeam = -1;
                homeBadge = null;
                awayBadge = null;
                squad = null;
                boolean saved = hasTournament();
                ListScreen.setItemDisabled(80, !saved);
                ListScreen.setItemTarget(81, saved ? 29 : 37);
                menuItems = menus[19];
                ListScreen.resetList(90);
                break;
            case 27:
                // from a table: the next round; with an empty history: the round just played
                if (history != 0L) {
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
                screenValue = gameMode == 8 ? 9 : 10;
                rangeEnd = screenValue;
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
        dropSavedRun();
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
        history = 0L;
        GameScreens.pushState(4);
        if (gameMode == 3) {
            // back from the stage result plays the next stage; after the last one the run is over
            GameScreens.pushState(65);
            if (Match.stage < Match.stageCount - 1) {
                GameScreens.pushState(60);
            }
            nextState = 67;
        } else if (gameMode == 4) {
            GameScreens.pushState(65);
            nextState = 68;
        } else {
            endMatch(true);
            postMatchHeader = 224;
            nextState = gameMode > 5 ? 41 : 49;
        }
    }

    // A final result moves on with its own id in the history (changeState): drop the newest
    // entry id, so that back from the record table leads to the challenge menu, not to the
    // result again.
    public static final void dropState(int id) {
        long rest = history;
        long top = 0L;
        int shift = 0;
        while (rest != 0L && (rest & 0x7fL) != id) {
            top |= (rest & 0x7fL) << shift;
            shift += 7;
            rest >>>= 7;
        }
        history = (rest >>> 7) << shift | top;
    }
}
