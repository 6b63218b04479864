/*
 * Runs one frame of a J2ME football game on each paint call. It latches input, applies any pending
 * screen change, then runs and draws whichever screen is current, from the splash and menus
 * through competition tables to the live match. Screens share state only through static fields,
 * chiefly screen, prevScreen and nextScreen: any code may set nextScreen, and a later frame
 * performs the switch, where the screen being left releases its resources and the screen being
 * entered builds its own. The match screen advances ball physics, player contacts, a 32-column
 * tactical grid, interception forecasts, support runs and a phase machine for restarts and
 * shoot-outs, then moves the camera and draws the projected pitch, depth-sorted sprites and HUD.
 * Each frame ends by queuing this Runnable with callSerially, so the next frame follows.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Flag thumbnails, one 11x7 image per listed team, cut from a flag sheet when screen 30 opens.
     * A selection on screen 30 copies entries into homeFlag and awayFlag. The array is dropped
     * when screen 30 is left for any screen other than 17.
     */
    private static Image[] images;
    /**
     * Team name strings indexed by bracket slot. They are sized to teamCount when a competition is
     * drawn or restored from a save, and the fixture list on screen 27 reads them by the team
     * numbers held in pairings.
     */
    private static String[] labels;
    private static String[] teamNames;
    /**
     * Per-team RGB byte triples. When the home side is picked on screen 30, its three bytes are
     * packed into homeColor as 0xRRGGBB, with each byte masked to 0-255 first.
     */
    private static byte[][] teamColors;
    /**
     * Two ints per listed team. The even entry is the team's row in the flag sheet, multiplied by
     * 7 (the flag height) when the thumbnails are cut, and is also copied into teamData[1] for the
     * draw. The odd entry is the id stored in homeTeamId or awayTeamId.
     */
    private static int[] teamTable;
    private static byte[] dataBytes;
    /**
     * Ball position in pitch units. The playing area spans x within ±13404 and y within ±8704, and
     * the ball rests on the ground at z 36.
     */
    public static int ballX;
    public static int ballY;
    public static int ballZ;
    /**
     * Tactical-grid cell holding the ball. Every 16 frames, if the ball has moved to another cell,
     * 32 of weight is taken from the old cell and added to the new one.
     */
    private static int ballCell;
    /**
     * Candidate next ball position. Free flight builds it from position plus velocity, collisions
     * then correct it, and only after that is it copied into ballX/Y/Z. The interception forecast
     * reads these same fields after each predictBall call.
     */
    public static int nextBallX;
    public static int nextBallY;
    public static int nextBallZ;
    private static int[] pathBuffer;
    /**
     * Ball velocity in pitch units per frame. Gravity takes 8 from ballVelZ on each airborne
     * frame, and drag or friction reduce the speed a little more each frame.
     */
    public static int ballVelX;
    public static int ballVelY;
    public static int ballVelZ;
    /**
     * While this is non-null, carryBall places the ball and the free-flight simulation is skipped.
     * A free ball is also the only case that gets a ground shadow and its own draw-list entry.
     */
    public static Sprite ballHolder;
    /**
     * Boundary bits for the current frame: 2 when the ball is past y = +8704, 1 when it is past
     * -8704, plus whatever checkEndLine returns for the two x ends. Phase 13 ORs these bits into
     * eventFlags to decide a shoot-out kick.
     */
    private static int ballOutFlags;
    private static boolean collided;
    private static Image[] cellImages;
    /**
     * Table parsed at load step 9 and indexed [slot][row][column][pair]. Each cell holds two
     * bytes; slots are only filled when the resource chunk lists them.
     */
    public static byte[][][][] cellData;
    private static int animTickA;
    private static int animTickB;
    /**
     * Goals are kept in [0] and [1]. During a shoot-out, [2] and [3] hold each side's penalty
     * count in the low byte, plus two result bits per kick at bit 8 + 2 * round (1 scored, 2
     * missed); bits 18-19 are reused for each sudden-death pair. [4] and [5] start at 5 as kicks
     * remaining, reach 0 after five rounds, and then count sudden-death goals.
     */
    private static int[] scores = new int[6];
    /**
     * Rows chosen by difficulty for teamZones. Team 0 always gets the middle row; team 1 gets the
     * row for the chosen difficulty.
     */
    private static final int[][] zoneOffsets = {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}};
    /**
     * One global mode per difficulty. activeMode points at the row for the chosen difficulty, and
     * its single entry is applied when open play starts.
     */
    private static final int[][] formationModes = {{138}, {122}, {111}};
    /**
     * Two camera stops for set-piece cut-scenes. [0] is the first view shown; [1] is the view the
     * camera moves back to once any key is pressed.
     */
    private static int[][] cameraWaypoints = new int[2][2];
    /**
     * Threshold for the camera lock. An outfield player whose velocity along its facing is below
     * speed times this value is treated as turning, and the camera locks while that holds.
     */
    private static final int facingCos = Sprite.cos(12);
    /**
     * Candidate run targets as (column, row) pairs, read from the end, so the last pair (3, -4) is
     * tried first. The column step is multiplied by the team's attacking direction and the row
     * step by the runner's side (+1 or -1).
     */
    private static final int[] runOffsets = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    /**
     * Shorter pairs used instead of runOffsets when the leader is within three columns of the
     * offside column, or when the runner has typeFlags bit 0x10. These pairs are applied from the
     * offside column in the leader's row, not from the leader's own cell.
     */
    private static final int[] altRunOffsets = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] stepPattern = {2, 1, 0, 1, -2, 1};
    public static final int[] offsideLines = new int[4];
    /**
     * For each team, the grid column that the support-run search treats as the offside limit. A
     * run target may not sit on that column or beyond it.
     */
    public static final int[] lineColumns = new int[2];
    public static boolean paused;
    /**
     * Forces HUD repaints on the coming match frames. It is cleared once the player name in the
     * footer has been repainted.
     */
    private static boolean hudRedraw = true;
    private static boolean clockRunning;
    /**
     * Frames of match clock elapsed. It advances only while clockRunning is set and the game is
     * not paused.
     */
    private static int elapsed;
    /**
     * Length of the current period in frames. Load step 17 sets it to minutes * 540 and sets
     * timeScale to 90 / minutes, and the clock shows elapsed * timeScale / 18 seconds. With
     * 5-minute halves, the 2700 frames of a half show 45:00.
     */
    private static int periodLength;
    private static int timeScale;
    /**
     * Periods 0 and 1 run the clock from 0:00 to 90:00 and periods 2 and 3 are the two added
     * 15-minute periods. Period 4 is the five-kick shoot-out and period 5 is sudden death.
     */
    public static int period;
    /**
     * When true, world x is negated for the view: the camera uses -cameraTargetX, and project()
     * receives the flag for moving objects.
     */
    public static boolean mirrored;
    private static String goalText;
    /**
     * Match result bits: bit 0 is set when team 1 wins, bit 1 marks a draw, bit 2 is set once the
     * goal message is cleared, and bit 3 forces full HUD repaints. Load step 17 starts the value
     * at 10, which is draw plus repaint.
     */
    private static int matchFlags;
    /**
     * Output of project(): the screen position of the last projected point. Code reads it straight
     * after each call, and the camera code also writes a side offset into it before moveCamera.
     */
    public static int screenX;
    public static int screenY;
    private static int[] hudLayout;
    /**
     * Current camera focus in pitch units, updated by moveCamera. Cut-scenes wait until it is
     * within 108 of cameraTarget on both axes.
     */
    private static int cameraTargetX;
    private static int cameraTargetY;
    private static int offsetX;
    private static int offsetY;
    /**
     * Screen position of the pitch origin. It is recomputed from the camera focus on every
     * unpaused match frame, and pitch lines and spots are drawn as offsets from it.
     */
    private static int pitchCenterX;
    private static int pitchCenterY;
    /**
     * Holds the camera still while the followed player turns. It is released when the player's
     * projected position leaves the 45-85 screen box, or when the player is more than 512 units
     * from lastFocus.
     */
    private static boolean cameraLocked;
    private static int lastFocusX;
    private static int lastFocusY;
    /**
     * Sprite the camera tracks ahead of every other target. It is cleared when a kickoff is set
     * up.
     */
    private static Sprite cameraFollow;
    /**
     * Fixed camera goal {x, y} used by cut-scenes and set pieces. When null, the camera follows
     * play.
     */
    private static int[] cameraTarget;
    private static int followZoom;
    private static int targetZoom;
    private static int cameraSide;
    /**
     * Bit 2 asks for a kickoff swap at the next phase 0, where XOR with 3 flips bit 0 (the kicking
     * team) and clears bit 2. Starting from 0, |= 2 gives 2 and ^= 3 gives 1, so team 1 kicks off;
     * the following swap gives 3, then 0.
     */
    private static int kickoffFlags;
    public static int bonusPoints;
    public static int possessionTeam;
    private static int defendingTeam;
    /**
     * All 22 match sprites. Each sprite's team field gives its side, and player indexes are used
     * as bits in int masks during ranking and interception.
     */
    public static Sprite[] players;
    public static Sprite ballOwner;
    public static Sprite lastTouched;
    public static Sprite userPlayer;
    /**
     * Reset to 0 whenever the kickoff phase (0) is left.
     */
    public static int restartState;
    public static int difficulty;
    /**
     * Per-team parameter rows from difficultyParams. Team 0 always uses row 1; team 1 uses the row
     * for the chosen difficulty.
     */
    public static int[][] teamParams = new int[2][];
    public static int[] activeMode;
    private static int[][] teamZones = new int[2][];
    private static int wallSize;
    private static int penaltyRound;
    public static short[][] tileData;
    public static Image[][] imageSheets;
    /**
     * Draw queue of 27 entries, each {kind, world x, world y, world z, screen x, screen y,
     * anchor}. Kinds 0-3 are the near goal, far goal, corner flag and ball; a player is queued as
     * 0x20 | index.
     */
    private static int[][] drawList;
    private static int drawCount;
    /**
     * Whether the user's player and the pass receiver get on-screen markers. Each phase setup
     * decides both flags.
     */
    public static boolean markUser;
    public static boolean markReceiver;
    private static Image powerBarFrame;
    private static Image powerBarFill;
    private static Image cornerFlagImage;
    private static Image goalNearA;
    private static Image goalNearB;
    private static Image goalFarA;
    private static Image goalFarB;
    private static Image fieldImage;
    private static Image penaltyMarks;
    private static Image penaltyBoard;
    private static Image suddenDeathBoard;
    public static Image arrowDown;
    private static Image arrowUp;
    private static Image menuIconA;
    private static Image menuIconB;
    private static int animStep;
    /**
     * HUD regions are repainted only when their flag is set, each on its own rectangle of the
     * header or footer.
     */
    private static boolean clockDirty;
    private static boolean scoreDirty;
    private static boolean nameDirty;
    public static boolean powerDirty;
    private static boolean periodDirty;
    private static boolean indicatorDirty;
    private static boolean overtimeShown;
    /**
     * Per team: [0..2] the forecast meeting point, [3] the ticks until it is reached, [4] the
     * distance of the chosen player from it, and [5] set to 1 when this team is judged to reach
     * the ball first.
     */
    public static int[][] interceptInfo;
    public static Sprite[] interceptors;
    /**
     * Per team, player indexes ranked by the grid value of the cell each player stands on,
     * refreshed every 16 frames. Team 0 is ranked highest first and team 1 lowest first.
     */
    public static byte[][] teamOrder;
    /**
     * Tactical grid of 512 cells, 32 columns by 16 rows, with cell = row << 5 | column. Team 0
     * players add positive weight and team 1 players negative weight, so the sign shows which side
     * dominates a cell.
     */
    public static short[] cellValue;
    /**
     * Number of players standing in each grid cell. A cell of -1 (off the grid) is never counted.
     */
    public static byte[] cellOccupancy;
    /**
     * Output of computeCellCenter, read right after the call.
     */
    public static int cellCenterX;
    public static int cellCenterY;
    private static boolean wallPlaced;
    /**
     * Receiver chosen for the user's team. It is chosen again when passRetarget runs out or when
     * the path check toward it fails.
     */
    public static Sprite passTarget;
    public static Sprite aiPassTarget;
    /**
     * Frames left before the pass receiver is recomputed. Each new choice resets it to 18.
     */
    private static int passRetarget;
    /**
     * The two teammates sent on runs for runLeader. runCells holds the grid cell each is sent to,
     * and a runner left with no cell is cleared to null.
     */
    public static Sprite[] supportRunners;
    public static Sprite runLeader;
    public static int[] runCells;
    public static Sprite[] spareRunners;
    /**
     * Per team, the x positions of its three shape lines, rebuilt from the ball on each frame of
     * play.
     */
    public static int[][] defenceLines;
    public static int previousPhase;
    /**
     * Match phase machine. Any code may set nextPhase; the change and its one-time setup run at
     * the start of the next simulated frame, and previousPhase records the phase that was left.
     */
    public static int phase;
    private static int nextPhase;
    /**
     * Countdown used by timed phases. Sounds, messages and results fire when it reaches particular
     * values.
     */
    private static int phaseTimer;
    /**
     * Step of the set-piece cut-scene. Steps 0-2 run camera moves, step 3 waits for the kick, and
     * later steps hand over to play.
     */
    public static int cutsceneStep;
    private static int foulX;
    private static int foulY;
    /**
     * Why play stopped: 0x4 team 1 scored, 0x8 team 0 scored, 0x3 side-boundary exits, 0x10 and
     * 0x20 end-line exits, 0x40 which y half, 0x100 a foul, and 0x200 and 0x400 other restarts.
     * The phase 2 handler checks these in a fixed priority order.
     */
    public static int eventFlags;
    /**
     * First player with markFlags bit 2 to touch the ball. When the 0x100 restart is handled, its
     * team goes to setPossession, its markFlags is cleared and this field is reset.
     */
    private static Sprite foulingPlayer;
    private static Sprite outPlayer;
    /**
     * Style tables of 256 entries each, passed to setFont together with a font.
     */
    private static byte[] fontStyleNormal = new byte[256];
    private static byte[] fontStyleMenu = new byte[256];
    private static byte[] fontStyleTitle = new byte[256];
    private static final int[] levelOptions;
    private static final int[] creditRoles;
    private static int[][] menuScripts;
    public static final int[][] optionTable;
    private static final int[] splashColor;
    private static final int[] aboutEntries;
    private static final int aboutCount;
    private static final String[] languageNames;
    /**
     * Key state bitmasks. In this code, bits 0x10 and 0x20 step menus back and forth, 0x4 and 0x8
     * step options sideways, 0x40 triggers the cheat when enabled, and 0x100 pauses a match.
     */
    public static int rawKeys;
    public static int repeatKeys;
    private static int pressedKeys;
    public static int keys;
    public static int lastRawKeys;
    public static int pointerX;
    public static int pointerY;
    public static int pointerState;
    /**
     * Checked while the splash is showing; a value of 35 enables cheats.
     */
    private static int cheatCode;
    private static MIDlet midlet;
    public static Graphics graphics;
    /**
     * Counts paint calls. Masks of this counter schedule work every 8, 16 or 32 frames.
     */
    public static int frameCount;
    private static int frameDelay;
    private static long lastFrameTime;
    private static String[] text;
    private static String[] messages;
    private static String[] creditNames;
    private static String[] aboutTexts;
    private static boolean cheatsEnabled;
    private static Image splashLogo;
    private static Image splashFull;
    private static Image titleImage;
    private static Image pitchTile;
    private static Image kitPreview;
    private static Image titleBackground;
    private static Image resultImage;
    private static Image[] cupImages;
    private static Image trophyImage;
    public static int clipTop;
    public static int clipBottom;
    private static BitmapFont mainFont;
    private static BitmapFont menuFont;
    private static BitmapFont titleFont;
    /**
     * Vertical distance between menu rows; the list code adds one more pixel at each step.
     */
    private static int rowStep;
    /**
     * Shared scratch buffer filled by readChunk and consumed by loadImage, unpackResource and the
     * team-data parsers. Its contents are valid only until the next read.
     */
    private static byte[] resourceBuffer;
    private static byte languageChosen;
    private static short bonusCode;
    /**
     * Bits showing which competitions have a save: 1 for gameMode 8 ("lg"), 2 for 9 ("cup") and 4
     * for 10 ("sc").
     */
    private static byte savedModes;
    private static int cupSaveSize;
    private static int leagueSaveSize;
    private static int scSaveSize;
    /**
     * Offsets into resourceBuffer where group lists start. Each list is a count byte followed by
     * two-byte big-endian team ids; the fixed layout has a second run of ids after the first.
     */
    private static int[] groupOffsets;
    /**
     * Chosen competition variant, or -1 for none. Saves keep it in the high nibble of byte 0.
     */
    private static int competitionType;
    private static String inputText;

    /**
     * Called by the display for each frame. The labelled frame block is left early with break
     * frame when a screen finishes its work or hands over control; in every case the tail queues
     * the next frame.
     */
    public final void paint(Graphics screenGraphics) {
        graphics = screenGraphics;
        // The counter and key latch advance before anything else, so all code in this frame sees
        // the same input.
        frameCount++;
        updateKeys();
        frame: {
            // A pending change is detected by nextScreen differing from screen. prevScreen records
            // the screen being left before any teardown runs.
            if (nextScreen != screen) {
                prevScreen = screen;
                // Changes into screen 0 or into screens 5-44 take two frames. The first frame only
                // paints the small icon at the top right and leaves; the second, with
                // loadingIconShown set, performs the teardown and setup. Leaving through break
                // frame also skips the key latch at the end of the block.
                if ((nextScreen == 0 || nextScreen >= 5 && nextScreen <= 44) && !loadingIconShown) {
                    // hourglass shown for one frame while the next screen is prepared
                    loadingIconShown = true;
                    graphics.setColor(2368548);
                    graphics.drawLine(123, 0, 130, 0);
                    graphics.drawLine(123, 1, 130, 1);
                    graphics.drawLine(124, 2, 129, 2);
                    graphics.drawLine(125, 3, 128, 3);
                    graphics.drawLine(126, 4, 127, 4);
                    graphics.drawLine(126, 5, 127, 5);
                    graphics.drawLine(125, 6, 128, 6);
                    graphics.drawLine(124, 7, 129, 7);
                    graphics.drawLine(123, 8, 130, 8);
                    graphics.drawLine(123, 9, 130, 9);
                    graphics.setColor(8750469);
                    graphics.drawLine(124, 0, 128, 0);
                    graphics.drawLine(126, 3, 127, 3);
                    graphics.drawLine(126, 6, 127, 6);
                    graphics.drawLine(125, 7, 128, 7);
                    graphics.drawLine(124, 9, 128, 9);
                    graphics.setColor(16777215);
                    graphics.drawLine(125, 0, 126, 0);
                    graphics.drawLine(125, 2, 128, 2);
                    graphics.drawLine(126, 6, 125, 7);
                    graphics.drawLine(125, 9, 126, 9);
                    break frame;
                }
                // Reset so the next change into that range again shows the icon for one frame.
                loadingIconShown = false;
                // Leaving the match (45) for the main menu releases the match data.
                if (prevScreen == 45 && nextScreen == 5) {
                    releaseMatch();
                }
                // Leaving language selection means a language is now set, so it is saved at once.
                if (prevScreen == 0) {
                    languageChosen = 1;
                    saveConfig();
                }
                // After the splash, its two images are freed and the menu arrows and icons are
                // loaded. Every load in this method sits between an openResources and a
                // closeResources call.
                if (prevScreen == 3) {
                    splashLogo = null;
                    splashFull = null;
                    openResources();
                    arrowDown = loadImage(17957, 158);
                    arrowUp = loadImage(18115, 161);
                    menuIconA = loadImage(18276, 145);
                    menuIconB = loadImage(18421, 146);
                    closeResources();
                    loadMenuImages();
                    System.gc();
                }
                if (prevScreen == 4) {
                    text[130] = null;
                }
                // A choice from the main menu: the chosen screen number doubles as gameMode. Modes
                // 8-10 go to screen 17 when their savedModes bit is clear (a new competition) and
                // to 18 when a save exists; mode 7 always goes to 17.
                if (prevScreen == 5) {
                    if ((gameMode = nextScreen) > 7 && gameMode < 11) {
                        if (gameMode == 8 && (savedModes & 1) == 0 || gameMode == 9 && (savedModes & 2) == 0
                                || gameMode == 10 && (savedModes & 4) == 0) {
                            nextScreen = 17;
                        } else {
                            nextScreen = 18;
                        }
                        competitionType = 0;
                    }
                    if (gameMode == 7) {
                        nextScreen = 17;
                    }
                }
                if (prevScreen == 17) {
                    saveConfig();
                }
                // From screen 19, outside gameMode 9: option 21 becomes competitionType 7 and goes
                // to the team list (30), and option 22 becomes type 5 and goes to group choice
                // (29). Either way the round restarts at 0.
                if (prevScreen == 19 && gameMode != 9) {
                    if (nextScreen == 21) {
                        competitionType = 7;
                        nextScreen = 30;
                        groupIndex = 0;
                        prepareTeamList();
                    } else if (nextScreen == 22) {
                        competitionType = 5;
                        nextScreen = 29;
                    }
                    round = 0;
                }
                // Screen 48 routes its choices the same way the main menu does above.
                if (prevScreen == 48) {
                    if ((gameMode = nextScreen) > 7 && gameMode < 11) {
                        if (gameMode == 8 && (savedModes & 1) == 0 || gameMode == 9 && (savedModes & 2) == 0
                                || gameMode == 10 && (savedModes & 4) == 0) {
                            nextScreen = 17;
                        } else {
                            nextScreen = 18;
                        }
                        competitionType = 0;
                    }
                    if (gameMode == 7) {
                        nextScreen = 17;
                    }
                }
                if (prevScreen == 23) {
                    resultImage = null;
                    System.gc();
                }
                if (prevScreen == 27) {
                    labels = null;
                }
                // Leaving the resume menu (18): targets 24, 25 and 38 load the save. Any other
                // target except the main menu discards saved progress.
                if (prevScreen == 18) {
                    if (nextScreen != 25 && nextScreen != 38 && nextScreen != 24) {
                        if (nextScreen != 5) {
                            clearProgress(false);
                        }
                    } else {
                        // Save layout: byte 0 is competitionType << 4 | difficulty option, byte 1
                        // is the round, then a big-endian team id per team, then data that depends
                        // on the mode. The two pos++ steps skip the header bytes, so team ids are
                        // read from offset 2.
                        int pos = 0;
                        byte[] data;
                        if (gameMode == 9) {
                            data = readRecord("cup");
                        } else if (gameMode == 8) {
                            data = readRecord("lg");
                        } else {
                            data = readRecord("sc");
                        }
                        competitionType = (data[0] & 0xf0) >> 4;
                        int[] difficultyRow = optionTable[1];
                        pos++;
                        difficultyRow[0] = data[0] & 0xf;
                        pos++;
                        round = data[1] & 0xff;
                        initBracket();
                        labels = new String[teamCount];
                        openResources();
                        // The team table chunk is read into resourceBuffer and unpacked. For each
                        // team id, byte id gives teamData[+1], and bytes id+24 to id+26 form a
                        // 24-bit value in teamData[+2].
                        readChunk(44209, 14520);
                        unpackResource();
                        for (int team = 0; teamCount != team; team++) {
                            int id = (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
                            teamData[team * 3] = id;
                            teamData[team * 3 + 1] = resourceBuffer[id] & 0xff;
                            teamData[team * 3 + 2] = (resourceBuffer[id + 24] & 0xff) << 16
                                    | (resourceBuffer[id + 24 + 1] & 0xff) << 8 | resourceBuffer[id + 24 + 2] & 0xff;
                        }
                        closeResources();
                        // A cup save carries a marker byte. A value of 15 means group stage with
                        // full results; otherwise one win-count byte per team follows, stored in
                        // the even slots of results.
                        if (gameMode == 9) {
                            if (data[pos++] == 15) {
                                groupStage = true;
                                readResults(data, pos);
                            } else {
                                groupStage = false;
                                for (int team = 0; teamCount != team; team++) {
                                    results[team << 1] = (short) (data[pos++] & 0xff);
                                }
                            }
                        } else if (gameMode == 8) {
                            readResults(data, pos);
                            resumePending = false;
                        } else {
                            for (int team = 0; teamCount != team; team++) {
                                seeds[team] = (data[pos++] & 0xff) << 8 | data[pos++] & 0xff;
                            }
                            if (data[pos++] == 15) {
                                secondPhase = true;
                            }
                            readResults(data, pos);
                            resumePending = false;
                        }
                        // Standings are sorted again after loading: within each 4-team group for a
                        // cup in its group stage, and across all teams for modes 8 and 10.
                        if (gameMode == 9 && groupStage) {
                            int groups = teamCount >> 2;
                            for (int group = 0; groups != group; group++) {
                                int start = group << 2;
                                sortStandings(start, start + 4);
                            }
                        } else if (gameMode == 8 || gameMode == 10) {
                            sortStandings(0, teamCount);
                        }
                        // A cup save still in its group stage opens the group table (26) instead
                        // of the bracket (24).
                        if (nextScreen == 24 && groupStage) {
                            nextScreen = 26;
                        }
                    }
                }
                // Leaving the result screen (36) stops the music. Returning to the menu before a
                // season end clears progress, and the seasonEnded flag is used up here.
                if (prevScreen == 36) {
                    SoundEngine.stop();
                    if (nextScreen == 5 && !seasonEnded) {
                        clearProgress(false);
                    }
                    if (seasonEnded) {
                        seasonEnded = false;
                    }
                    resultImage = null;
                    inputText = null;
                    System.gc();
                }
                // From screen 38, the main menu clears progress except in gameMode 10 when
                // canResume returns false. Going to 39 without a resumable competition shows the
                // table (25) instead.
                if (prevScreen == 38) {
                    if (nextScreen == 5) {
                        if (gameMode != 10 || canResume()) {
                            clearProgress(false);
                        }
                    } else if (nextScreen == 39 && !canResume()) {
                        nextScreen = 25;
                    }
                }
                if (prevScreen == 24) {
                    for (int k = 0; k < cupImages.length; k++) {
                        cupImages[k] = null;
                    }
                    System.gc();
                }
                if (prevScreen == 37) {
                    inputText = null;
                    System.gc();
                }
                if (prevScreen == 34 && nextScreen == 5) {
                    releaseMatch();
                    loadMenuImages();
                }
                // Options (11) save the settings when left, except toward screens 0 and 42.
                if (prevScreen == 11 && nextScreen != 0 && nextScreen != 42) {
                    saveConfig();
                }
                if (prevScreen == 32) {
                    setTextArea(0, 130);
                }
                if (prevScreen == 12 && nextScreen == 45) {
                    refreshHud();
                }
                if (prevScreen == 13) {
                    setTextArea(0, 130);
                }
                if (prevScreen == 15) {
                    creditNames = null;
                    aboutTexts = null;
                }
                if (prevScreen == 30) {
                    kitPreview = null;
                    if (nextScreen != 17) {
                        images = null;
                        labels = null;
                        teamNames = null;
                        teamColors = null;
                        System.gc();
                    }
                }
                // Leaving kit choice: bit 1 of kitChoice picks the home pattern and bit 0 the away
                // pattern. The chosen 30-byte patterns are copied out before both pattern sets and
                // their preview images are released.
                if (prevScreen == 31) {
                    homeKit = new byte[30];
                    awayKit = new byte[30];
                    System.arraycopy(homeKitPatterns[(kitChoice & 2) >> 1], 0, homeKit, 0, 30);
                    System.arraycopy(awayKitPatterns[kitChoice & 1], 0, awayKit, 0, 30);
                    homeKitImages = null;
                    awayKitImages = null;
                    homeKitPatterns = null;
                    awayKitPatterns = null;
                    System.gc();
                }
                // Records a finished competition match (leaving 35 for anywhere but the menu).
                // pairings[0] against pairings[1] is the user's match; every other pairing is
                // simulated.
                if (prevScreen == 35 && nextScreen != 5 && gameMode > 7 && gameMode < 11) {
                    // Knockout cup: results[team << 1] counts wins and results[(team << 1) + 1]
                    // holds goals in the latest match. matchFlags bit 0 set means the user's side
                    // lost and is out.
                    if (gameMode == 9 && !groupStage) {
                        results[1] = (short) scores[0];
                        results[(pairings[1] << 1) + 1] = (short) scores[1];
                        if ((matchFlags & 1) == 0) {
                            results[0]++;
                            eliminated = false;
                        } else {
                            results[pairings[1] << 1]++;
                            eliminated = true;
                        }
                        for (int match = 1; matchCount != match; match++) {
                            byte home = pairings[match << 1];
                            byte away = pairings[(match << 1) + 1];
                            // A simulated match with equal goals counts as an away win, because
                            // home is credited only when its goals exceed the away goals.
                            int[] goals = simulateMatch(home, away);
                            results[(home << 1) + 1] = (short) goals[0];
                            results[(away << 1) + 1] = (short) goals[1];
                            if (goals[0] > goals[1]) {
                                results[home << 1]++;
                            } else {
                                results[away << 1]++;
                            }
                        }
                        if (!eliminated) {
                            round++;
                        }
                    } else {
                        // Leagues and group stages keep 16 result slots per team, starting at
                        // index team << 4, and fill them through recordResult.
                        recordResult(0, pairings[1] << 4, (short) scores[0], (short) scores[1]);
                        for (int match = 1; matchCount != match; match++) {
                            byte home = pairings[match << 1];
                            byte away = pairings[(match << 1) + 1];
                            int[] goals = simulateMatch(home, away);
                            recordResult(home << 4, away << 4, (short) goals[0], (short) goals[1]);
                        }
                        if (!groupStage) {
                            sortStandings(0, teamCount);
                        } else {
                            int groups = teamCount >> 2;
                            for (int group = 0; groups != group; group++) {
                                int start = group << 2;
                                sortStandings(start, start + 4);
                            }
                            // After group round 2, eliminated is set when neither standings[0] nor
                            // standings[1] is 0.
                            if (round == 2 && standings[0] != 0 && standings[1] != 0) {
                                eliminated = true;
                            }
                        }
                        if (!eliminated) {
                            round++;
                        }
                    }
                    // Destination after recording: 38 when out. In gameMode 10 at the final round,
                    // 36 ends a stage when one of the checked standings entries is 0. Otherwise 40
                    // (save and continue) while rounds remain, and finally 36 for a win or 38 for
                    // a loss.
                    if (eliminated) {
                        nextScreen = 38;
                    } else if (round == roundCount && gameMode == 10 && (!secondPhase || standings[0] != 0)) {
                        if (!secondPhase && (standings[0] == 0 || standings[1] == 0)) {
                            seasonEnded = true;
                            titleTextId = 31;
                            nextScreen = 36;
                        } else if (secondPhase && (standings[9] == 0 || standings[8] == 0)) {
                            seasonEnded = true;
                            titleTextId = 155;
                            nextScreen = 36;
                        }
                    } else if (round < roundCount) {
                        nextScreen = 40;
                    } else {
                        // A title needs first place in the standings for non-cup modes, or a win
                        // in every knockout round. Types above 5 enter three rounds later, so they
                        // need roundCount - 3 wins.
                        boolean won;
                        if (gameMode != 9) {
                            won = standings[0] == 0;
                        } else if (competitionType > 5) {
                            won = results[0] == roundCount - 3;
                        } else {
                            won = results[0] == roundCount;
                        }
                        if (won) {
                            titleTextId = 31;
                            nextScreen = 36;
                        } else {
                            titleTextId = 155;
                            nextScreen = 38;
                        }
                    }
                    updateRound();
                }
                // Going from 42 to 43 clears bonusCode.
                if (prevScreen == 42 && nextScreen == 43) {
                    bonusCode = 0;
                }
                if (screen == 47) {
                    setTextArea(0, 130);
                }
                // The switch itself happens here; the blocks below set up the screen just entered.
                if ((screen = nextScreen) == 45) {
                    // Entering the match screen prepares the pause menu state (title 125) and soft
                    // keys in advance; frameDelay becomes 18.
                    menuIndex = 0;
                    pauseTitle = 125;
                    initPauseMenu();
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    frameDelay = 18;
                }
                // Language menu: the right soft key is -1 when arriving from the splash and 1
                // otherwise.
                if (screen == 0) {
                    menuOptions = optionTable[3];
                    menuSize = 6;
                    menuIndex = 0;
                    leftSoftKey = 118;
                    if (prevScreen == 3) {
                        rightSoftKey = -1;
                    } else {
                        rightSoftKey = 1;
                    }
                }
                if (screen == 1) {
                    // Entry 0 of each option table holds the current choice, so the item count is
                    // one less than the row length.
                    menuSize = (menuOptions = optionTable[2]).length - 1;
                    menuIndex = 0;
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                }
                // Entering the splash loads its images, builds the shared bitmap font from a
                // 984-byte chunk, loads sound, and reads the "cnf" record. In that record, byte 4
                // is the language-chosen flag, byte 5 the language, bits 3-4 and 5-6 of byte 6 the
                // difficulty and match-length choices stored minus one, byte 7 savedModes, then
                // big-endian 16-bit save sizes and bonusCode. For example, byte 6 = 0x28 gives (5
                // & 3) + 1 = 2 for both choices.
                if (screen == 3) {
                    openResources();
                    splashLogo = loadImage(11, 199);
                    splashFull = loadImage(210, 372);
                    closeResources();
                    openResources();
                    readChunk(77146, 984);
                    Image fontImage = Image.createImage(resourceBuffer, 0, 984);
                    closeResources();
                    menuFont = mainFont = new BitmapFont(fontImage);
                    titleFont = mainFont;
                    headerHeight = 13;
                    setFont(mainFont, fontStyleNormal);
                    rowStep = 15;
                    openResources();
                    SoundEngine.load();
                    closeResources();
                    midlet.getAppProperty("MIDlet-Version").hashCode();
                    byte[] config;
                    languageChosen = (config = readRecord("cnf"))[4];
                    languageIndex = config[5];
                    optionTable[1][0] = (config[6] >> 3 & 3) + 1;
                    optionTable[0][0] = (config[6] >> 5 & 3) + 1;
                    savedModes = config[7];
                    cupSaveSize = ((config[8] & 0xff) << 8) + (config[9] & 0xff);
                    leagueSaveSize = ((config[10] & 0xff) << 8) + (config[11] & 0xff);
                    scSaveSize = ((config[12] & 0xff) << 8) + (config[13] & 0xff);
                    bonusCode = (short) (((config[14] & 0xff) << 8) + (config[15] & 0xff));
                    System.gc();
                    timer = 0;
                }
                if (screen == 4) {
                    SoundEngine.play(0, 1);
                }
                // Main menu items come in triples from menuScripts[0]. While the bonus is locked,
                // the three entries starting at value 72 are skipped and the array is three
                // shorter. Entering also resets all competition and team choices and drops any
                // match sprites.
                if (screen == 5) {
                    int length = menuScripts[0].length;
                    if (!bonusUnlocked) {
                        length -= 3;
                    }
                    menuItems = new int[length];
                    int source = 0;
                    for (int k = 0; k < length; k++) {
                        // skip the bonus entry while it is locked
                        if (!bonusUnlocked && menuScripts[0][source] == 72) {
                            source += 3;
                        }
                        menuItems[k] = menuScripts[0][source++];
                    }
                    layoutMenu(25);
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                    optionTable[10][0] = 1;
                    gameMode = -1;
                    competitionType = -1;
                    homeTeam = -1;
                    awayTeam = -1;
                    kitChoice = 1;
                    groupIndex = -1;
                    awayGroup = -1;
                    players = null;
                    System.gc();
                }
                // Entering the loader sets loadStep to -1. This frame's own increment moves it to
                // 0 before step 0 runs on the next frame.
                if (screen == 6) {
                    loadStep = -1;
                    messages = null;
                    freeMenuResources();
                }
                // Uses menu 15 when a competition type is already set, otherwise menu 1.
                if (screen == 17) {
                    if (competitionType >= 0) {
                        menuItems = menuScripts[15];
                    } else {
                        menuItems = menuScripts[1];
                    }
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                if (screen == 19) {
                    resetSelection();
                    groupIndex = -1;
                    menuItems = menuScripts[14];
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    drawHeader(titleTextId);
                }
                // Competition lists; screen 22 also loads a trophy image.
                if (screen == 21 || screen == 22) {
                    groupIndex = -1;
                    if (screen == 22) {
                        menuItems = menuScripts[17];
                        openResources();
                        trophyImage = loadImage(27776, 466);
                        closeResources();
                    } else {
                        menuItems = menuScripts[16];
                    }
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    prepareTeamList();
                }
                if (screen == 48) {
                    menuItems = menuScripts[3];
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                // Table screen: the left soft key is hidden when a gameMode 10 run has reached
                // round 15 with no matches left. Arriving with resumePending set outside the cup
                // clears it once round is past 0.
                if (screen == 25) {
                    scrollPos = 0;
                    rightSoftKey = 1;
                    if (gameMode == 10 && round == 15 && matchCount == 0) {
                        leftSoftKey = -1;
                    } else {
                        leftSoftKey = 118;
                    }
                    if (gameMode != 9 && round != 0 && resumePending) {
                        resumePending = false;
                    }
                    prepareTable();
                }
                if (screen == 37) {
                    SoundEngine.play(3, 1);
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                    page = 0;
                    drawHeader(-1);
                }
                // Entering 40 writes the save record, sets its savedModes bit, stores its size and
                // then saves the config; timer 27 holds the message before moving on. Sizes are a
                // header of 2 + 2 per team, plus 1 + 6 per team for a cup group stage, 1 + 1 per
                // team for a knockout cup, 6 per team for a league, or 8 per team + 1 for gameMode
                // 10. Example: a 16-team knockout cup needs 2 + 32 + 1 + 16 = 51 bytes.
                if (screen == 40) {
                    timer = 27;
                    int headerSize = 2 + (teamCount << 1);
                    int size;
                    int modeBit;
                    String record;
                    if (gameMode == 9) {
                        if (groupStage) {
                            size = headerSize + (1 + teamCount * 6);
                        } else {
                            size = headerSize + (1 + teamCount);
                        }
                        modeBit = 2;
                        record = "cup";
                    } else if (gameMode == 8) {
                        size = headerSize + teamCount * 6;
                        modeBit = 1;
                        record = "lg";
                    } else {
                        size = headerSize + ((teamCount << 3) + 1);
                        modeBit = 4;
                        record = "sc";
                    }
                    byte[] data = new byte[size];
                    int pos = 0;
                    pos++;
                    data[0] = (byte) (((competitionType & 0xf) << 4) + optionTable[1][0]);
                    pos++;
                    data[1] = (byte) round;
                    for (int team = 0; teamCount != team; team++) {
                        data[pos++] = (byte) (teamData[team * 3] >> 8 & 0xff);
                        data[pos++] = (byte) teamData[team * 3];
                    }
                    if (gameMode == 9) {
                        int out = pos;
                        if (groupStage) {
                            data[out++] = 15;
                            writeResults(data, out);
                        } else {
                            data[out++] = 0;
                            for (int team = 0; teamCount != team; team++) {
                                data[out++] = (byte) results[team << 1];
                            }
                        }
                        cupSaveSize = size;
                    } else if (gameMode == 8) {
                        writeResults(data, pos);
                        leagueSaveSize = size;
                    } else {
                        int out = pos;
                        for (int team = 0; teamCount != team; team++) {
                            data[out++] = (byte) (seeds[team] >> 8);
                            data[out++] = (byte) seeds[team];
                        }
                        if (secondPhase) {
                            data[out++] = 15;
                        } else {
                            data[out++] = 0;
                        }
                        writeResults(data, out);
                        scSaveSize = size;
                    }
                    savedModes |= modeBit;
                    writeRecord(record, data, size);
                    saveConfig();
                }
                // Drawing a new competition: slot 0 is the user's team, and every other slot is
                // drawn at random from a pool of team ids read from the group lists in
                // resourceBuffer.
                if (screen == 23) {
                    leftSoftKey = 140;
                    rightSoftKey = 1;
                    setResultMode(false);
                    showMessage(text[titleTextId], 2);
                    initBracket();
                    teamData[0] = homeTeamId;
                    teamData[1] = teamTable[homeTeam << 1];
                    labels = new String[teamCount];
                    openResources();
                    readChunk(28631, 691);
                    unpackResource();
                    int poolSize;
                    int[] pool;
                    // With option 11 set to 1, the pool is one group's whole list or, for types 5
                    // and 6, groups 1-5 joined together. Otherwise fixed runs of ids are used.
                    if (optionTable[11][0] == 1) {
                        if (competitionType != 6 && competitionType != 5) {
                            pool = new int[poolSize = resourceBuffer[groupOffsets[groupIndex]]];
                            int pos = groupOffsets[groupIndex] + 1;
                            for (int k = 0; k < poolSize; k++) {
                                pool[k] = (resourceBuffer[pos++] & 0xff) << 8 | resourceBuffer[pos++] & 0xff;
                            }
                        } else {
                            // The group sizes are added up first. The loop moves to the next
                            // group's list each time k reaches the running end; for example, sizes
                            // 4 and 6 give pool entries 0-3 from group 1 and 4-9 from group 2.
                            pool = new int[poolSize = resourceBuffer[groupOffsets[2]] + resourceBuffer[groupOffsets[1]]
                                    + resourceBuffer[groupOffsets[3]] + resourceBuffer[groupOffsets[4]]
                                    + resourceBuffer[groupOffsets[5]]];
                            int group = 1;
                            int pos = 0;
                            int groupEnd = 0;
                            for (int k = 0; k < poolSize; k++) {
                                if (k >= groupEnd) {
                                    pos = groupOffsets[group] + 1;
                                    groupEnd += resourceBuffer[groupOffsets[group++]];
                                }
                                pool[k] = (resourceBuffer[pos++] & 0xff) << 8 | resourceBuffer[pos++] & 0xff;
                            }
                        }
                        // gameMode 10 also draws teamCount distinct seed ids. A picked slot is set
                        // to -1 so it cannot be drawn again, and the user's id is never picked.
                        if (gameMode == 10) {
                            int slot = teamCount;
                            while (slot-- > 0) {
                                int pick;
                                int id;
                                do {
                                    pick = Sprite.random(poolSize);
                                } while ((id = pool[pick]) == -1 || id == teamData[0]);
                                seeds[slot] = id;
                                pool[pick] = -1;
                            }
                        }
                    } else {
                        // Fixed layout: a group list holds groupSize ids, then further ids. When
                        // the group is larger than teamCount the first run is skipped; types 5 and
                        // 6 take teamCount / 4 ids from the second run of each group in turn.
                        int pos = 0;
                        int group = 1;
                        int count = 0;
                        pool = new int[poolSize = teamCount];
                        if (gameMode != 10) {
                            if (competitionType != 6 && competitionType != 5) {
                                byte groupSize = resourceBuffer[groupOffsets[groupIndex]];
                                pos = groupOffsets[groupIndex] + 1;
                                if (groupSize > teamCount) {
                                    pos += groupSize << 1;
                                }
                            }
                            for (int k = 0; k < teamCount; k++) {
                                if (competitionType == 6 || competitionType == 5) {
                                    if (count <= 0) {
                                        pos = groupOffsets[group] + 1 + (resourceBuffer[groupOffsets[group++]] << 1);
                                        count = teamCount >> 2;
                                    }
                                    count--;
                                }
                                pool[k] = (resourceBuffer[pos++] & 0xff) << 8 | resourceBuffer[pos++] & 0xff;
                            }
                        } else {
                            // gameMode 10, fixed layout: ids are walked in order (type 5 cycles
                            // through groups 1-3) and the user's id is skipped. The first
                            // teamCount ids become seeds; the rest fill pool from index 1, after
                            // the user's own id in pool[0].
                            pool[0] = teamData[0];
                            for (int k = 0; k < (teamCount << 1) - 1; k++) {
                                int at;
                                int id;
                                do {
                                    if (competitionType == 5) {
                                        at = groupOffsets[group] + 1 + (resourceBuffer[groupOffsets[group]] << 1) + (count << 1);
                                        if (++group >= 4) {
                                            group = 1;
                                            count++;
                                        }
                                    } else {
                                        at = (count << 1) + 1;
                                        count++;
                                    }
                                } while ((id = (resourceBuffer[at++] & 0xff) << 8 | resourceBuffer[at] & 0xff) == teamData[0]);
                                if (k < teamCount) {
                                    seeds[k] = id;
                                } else {
                                    pool[k - (teamCount - 1)] = id;
                                }
                            }
                        }
                    }
                    closeResources();
                    openResources();
                    readChunk(44209, 14520);
                    unpackResource();
                    // Slots teamCount - 1 down to 1 are filled from the pool. Random picks repeat
                    // until one lands on an entry that is not yet used (-1) and is not the user's
                    // id, and each filled slot takes its two derived values from the team table.
                    int slot = teamCount;
                    while (slot-- > 1) {
                        int pick;
                        int id;
                        do {
                            pick = Sprite.random(poolSize);
                        } while ((id = pool[pick]) == -1 || id == teamData[0]);
                        teamData[slot * 3] = id;
                        teamData[slot * 3 + 1] = resourceBuffer[id] & 0xff;
                        teamData[slot * 3 + 2] = (resourceBuffer[id + 24] & 0xff) << 16
                                | (resourceBuffer[id + 24 + 1] & 0xff) << 8 | resourceBuffer[id + 24 + 2] & 0xff;
                        pool[pick] = -1;
                    }
                    closeResources();
                    homeChosen = false;
                }
                // Fixtures screen: pairings are rebuilt, and the right soft key offered, only when
                // the screen was not entered from 40 and rounds remain.
                if (screen == 27) {
                    if (round != roundCount && !eliminated) {
                        leftSoftKey = 118;
                    } else {
                        leftSoftKey = -1;
                    }
                    if (prevScreen != 40) {
                        if (round != roundCount) {
                            // Knockout pairing: each block spans 1 << (round + 1) teams, with
                            // round - 2 as the exponent for types above 5. matchCount halves each
                            // round as 1 << (roundCount - round - 1).
                            if (gameMode == 9) {
                                int span;
                                if (groupStage) {
                                    matchCount = teamCount >> 1;
                                    span = -1;
                                } else {
                                    int remaining = roundCount - round - 1;
                                    if (competitionType < 6) {
                                        span = 1 << round + 1;
                                    } else {
                                        span = 1 << round - 3 + 1;
                                    }
                                    matchCount = (byte) (1 << remaining);
                                }
                                pairings = new byte[matchCount << 1];
                                if (!groupStage) {
                                    int size;
                                    byte[] list = new byte[size = matchCount << 1];
                                    int wins;
                                    if (competitionType > 5) {
                                        wins = round - 3;
                                    } else {
                                        wins = round;
                                    }
                                    int base = 0;
                                    int filled = 0;
                                    // Block by block, teams whose win count equals this round's
                                    // wins are listed in bracket order (any with at least that
                                    // many once the user is out), and consecutive pairs then meet.
                                    // Example, round 1 with span 4: the winner of teams 0-1 and
                                    // the winner of teams 2-3 are listed next to each other.
                                    while (size != filled) {
                                        for (int k = 0; span != k; k++) {
                                            int team = base + k;
                                            if (!eliminated && results[team << 1] == wins || eliminated && results[team << 1] >= wins) {
                                                list[filled] = (byte) team;
                                                filled++;
                                            }
                                        }
                                        base += span;
                                    }
                                    pairings = list;
                                } else {
                                    // Group stage: one 4-entry pairing from buildPairings(2) is
                                    // copied into every group, with team indexes offset by 4 per
                                    // group.
                                    int count;
                                    int groups = (count = matchCount) >> 1;
                                    byte[] list = new byte[count << 1];
                                    System.arraycopy(buildPairings(2), 0, list, 0, 4);
                                    for (int group = 1; groups != group; group++) {
                                        for (int k = 0; 4 != k; k++) {
                                            list[(group << 2) + k] = (byte) (list[k] + (group << 2));
                                        }
                                    }
                                    pairings = list;
                                }
                            } else {
                                // gameMode 8 plays 16 matches per round; the other modes play 8.
                                if (gameMode == 8) {
                                    matchCount = 16;
                                } else {
                                    matchCount = 8;
                                }
                                pairings = new byte[matchCount << 1];
                                pairings = buildPairings(matchCount);
                            }
                        }
                        rightSoftKey = 1;
                    } else {
                        rightSoftKey = -1;
                    }
                    updateRound();
                    scrollPos = 0;
                }
                // Resume menu: reads the save header to name the competition, round and
                // difficulty.
                if (screen == 18) {
                    resetSelection();
                    menuItems = menuScripts[13];
                    byte[] data;
                    if (gameMode == 9) {
                        data = readRecord("cup");
                    } else if (gameMode == 8) {
                        data = readRecord("lg");
                    } else {
                        data = readRecord("sc");
                    }
                    savedCompetition = (byte) ((data[0] & 0xf0) >> 4);
                    savedDifficulty = data[0] & 0xf;
                    round = data[1] & 0xff;
                    if (gameMode == 9) {
                        if (savedCompetition == 1) {
                            competitionTitle = 44;
                        }
                        if (savedCompetition == 2) {
                            competitionTitle = 47;
                        }
                        if (savedCompetition == 3) {
                            competitionTitle = 48;
                        }
                        if (savedCompetition == 4) {
                            competitionTitle = 49;
                        }
                        if (savedCompetition == 5) {
                            competitionTitle = 46;
                        }
                        if (savedCompetition == 6) {
                            competitionTitle = 45;
                        }
                        if (savedCompetition == 7) {
                            competitionTitle = 54;
                        }
                        if (savedCompetition == 8) {
                            competitionTitle = 53;
                        }
                    } else if (gameMode == 8) {
                        if (savedCompetition == 5) {
                            competitionTitle = 10;
                        } else {
                            competitionTitle = 150;
                        }
                    } else if (savedCompetition == 7) {
                        competitionTitle = 150;
                    } else {
                        competitionTitle = 147;
                    }
                    // Items are {text, ?, target} triples. The first item's label and the second
                    // item's target screen are rewritten for each mode.
                    if (gameMode == 9) {
                        menuItems[0] = 116;
                        menuItems[5] = 24;
                    } else {
                        menuItems[0] = 117;
                        if (gameMode == 10 && round == 15) {
                            menuItems[5] = 38;
                        } else {
                            menuItems[5] = 25;
                        }
                    }
                    layoutMenu(23);
                    menuIndex = 1;
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                if (screen == 36) {
                    SoundEngine.play(3, 1);
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                    page = 0;
                    showMessage(text[titleTextId], 2);
                    setResultMode(true);
                }
                if (screen == 38) {
                    if (gameMode == 9) {
                        titleTextId = 55;
                    } else {
                        titleTextId = 95;
                    }
                    // Otherwise, items whose target is 39 or -1 are dropped, which takes one
                    // triple out of the script.
                    if (gameMode == 10 && (!secondPhase || standings[0] != 0)) {
                        menuItems = menuScripts[18];
                    } else {
                        int[] script;
                        int length;
                        menuItems = new int[(length = (script = menuScripts[18]).length) - 3];
                        int target = 0;
                        for (int k = 0; k < length; k += 3) {
                            if (script[k + 2] != 39 && script[k + 2] != -1) {
                                menuItems[target] = script[k];
                                menuItems[target + 1] = script[k + 1];
                                menuItems[target + 2] = script[k + 2];
                                target += 3;
                            }
                        }
                        if (gameMode == 9) {
                            if (!groupStage) {
                                menuItems[2] = 24;
                            } else {
                                menuItems[2] = 26;
                            }
                            menuItems[0] = 50;
                        }
                    }
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                }
                // Bracket screen: the cup sheet is split into five 32-pixel strips on a filled
                // background. Strip k is made by drawing the sheet 32 * k pixels higher.
                if (screen == 24) {
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    prepareTable();
                    openResources();
                    Image sheet;
                    int width = (sheet = loadImage(21169, 887)).getWidth();
                    cupImages = new Image[5];
                    for (int k = 0; k < 5; k++) {
                        cupImages[k] = null;
                        cupImages[k] = Image.createImage(width, 32);
                        Graphics canvas;
                        (canvas = cupImages[k].getGraphics()).setColor(13421772);
                        canvas.fillRect(0, 0, width, 32);
                        canvas.drawImage(sheet, 0, -k << 5, 20);
                    }
                    closeResources();
                    System.gc();
                }
                if (screen == 26) {
                    menuIndex = 0;
                    scrollPos = 0;
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    prepareTable();
                }
                // The third entry of these confirmation menus is the screen to return to: 33 when
                // coming from it, otherwise a default.
                if (screen == 16) {
                    menuItems = menuScripts[12];
                    if (prevScreen == 33) {
                        menuItems[2] = 33;
                    } else {
                        menuItems[2] = 5;
                    }
                    // blockHeight is the height of the prompt text, and the menu is laid out below
                    // it.
                    blockHeight = textHeight(text[64], '|');
                    layoutMenu(38 + blockHeight);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                if (screen == 34) {
                    menuItems = menuScripts[11];
                    if (prevScreen == 33) {
                        menuItems[2] = 33;
                    } else {
                        menuItems[2] = 45;
                    }
                    blockHeight = textHeight(text[134], '|');
                    layoutMenu(38 + blockHeight);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                if (screen == 11) {
                    menuItems = menuScripts[2];
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                // Option screens pass their stored choice to applyOption when they open.
                if (screen == 32) {
                    applyOption(5, optionTable[4][0]);
                    leftSoftKey = -1;
                    rightSoftKey = 1;
                    setTextArea(33, 76);
                }
                if (screen == 12) {
                    menuItems = menuScripts[4];
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                if (screen == 13) {
                    applyOption(7, optionTable[7][0]);
                    leftSoftKey = -1;
                    rightSoftKey = 1;
                    setTextArea(33, 76);
                }
                // optionTable[9] maps the stored choice to a text id.
                if (screen == 14) {
                    helpTopic = optionTable[9][optionTable[9][0]];
                    blockHeight = textHeight(text[helpTopic], '|');
                    menuIndex = 0;
                    leftSoftKey = -1;
                    rightSoftKey = 1;
                }
                // Credits and about texts are read from string tables on entry and dropped when
                // the screen is left.
                if (screen == 15) {
                    creditNames = readStrings(15, 2);
                    aboutTexts = readStrings(22, 3);
                    page = 0;
                    menuIndex = 0;
                    leftSoftKey = -1;
                    rightSoftKey = 1;
                    showAboutFrom(0);
                }
                // Group picker: normally 6 options in 3 columns, or 5 options in 4 columns for
                // leagues and types 5 and 6. pageCount rounds up, so 5 options in 4 columns make 2
                // pages.
                if (screen == 29) {
                    int columns;
                    int options;
                    if (gameMode != 8 && competitionType != 6 && competitionType != 5) {
                        columns = 3;
                        options = 6;
                        optionColumn = 0;
                    } else {
                        columns = 4;
                        options = 5;
                        optionColumn = 1;
                    }
                    pageCount = options / columns;
                    if (options % columns != 0) {
                        pageCount++;
                    }
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    menuIndex = 0;
                    // Back from a finished match, every team choice is cleared; otherwise only the
                    // away group is reset.
                    if (prevScreen == 35) {
                        awayGroup = -1;
                        groupIndex = -1;
                        homeTeam = -1;
                        awayTeam = -1;
                        System.gc();
                    } else if (groupIndex != -1) {
                        if (awayGroup != -1) {
                            awayGroup = -1;
                        }
                    }
                    if (groupIndex != -1 && homeChosen) {
                        if (awayGroup == -1) {
                            titleTextId = 137;
                        }
                    } else if (gameMode == 8) {
                        titleTextId = 136;
                    } else {
                        titleTextId = 138;
                    }
                    prepareTeamList();
                }
                // Team list: each flag is cut from a 3919-byte sheet by drawing the sheet 7 pixels
                // higher for each row index in teamTable.
                if (screen == 30) {
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    menuIndex = 0;
                    if (prevScreen != 29 && prevScreen != 31) {
                        homeChosen = false;
                    }
                    if (!homeChosen) {
                        homeTeamId = -1;
                    }
                    if (homeTeamId == -1) {
                        titleTextId = 138;
                    } else if (awayTeamId == -1) {
                        titleTextId = 137;
                    }
                    buildTeamList();
                    openResources();
                    readChunk(58729, 3919);
                    Image flagSheet = Image.createImage(resourceBuffer, 0, 3919);
                    closeResources();
                    images = new Image[teamTotal];
                    for (int k = 0; k < teamTotal; k++) {
                        images[k] = null;
                        images[k] = Image.createImage(11, 7);
                        Graphics canvas;
                        (canvas = images[k].getGraphics()).drawImage(flagSheet, 0, -teamTable[k << 1] * 7, 20);
                    }
                    // Eight teams per page; scrollPos and scrollEnd cover up to two pages from
                    // menuIndex's page. Example: 20 teams at index 0 give scrollPos 0 and
                    // scrollEnd 16.
                    pageCount = teamTotal / 8;
                    if (teamTotal % 8 != 0) {
                        pageCount++;
                    }
                    if ((scrollPos = menuIndex - (menuIndex & 7)) + 8 < teamTotal) {
                        if ((scrollEnd = scrollPos + 16) > teamTotal) {
                            scrollEnd = teamTotal;
                        }
                    } else {
                        scrollPos -= 8;
                        scrollEnd = teamTotal;
                    }
                    openResources();
                    kitPreview = loadImage(1223, 135);
                    closeResources();
                }
                // Kit previews: for each of two patterns the base chunk is read again, the 30-byte
                // pattern is copied in at offset 47, and imageFromBuffer(77) builds the image.
                if (screen == 31) {
                    openResources();
                    loadKits();
                    closeResources();
                    homeKitImages = new Image[2];
                    awayKitImages = new Image[2];
                    for (int k = 0; k < 2; k++) {
                        openResources();
                        readChunk(20976, 193);
                        System.arraycopy(homeKitPatterns[k], 0, resourceBuffer, 47, 30);
                        homeKitImages[k] = null;
                        homeKitImages[k] = imageFromBuffer(77);
                        closeResources();
                    }
                    for (int k = 0; k < 2; k++) {
                        openResources();
                        readChunk(20976, 193);
                        System.arraycopy(awayKitPatterns[k], 0, resourceBuffer, 47, 30);
                        awayKitImages[k] = null;
                        awayKitImages[k] = imageFromBuffer(77);
                        closeResources();
                    }
                    System.gc();
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                // Between-period menu: its first item is replaced by periodMessage.
                if (screen == 33) {
                    clearKeys();
                    (menuItems = menuScripts[7])[0] = periodMessage;
                    layoutMenu(38);
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                }
                // After a match: sprites are released when arriving from play. A result sound
                // plays unless bit 1 (draw) is set, one sound for a team 0 win and another when
                // bit 0 is set.
                if (screen == 35) {
                    if (prevScreen == 45) {
                        releaseMatch();
                        clearKeys();
                        loadMenuImages();
                    }
                    if (gameMode != 28 && (matchFlags & 2) == 0 && prevScreen == 45) {
                        if ((matchFlags & 3) == 0) {
                            SoundEngine.play(1, 1);
                        } else {
                            SoundEngine.play(2, 1);
                        }
                    }
                    if (gameMode == 7) {
                        menuItems = menuScripts[9];
                    } else {
                        menuItems = menuScripts[8];
                        // In competitions, the continue item leads to 40 (save) while rounds
                        // remain, or to 38 after the last round.
                        if (gameMode > 7 && gameMode < 11) {
                            if (gameMode == 9) {
                                menuItems[0] = 73;
                            } else {
                                menuItems[0] = 74;
                            }
                            if (round < roundCount - 1) {
                                menuItems[2] = 40;
                            } else {
                                menuItems[2] = 38;
                            }
                            menuItems[5] = 40;
                        } else {
                            menuItems[0] = 129;
                            menuItems[2] = 6;
                        }
                    }
                    // A shoot-out result adds a score line, so the menu starts lower.
                    if (period > 3) {
                        layoutMenu(49);
                    } else {
                        layoutMenu(38);
                    }
                    leftSoftKey = 118;
                    rightSoftKey = -1;
                }
                if (screen == 42) {
                    menuItems = menuScripts[10];
                    blockHeight = textHeight(text[132], '|');
                    layoutMenu(38 + blockHeight);
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                }
                // Entering 43 clears progress at once; the screen then counts its timer down
                // before returning to options.
                if (screen == 43) {
                    timer = 27;
                    clearProgress(true);
                    drawHeader(-1);
                }
                if (screen == 46) {
                    saveConfig();
                }
                // Entering 47 selects help topic 71 with a 24-frame timer.
                if (screen == 47) {
                    menuSize = 0;
                    helpTopic = 71;
                    blockHeight = textHeight(text[helpTopic], '|');
                    helpIndex = 35;
                    timer = 24;
                    leftSoftKey = -1;
                    rightSoftKey = 1;
                    setTextArea(36, 74);
                }
            }
            // Match screen. While paused, the simulation is frozen and only the cheat key and the
            // pause menu below act.
            if (screen == 45) {
                if (paused) {
                    // With cheats on, key 0x40 ends the current period: from period 0 it moves to
                    // period 1 when the score differs or option 10 is 2, and otherwise to period
                    // 3.
                    if (cheatsEnabled && (keys & 0x40) != 0) {
                        elapsed = periodLength;
                        if (period < 1 && (scores[0] != scores[1] || optionTable[10][0] == 2)) {
                            period = 1;
                            periodDirty = true;
                        } else {
                            period = 3;
                            periodDirty = true;
                        }
                    }
                } else {
                    if (clockRunning) {
                        elapsed++;
                    }
                    // A carried ball follows its holder; otherwise it flies freely through the
                    // code below.
                    if (ballHolder != null) {
                        ballOutFlags = carryBall(ballX, ballY, ballZ, false);
                    } else {
                        nextBallX = ballX + ballVelX;
                        nextBallY = ballY + ballVelY;
                        nextBallZ = ballZ + ballVelZ;
                        // Side-boundary test on both the current and the next y: 2 if either is
                        // past +8704, else 1 if either is past -8704, else 0.
                        ballOutFlags = nextBallY <= 8704 && ballY <= 8704 ? nextBallY >= -8704 && ballY >= -8704 ? 0 : 1 : 2;
                        // checkEndLine(false) handles an exit past x = +13404. The -x case passes
                        // true after mirroring, and the three restore lines must follow the call
                        // so the ball state is the same as before.
                        if (nextBallX <= 13404 && ballX <= 13404) {
                            if (nextBallX < -13404 || ballX < -13404) {
                                // mirror so the same end-line test handles both goals
                                ballX = -ballX;
                                nextBallX = -nextBallX;
                                ballVelX = -ballVelX;
                                ballOutFlags |= checkEndLine(true);
                                ballX = -ballX;
                                nextBallX = -nextBallX;
                                ballVelX = -ballVelX;
                            }
                        } else {
                            ballOutFlags |= checkEndLine(false);
                        }
                        // Player contacts are tested only while the ball is low: z of 499 or less
                        // now or on the next frame.
                        if (ballZ <= 499 || nextBallZ <= 499) {
                            int index = players.length;
                            while (index-- > 0) {
                                Sprite player = players[index];
                                // An owner who is also the last to touch the ball is skipped, so a
                                // dribbler does not deflect its own ball.
                                if (ballOwner == player && lastTouched == player) {
                                    continue;
                                }
                                // Position is taken relative to where the player stood last frame
                                // (x - dx), and velocity relative to the player's motion, so the
                                // test is a moving circle of radius 160 (160² = 25600).
                                int relX = ballX - (player.x - player.dx);
                                int relY = ballY - (player.y - player.dy);
                                int velX = ballVelX - player.dx;
                                int velY = ballVelY - player.dy;
                                long dot;
                                // Only an approaching ball, with a relative dot product of 0 or
                                // less, can collide.
                                if ((dot = relX * velX + relY * velY >> 8) <= 0L) {
                                    long distSq;
                                    int hitTime;
                                    int hitZ;
                                    // The ball is already within the radius, so contact is now, at
                                    // next frame's height.
                                    if ((distSq = relX * relX + relY * relY - 25600 >> 8) <= 0L) {
                                        hitTime = 0;
                                        hitZ = nextBallZ;
                                    } else {
                                        long speedSq;
                                        long discriminant;
                                        long root;
                                        // Solves |rel + t·vel| = 160 for the earliest t in frames;
                                        // zero speed, no real root, or a root after this frame
                                        // means no contact. Example: rel (400, 0) and vel (-300,
                                        // 0) give dot -468, distSq 525 and speedSq 351, so root
                                        // 468 - 186 = 282 and hitTime 282 * 256 / 351 = 205, about
                                        // 0.8 frame.
                                        if ((speedSq = velX * velX + velY * velY >> 8) == 0L
                                                || (discriminant = dot * dot - speedSq * distSq) < 0L
                                                || (root = -dot - Sprite.sqrt(discriminant)) > speedSq) {
                                            continue;
                                        }
                                        // hitTime is in 1/256 of a frame. The ball's height at
                                        // contact comes from the same fraction of ballVelZ.
                                        hitTime = (int) ((root << 8) / speedSq);
                                        hitZ = ballZ + (hitTime * ballVelZ >> 8);
                                    }
                                    if (hitZ <= 499) {
                                        // The first contact at any height up to 499 with a player
                                        // holding markFlags bit 2 becomes the foul candidate.
                                        if (foulingPlayer == null && (player.markFlags & 2) != 0) {
                                            foulingPlayer = player;
                                        }
                                        // Only contacts above 156 deflect the ball here, and never
                                        // for players with stateFlags bit 8.
                                        if (hitZ > 156 && (player.stateFlags & 8) == 0) {
                                            int bounce;
                                            // A ball meeting the player's front keeps 5/256 of its
                                            // speed and one meeting the back keeps 40/256, both
                                            // reversed. Front contacts are passed through above
                                            // 437, and for a typeFlags-bit-1 player inside |x| >
                                            // 10624, |y| < 3753 while no teammate owns the ball.
                                            if (relX * Sprite.cos(player.angle) + relY * Sprite.sin(player.angle) >= 0) {
                                                if (hitZ > 437 || (player.typeFlags & 1) != 0
                                                        && (ballOwner == null || ballOwner.team != player.team)
                                                        && player.y < 3753 && player.y > -3753
                                                        && (player.x > 10624 || player.x < -10624)) {
                                                    continue;
                                                }
                                                bounce = 5;
                                            } else {
                                                bounce = 40;
                                            }
                                            // An overlapping ball is pushed out to exactly 160
                                            // from the player: scale = 40960 / dist, so rel·scale
                                            // >> 8 equals rel·160 / dist. Example: rel (80, 0)
                                            // gives scale 512 and an offset of 160. A ball at the
                                            // exact centre is put 160 ahead of the player's
                                            // facing.
                                            if (distSq <= 0L) {
                                                int dist;
                                                if ((dist = Sprite.distance(relX, relY)) != 0) {
                                                    int scale = 40960 / dist;
                                                    nextBallX = player.x + (relX * scale >> 8);
                                                    nextBallY = player.y + (relY * scale >> 8);
                                                } else {
                                                    nextBallX = player.x + (160 * Sprite.cos(player.angle) >> 8);
                                                    nextBallY = player.y + (160 * Sprite.sin(player.angle) >> 8);
                                                }
                                            } else {
                                                // Otherwise the ball is placed at the contact point
                                                // found above.
                                                nextBallX = ballX + (hitTime * ballVelX >> 8);
                                                nextBallY = ballY + (hitTime * ballVelY >> 8);
                                                nextBallZ = hitZ;
                                            }
                                            ballVelX = -(ballVelX * bounce) >> 8;
                                            ballVelY = -(ballVelY * bounce) >> 8;
                                            lastTouched = player;
                                            // Players without typeFlags bit 1 lose ownership when
                                            // they deflect the ball.
                                            if ((player.typeFlags & 1) == 0) {
                                                ballOwner = null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Airborne: gravity takes 8 per frame, then drag removes 5 units of 3D
                        // speed per frame; at a speed of 5 or less all motion stops.
                        if (nextBallZ > 36) {
                            ballVelZ -= 8;
                            int speed;
                            if ((speed = Sprite.magnitude3(ballVelX, ballVelY, ballVelZ)) > 5) {
                                ballVelX -= ballVelX * 5 / speed;
                                ballVelY -= ballVelY * 5 / speed;
                                ballVelZ -= ballVelZ * 5 / speed;
                            } else {
                                ballVelX = 0;
                                ballVelY = 0;
                                ballVelZ = 0;
                            }
                        } else {
                            // On the ground: height is clamped to 36 and vertical speed reverses
                            // at 135/256, so -40 bounces to 21; any result under 8, negative ones
                            // included, becomes 0. Rolling friction removes 8 units of ground
                            // speed per frame.
                            nextBallZ = 36;
                            if ((ballVelZ = -(ballVelZ * 135) >> 8) < 8) {
                                ballVelZ = 0;
                            }
                            int speed;
                            if ((speed = Sprite.magnitude(ballVelX, ballVelY)) > 8) {
                                ballVelX -= (ballVelX << 3) / speed;
                                ballVelY -= (ballVelY << 3) / speed;
                            } else {
                                ballVelX = 0;
                                ballVelY = 0;
                            }
                        }
                        // The candidate becomes the new position only now, after every contact has
                        // adjusted it.
                        ballX = nextBallX;
                        ballY = nextBallY;
                        ballZ = nextBallZ;
                    }
                    if (lastTouched != null && (phase != 0 && phase != 11 && phase != 3 && phase != 6)) {
                        int team = lastTouched.team;
                        int other = 1 - team;
                        int[] lines = defenceLines[team];
                        int[] otherLines = defenceLines[other];
                        int anchor;
                        if (team == 0) {
                            anchor = ballX + 6826;
                        } else {
                            anchor = ballX - 6826;
                        }
                        int line = limitLine(team, teamLineX(team, anchor, 9344), 3520);
                        lines[2] = line;
                        if (team == 0) {
                            lines[1] = line - 5120;
                            lines[0] = line - 10240;
                        } else {
                            lines[1] = line + 5120;
                            lines[0] = line + 10240;
                        }
                        int otherLine = limitLine(other, teamLineX(other, lines[2], teamParams[other][5]), -9344);
                        otherLines[0] = otherLine;
                        if (other == 0) {
                            otherLines[1] = otherLine + 3840;
                            otherLines[2] = otherLine + 7680;
                        } else {
                            otherLines[1] = otherLine - 3840;
                            otherLines[2] = otherLine - 7680;
                        }
                        int halfWidth;
                        // The half-width of the vertical band is made from teamStats[team][3],
                        // less half of |ballY| and an eighth of |ballX|, with a minimum of 5802.
                        // The band is then shifted to stay within ±6656; for example, ballY 4000
                        // with halfWidth 5802 reaches the top and gives 6656 down to -4948.
                        if ((halfWidth = -(Sprite.teamStats[team][3] << 8) - Sprite.abs(ballY >> 1) - Sprite.abs(ballX >> 3)) < 5802) {
                            halfWidth = 5802;
                        }
                        int top;
                        int bottom;
                        if (ballY + halfWidth >= 6656) {
                            top = 6656;
                            bottom = 6656 - (halfWidth << 1);
                        } else if (ballY - halfWidth <= -6656) {
                            bottom = -6656;
                            top = -6656 + (halfWidth << 1);
                        } else {
                            bottom = ballY - halfWidth;
                            top = ballY + halfWidth;
                        }
                        // setZone takes the lower x before the higher, so the arguments swap with
                        // each team's direction.
                        if (team == 0) {
                            Sprite.setZone(team, lines[0], lines[2], bottom, top);
                            Sprite.setZone(other, otherLines[2], otherLines[0], bottom, top);
                        } else {
                            Sprite.setZone(team, lines[2], lines[0], bottom, top);
                            Sprite.setZone(other, otherLines[0], otherLines[2], bottom, top);
                        }
                    }
                    // Every 16 frames the tactical grid is refreshed. A player who has left its
                    // cell moves its weight to the new one (16 for typeFlags bit 1, 3 otherwise,
                    // positive for team 0), and the occupancy counts follow; cell -1 means off the
                    // grid and is never indexed.
                    if ((frameCount & 0xf) == 0) {
                        int index = players.length;
                        while (index-- > 0) {
                            Sprite player;
                            int cell;
                            if ((cell = cellAt((player = players[index]).x, player.y)) != player.cell) {
                                if (player.team == 0) {
                                    if ((player.typeFlags & 1) != 0) {
                                        addCellValue(player.cell, (short) -16);
                                        addCellValue(cell, (short) 16);
                                    } else {
                                        addCellValue(player.cell, (short) -3);
                                        addCellValue(cell, (short) 3);
                                    }
                                } else if ((player.typeFlags & 1) != 0) {
                                    addCellValue(player.cell, (short) 16);
                                    addCellValue(cell, (short) -16);
                                } else {
                                    addCellValue(player.cell, (short) 3);
                                    addCellValue(cell, (short) -3);
                                }
                                if (player.cell != -1) {
                                    cellOccupancy[player.cell]--;
                                }
                                if (cell != -1) {
                                    cellOccupancy[cell]++;
                                }
                                player.cell = cell;
                            }
                        }
                        int cell;
                        if ((cell = cellAt(ballX, ballY)) != ballCell) {
                            addBallCellValue(ballCell, (short) -32);
                            addBallCellValue(cell, (short) 32);
                            ballCell = cell;
                        }
                        // Eleven ranking rounds then pick, for each team, the untaken player on
                        // the best cell: highest value for team 0, lowest for team 1, where the
                        // XOR flips the comparison. Off-grid players get the worst value for their
                        // team, and picked players are marked in the taken bit set.
                        int taken = 0;
                        short[] best = new short[2];
                        int[] bestIndex = new int[2];
                        for (int rank = 0; rank < 11; rank++) {
                            bestIndex[0] = -1;
                            bestIndex[1] = -1;
                            int candidate = players.length;
                            while (candidate-- > 0) {
                                if ((taken & 1 << candidate) == 0) {
                                    int team = players[candidate].team;
                                    int playerCell;
                                    short value;
                                    if ((playerCell = players[candidate].cell) != -1) {
                                        value = cellValue[playerCell];
                                    } else if (team == 0) {
                                        value = -32767;
                                    } else {
                                        value = 32767;
                                    }
                                    if (bestIndex[team] != -1 && ((value > best[team] ? 1 : 0) ^ (team == 1 ? 1 : 0)) == 0) {
                                        continue;
                                    }
                                    best[team] = value;
                                    bestIndex[team] = candidate;
                                }
                            }
                            teamOrder[0][rank] = (byte) bestIndex[0];
                            teamOrder[1][rank] = (byte) bestIndex[1];
                            taken |= 1 << bestIndex[0] | 1 << bestIndex[1];
                        }
                    }
                    // Every 8 frames in phases 1 and 3, the ball's path is forecast in 3-frame
                    // steps up to 15 frames ahead, to find for each team the player who can meet
                    // it soonest.
                    if ((frameCount & 7) == 0) {
                        interceptors[0] = null;
                        interceptors[1] = null;
                        if (phase == 1 || phase == 3) {
                            int[] infoA = interceptInfo[0];
                            int[] infoB = interceptInfo[1];
                            infoA[3] = 8388607;
                            infoB[3] = 8388607;
                            infoA[4] = 8388607;
                            infoB[4] = 8388607;
                            // Reach grows by 249 per step from 240 for outfield players;
                            // typeFlags-bit-1 players grow by teamParams[0][14] * 3. Example: at
                            // tick 6 an outfield player covers 240 + 2 * 249 = 738.
                            int ticks = 0;
                            int reach = 240;
                            int keeperReach = 240;
                            int keeperStep = teamParams[0][14] * 3;
                            int done = 0;
                            while (interceptors[0] == null || interceptors[1] == null) {
                                ticks += 3;
                                // A nonzero result from predictBall ends the forecast early.
                                if (predictBall(ticks) != 0) {
                                    break;
                                }
                                reach += 249;
                                keeperReach += keeperStep;
                                int predictedX = nextBallX;
                                int predictedY = nextBallY;
                                int predictedZ = nextBallZ;
                                int index = players.length;
                                while (index-- > 0) {
                                    if ((done & 1 << index) != 0) {
                                        continue;
                                    }
                                    Sprite player;
                                    int range;
                                    // Height limits: outfield players reach balls up to 499 at
                                    // full range and up to 561 at 83 less. typeFlags-bit-1 players
                                    // reach up to 499 at full range and up to 749 at 498 less.
                                    // Higher balls are skipped.
                                    if (((player = players[index]).typeFlags & 1) == 0) {
                                        if (predictedZ <= 499) {
                                            range = reach;
                                        } else {
                                            if (predictedZ > 561) {
                                                continue;
                                            }
                                            range = reach - 83;
                                        }
                                    } else if (predictedZ <= 499) {
                                        range = keeperReach;
                                    } else {
                                        if (predictedZ > 749) {
                                            continue;
                                        }
                                        range = keeperReach - 498;
                                    }
                                    int team = player.team;
                                    int[] info = interceptInfo[team];
                                    int dist;
                                    // Out of reach: on the final 15-tick step, the closest such
                                    // player is still kept as a fallback pick.
                                    if ((dist = Sprite.distance(player.x - predictedX, player.y - predictedY)) > range) {
                                        if (ticks >= 15 && dist < info[4]) {
                                            interceptors[team] = player;
                                            info[3] = ticks;
                                            info[4] = dist;
                                            info[0] = predictedX;
                                            info[1] = predictedY;
                                            info[2] = predictedZ;
                                        }
                                        continue;
                                    }
                                    // In reach but no closer than the current pick: if this player
                                    // already is the pick, it is marked done for the later steps.
                                    if (dist >= info[4]) {
                                        if (interceptors[team] == player) {
                                            done |= 1 << index;
                                        }
                                        continue;
                                    }
                                    interceptors[team] = player;
                                    info[3] = ticks;
                                    info[4] = dist;
                                    info[0] = predictedX;
                                    info[1] = predictedY;
                                    info[2] = predictedZ;
                                    // Once both teams have a pick, the rest of this step is
                                    // skipped.
                                    if (interceptors[1 - team] != null) {
                                        break;
                                    }
                                }
                                // At most five steps are taken, at ticks 3, 6, 9, 12 and 15.
                                if (ticks >= 15) {
                                    break;
                                }
                            }
                            // The team that touched last (or holds possession) wins the race on
                            // equal ticks and keeps possession through setPossession. A side with
                            // no pick still has 8388607 ticks, so it loses; flag [5] then drives
                            // receiver choice and support runs.
                            int team;
                            int[] own;
                            int[] opposing;
                            if (lastTouched != null) {
                                team = lastTouched.team;
                                own = interceptInfo[team];
                                opposing = interceptInfo[1 - lastTouched.team];
                            } else {
                                team = possessionTeam;
                                own = interceptInfo[team];
                                opposing = interceptInfo[defendingTeam];
                            }
                            if (own[3] <= opposing[3]) {
                                own[5] = 1;
                                setPossession(team, false);
                            } else {
                                own[5] = 0;
                            }
                            opposing[5] = 0;
                        } else {
                            // Outside phases 1 and 3, possession sets the race flags directly.
                            interceptInfo[possessionTeam][5] = 1;
                            interceptInfo[defendingTeam][5] = 0;
                        }
                    }
                    // While the last-touching side leads the race, a receiver is kept for up to 18
                    // frames. For the user's team the choice also stays only while checkPath
                    // toward it returns 0 or 3.
                    if (lastTouched != null && interceptInfo[lastTouched.team][5] != 0) {
                        if (userPlayer != null && lastTouched.team == 0) {
                            int pathResult;
                            if (passRetarget != 0 && passTarget != null && passTarget != userPlayer
                                    && ((pathResult = userPlayer.checkPath(passTarget.targetX, passTarget.targetY, 0, 0, 312, true)) == 0
                                    || pathResult == 3)) {
                                passRetarget--;
                            } else {
                                passTarget = userPlayer.findReceiver(0, 312, false, true);
                                passRetarget = 18;
                            }
                        } else if (passRetarget != 0 && aiPassTarget != null && aiPassTarget != lastTouched) {
                            passRetarget--;
                        } else {
                            aiPassTarget = lastTouched.findReceiver(1100, 312, true, false);
                            passRetarget = 18;
                        }
                    } else {
                        passTarget = null;
                        aiPassTarget = null;
                        passRetarget = 0;
                    }
                    updateTeamAI(0);
                    updateTeamAI(1);
                    // Every 16 frames, two support runners are assigned to runLeader: the team's
                    // race winner if there is one, else the last toucher. Nothing is assigned for
                    // typeFlags-bit-1 leaders or during kickoff, and a change of team clears the
                    // old run cells.
                    if ((frameCount & 0xf) == 0) {
                        int previousTeam;
                        if (runLeader != null) {
                            previousTeam = runLeader.team;
                        } else {
                            previousTeam = -1;
                        }
                        if (interceptInfo[0][5] == 1) {
                            runLeader = interceptors[0];
                        } else if (interceptInfo[1][5] == 1) {
                            runLeader = interceptors[1];
                        } else {
                            runLeader = lastTouched;
                        }
                        if (runLeader != null && phase != 0 && (runLeader.typeFlags & 1) == 0) {
                            if (runLeader != null && previousTeam != runLeader.team) {
                                runCells[0] = -1;
                                runCells[1] = -1;
                            }
                            supportRunners = selectPlayers(runLeader.team, 2, 163, true, true);
                            // Runners are ordered by a roster byte, so runner 0 has the higher
                            // value. Runner 0 uses side +1 and runner 1 uses side -1.
                            if (Sprite.rosterData[(runLeader.rosterOffset + supportRunners[0].slot << 1) + 1]
                                    < Sprite.rosterData[(runLeader.rosterOffset + supportRunners[1].slot << 1) + 1]) {
                                Sprite swap = supportRunners[0];
                                supportRunners[0] = supportRunners[1];
                                supportRunners[1] = swap;
                            }
                            int wing;
                            // wing is 0 or 1 when a leader past x 3072 toward its attack is out
                            // wide beyond y ±5161; otherwise it is -1.
                            if (runLeader.y > 5161 && (runLeader.team == 0 && runLeader.x > 3072 || runLeader.team == 1 && runLeader.x < -3072)) {
                                wing = 0;
                            } else if (runLeader.y < -5161 && (runLeader.team == 0 && runLeader.x > 3072 || runLeader.team == 1 && runLeader.x < -3072)) {
                                wing = 1;
                            } else {
                                wing = -1;
                            }
                            int runnerIndex = 2;
                            while (runnerIndex-- > 0) {
                                runSearch: {
                                    // A runner already targeted by a pass keeps its current run.
                                    if (runLeader.team == 0 && supportRunners[runnerIndex] != passTarget
                                            || runLeader.team == 1 && supportRunners[runnerIndex] != aiPassTarget) {
                                        // Central leader: offsets are tried until one cell passes
                                        // every test. If the table runs out, the runner keeps its
                                        // previous cell.
                                        if (wing == -1) {
                                            int runner = runnerIndex;
                                            int team = runLeader.team;
                                            int leaderCell;
                                            int leaderColumn = (leaderCell = runLeader.cell) & 0x1f;
                                            int leaderRow = leaderCell >> 5;
                                            int forward;
                                            if (team == 0) {
                                                forward = 1;
                                            } else {
                                                forward = -1;
                                            }
                                            int side;
                                            if (runner == 0) {
                                                side = 1;
                                            } else {
                                                side = -1;
                                            }
                                            int offsideColumn = lineColumns[team];
                                            int offset = runOffsets.length;
                                            while (true) {
                                                if (offset < 2) {
                                                    break runSearch;
                                                }
                                                int rowStepDelta;
                                                int columnStep;
                                                int baseCell;
                                                if (leaderColumn + 3 > offsideColumn && team == 0 || leaderColumn - 3 < offsideColumn && team == 1
                                                        || (supportRunners[runner].typeFlags & 0x10) != 0) {
                                                    rowStepDelta = side * altRunOffsets[--offset];
                                                    columnStep = forward * altRunOffsets[--offset];
                                                    baseCell = (leaderCell & ~0x1f) + offsideColumn;
                                                } else {
                                                    rowStepDelta = side * runOffsets[--offset];
                                                    columnStep = forward * runOffsets[--offset];
                                                    baseCell = leaderCell;
                                                }
                                                int target;
                                                // A target must lie in cells 32-479 and stay in the
                                                // intended row, since a column step past the grid
                                                // edge would change the row. It must also be empty,
                                                // or be the runner's own cell while occupied.
                                                if ((target = baseCell + columnStep + (rowStepDelta << 5)) >= 32 && target <= 479
                                                        && target >> 5 == leaderRow + rowStepDelta
                                                        && ((cellOccupancy[target] == 0 ? 1 : 0) ^ (target == supportRunners[runner].cell ? 1 : 0)) != 0) {
                                                    int targetColumn = target & 0x1f;
                                                    computeCellCenter(target);
                                                    // The target column must be strictly below the
                                                    // offside column for team 0 and above it for team 1.
                                                    // The leader must also have a clear path to it
                                                    // (checkPath returns 0) and canReach(1024) must
                                                    // hold.
                                                    if (targetColumn != offsideColumn && ((targetColumn < offsideColumn ? 1 : 0) ^ (team != 0 ? 1 : 0)) != 0
                                                            && runLeader.checkPath(cellCenterX, cellCenterY, 0, 0, 312, false) == 0 && runLeader.canReach(1024)) {
                                                        runCells[runner] = target;
                                                        break runSearch;
                                                    }
                                                }
                                            }
                                        }
                                        // Wide leaders use a fixed 3 by 4 block of cells starting
                                        // at 185 (row 5, column 25) for team 0 or 163 (row 5,
                                        // column 3) for team 1, three rows lower for runner 1. An
                                        // empty cell replaces the current one when there is none
                                        // or when its value is better for the team; break ends
                                        // only the row, so later rows can still replace it.
                                        int runner = runnerIndex;
                                        int startCell;
                                        if (runLeader.team == 0) {
                                            startCell = 185;
                                        } else {
                                            startCell = 163;
                                        }
                                        if (runner != 0) {
                                            startCell += 96;
                                        }
                                        for (int gridRow = 0; 3 != gridRow; gridRow++) {
                                            for (int gridColumn = 0; 4 != gridColumn; gridColumn++) {
                                                int candidateCell = startCell + gridColumn + (gridRow << 5);
                                                int current = runCells[runner];
                                                if (cellOccupancy[candidateCell] == 0 && (current == -1 || cellValue[candidateCell] != cellValue[current]
                                                        && ((cellValue[candidateCell] > cellValue[current] ? 1 : 0) ^ (runLeader.team != 0 ? 1 : 0)) != 0)) {
                                                    runCells[runner] = candidateCell;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A runner left without a cell is dropped.
                                if (runCells[runnerIndex] == -1) {
                                    supportRunners[runnerIndex] = null;
                                }
                            }
                        } else {
                            supportRunners[0] = null;
                            supportRunners[1] = null;
                            runCells[0] = -1;
                            runCells[1] = -1;
                        }
                    }
                    updateMarkers(false);
                    phaseChange: {
                        // Phase change: the phase being left is tidied first, then the new phase
                        // is set up. This block runs once for each change.
                        if (nextPhase != phase) {
                            if ((previousPhase = phase) == 0) {
                                restartState = 0;
                            }
                            // Leaving a stoppage resets every sprite and the formation and forces
                            // a HUD repaint.
                            if (previousPhase == 2) {
                                cameraSide = possessionTeam;
                                Sprite.resetAll();
                                resetPlayers();
                                matchFlags |= 8;
                                System.gc();
                                overtimeShown = false;
                            }
                            if (previousPhase == 6) {
                                wallPlaced = false;
                            }
                            if (previousPhase == 10) {
                                cameraSide = possessionTeam;
                            }
                            if (previousPhase == 11) {
                                cameraTarget = null;
                                followZoom = 108;
                            }
                            // Kickoff setup: goal images are loaded on first use and the ball goes
                            // to the centre. A pending swap flips the kicking team and the view.
                            // Of the two takers from selectPlayers, the one with the lower homeY
                            // kicks and becomes the user's player when team 0 kicks off.
                            if ((phase = nextPhase) == 0) {
                                openResources();
                                if (goalNearA == null) {
                                    goalNearA = loadImage(18912, 273);
                                }
                                if (goalFarA == null) {
                                    goalFarA = loadImage(19185, 357);
                                }
                                if (goalNearB == null) {
                                    goalNearB = loadImage(19542, 275);
                                }
                                if (goalFarB == null) {
                                    goalFarB = loadImage(19817, 358);
                                }
                                closeResources();
                                cameraFollow = null;
                                cameraTarget = new int[2];
                                matchFlags |= 8;
                                placeBall(0, 0, 36, true);
                                cameraFollow = null;
                                cameraTarget = null;
                                cameraTargetX = 0;
                                cameraTargetY = 0;
                                if ((kickoffFlags & 2) != 0) {
                                    setPossession(kickoffFlags ^= 3, false);
                                    setMirrored(!mirrored);
                                }
                                Sprite.setAttackLine(0, -8704, 0, 8704, 0);
                                Sprite.setAttackLine(0, 8704, 0, -8704, 1);
                                Sprite.setSpacing(2342, defendingTeam);
                                Sprite.setTeamMode(82, possessionTeam);
                                Sprite.setTeamMode(114, defendingTeam);
                                Sprite.setGlobalMode(83);
                                Sprite.setZone(0, -6720, 0, Sprite.teamStats[0][3] << 8, -Sprite.teamStats[0][3] << 8);
                                Sprite.setZone(1, 0, 6720, Sprite.teamStats[1][3] << 8, -Sprite.teamStats[1][3] << 8);
                                int index = players.length;
                                while (index-- > 0) {
                                    players[index].setAction(19, true);
                                }
                                Sprite[] kickers;
                                if ((kickers = selectPlayers(possessionTeam, 2, 31, false, true))[0].homeY > kickers[1].homeY) {
                                    Sprite swap = kickers[0];
                                    kickers[0] = kickers[1];
                                    kickers[1] = swap;
                                }
                                if (0 == possessionTeam) {
                                    setUserPlayer(kickers[0]);
                                    userPlayer.setAction(4, true);
                                } else {
                                    setUserPlayer(selectPlayers(defendingTeam, 1, 1, false, true)[0]);
                                    kickers[0].setAction(17, true);
                                }
                                kickers[1].setAction(18, true);
                                Sprite[] defenders;
                                // Two defenders from the other side, if neither has typeFlags bit
                                // 1, get home spots 2854 above and below the centre line, at x
                                // ∓768 and ∓512 for their side.
                                if ((defenders = selectPlayers(defendingTeam, 2, 31, false, true))[0] != null && defenders[1] != null
                                        && ((defenders[0].typeFlags | defenders[1].typeFlags) & 1) == 0) {
                                    if (defenders[0].homeY > defenders[1].homeY) {
                                        Sprite swap = defenders[0];
                                        defenders[0] = defenders[1];
                                        defenders[1] = swap;
                                    }
                                    if (defendingTeam == 0) {
                                        defenders[0].homeX = -768;
                                        defenders[1].homeX = -512;
                                    } else {
                                        defenders[0].homeX = 768;
                                        defenders[1].homeX = 512;
                                    }
                                    defenders[0].homeY = -2854;
                                    defenders[1].homeY = 2854;
                                }
                                // Message 2 opens period 2 when it starts with the clock at 0;
                                // every other kickoff shows message 7.
                                if (period == 2 && elapsed == 0) {
                                    showMessage(messages[2], 0);
                                } else {
                                    showMessage(messages[7], 0);
                                }
                                SoundEngine.play(4, 1);
                                markUser = true;
                                markReceiver = true;
                            }
                            // Open play: clears the stoppage state, applies the difficulty's
                            // global mode and starts the clock.
                            if (phase == 1) {
                                eventFlags = 0;
                                outPlayer = null;
                                Sprite.setTeamMode(66, 0);
                                Sprite.setTeamMode(66, 1);
                                Sprite.setGlobalMode(activeMode[0]);
                                clockRunning = true;
                                markUser = true;
                                markReceiver = true;
                            }
                            // Stoppage: the clock stops. A goal records the scorer and the minute
                            // and waits 90 frames for the celebration; other causes show a message
                            // and wait 72 or 81 frames.
                            if (phase == 2) {
                                clockRunning = false;
                                if (0 != (eventFlags & 0xc)) {
                                    scoring: {
                                        int scoringTeam;
                                        if ((eventFlags & 4) != 0) {
                                            scoringTeam = 1;
                                        } else {
                                            if ((eventFlags & 8) == 0) {
                                                break scoring;
                                            }
                                            scoringTeam = 0;
                                        }
                                        Sprite scorer;
                                        // The scorer is the ball's owner, or else the last player
                                        // to touch it.
                                        if (ballOwner != null) {
                                            scorer = ballOwner;
                                        } else {
                                            scorer = lastTouched;
                                        }
                                        // The minute shown is the clock, capped at periodLength,
                                        // times timeScale / 1080, plus 90 from period 2 on, plus 1
                                        // while inside normal time. Example: with 3-minute halves
                                        // (timeScale 30), elapsed 810 gives 22 + 1 = 23.
                                        int clock;
                                        if (elapsed < periodLength) {
                                            clock = elapsed;
                                        } else {
                                            clock = periodLength;
                                        }
                                        int minute = clock * timeScale / 1080;
                                        if (period > 1) {
                                            minute += 90;
                                        }
                                        if (elapsed < periodLength) {
                                            minute++;
                                        } else {
                                            // high bit marks a goal in added time
                                            minute |= 0x80;
                                        }
                                        goalText = new StringBuffer().append(scorer.name).append(' ')
                                                .append(String.valueOf(minute & 0x7f)).append(" '").toString();
                                        if ((minute & 0x80) != 0) {
                                            goalText = new StringBuffer().append(goalText).append(" +").toString();
                                        }
                                        // The scoring team is passed to setPossession. A scorer
                                        // from team 0 becomes the user's player.
                                        scores[scoringTeam]++;
                                        setPossession(scoringTeam, true);
                                        if (scorer.team == 0) {
                                            userPlayer = scorer;
                                        }
                                    }
                                    phaseTimer = 90;
                                    SoundEngine.play(10, 1);
                                    scoreDirty = true;
                                } else {
                                    // Checks run in this order: restart flags 0x600, end of
                                    // period, foul, side exits, end-line exits. A period ending in
                                    // period 1 or 3 uses the other sound and message 1.
                                    if (0 != (eventFlags & 0x600)) {
                                        SoundEngine.play(5, 1);
                                        showMessage(messages[4], 0);
                                        phaseTimer = 72;
                                    } else if (elapsed >= periodLength) {
                                        if (period != 3 && period != 1) {
                                            SoundEngine.play(6, 1);
                                            showMessage(messages[6], 0);
                                        } else {
                                            SoundEngine.play(7, 1);
                                            showMessage(messages[1], 2);
                                        }
                                        phaseTimer = 81;
                                    } else if (0 != (eventFlags & 0x100)) {
                                        SoundEngine.play(5, 1);
                                        showMessage(messages[10], 0);
                                        phaseTimer = 72;
                                    } else if (0 != (eventFlags & 3)) {
                                        outPlayer = lastTouched;
                                        phaseTimer = 72;
                                        SoundEngine.play(5, 1);
                                        showMessage(messages[12], 0);
                                    } else if (0 != (eventFlags & 0x30)) {
                                        outPlayer = lastTouched;
                                        phaseTimer = 72;
                                        SoundEngine.play(5, 1);
                                        // The end-line message depends on the end (bit 0x10) and
                                        // the last toucher's team, combined by XOR.
                                        if (((0 != (eventFlags & 0x10) ? 1 : 0) ^ (0 != outPlayer.team ? 1 : 0)) != 0) {
                                            showMessage(messages[0], 0);
                                        } else {
                                            showMessage(messages[5], 0);
                                        }
                                    }
                                    Sprite.setGlobalMode(33);
                                }
                            }
                            // Phase 3 setup: the ball is placed near the pitch corner chosen by
                            // eventFlags 0x10 (x) and 0x40 (y), at x ±13259 and y ±8523. The
                            // cut-scene first looks toward x ±12160 on the possessing side, then
                            // back toward the ball.
                            if (phase == 3) {
                                int kickX;
                                if ((eventFlags & 0x10) != 0) {
                                    kickX = -13259;
                                    cameraTargetX = -12416;
                                } else {
                                    kickX = 13259;
                                    cameraTargetX = 12416;
                                }
                                int kickY;
                                if ((eventFlags & 0x40) != 0) {
                                    kickY = 8523;
                                    cameraTargetY = 8192;
                                } else {
                                    kickY = -8523;
                                    cameraTargetY = -7680;
                                }
                                placeBall(kickX, kickY, 36, true);
                                cameraWaypoints[1][0] = cameraTargetX;
                                cameraWaypoints[1][1] = cameraTargetY;
                                if (possessionTeam == 0) {
                                    cameraWaypoints[0][0] = 12160;
                                } else {
                                    cameraWaypoints[0][0] = -12160;
                                }
                                cameraWaypoints[0][1] = 0;
                                Sprite.setSpacing(1536, possessionTeam);
                                Sprite.setSpacing(2342, defendingTeam);
                                Sprite.setTeamMode(98, 0);
                                Sprite.setTeamMode(98, 1);
                                Sprite.setGlobalMode(58);
                                if (possessionTeam == 0) {
                                    // Both teams' zones are packed near the goal being attacked,
                                    // within y ±2581.
                                    Sprite.setZone(0, 1920, 12032, -2581, 2580);
                                    Sprite.setZone(1, 9216, 12032, -2581, 2580);
                                } else {
                                    Sprite.setZone(0, -12032, -9216, -2581, 2580);
                                    Sprite.setZone(1, -12032, -1920, -2581, 2580);
                                }
                                Sprite.applyZones();
                                Sprite[] candidates;
                                Sprite taker;
                                // The taker is whichever of the candidates has the highest
                                // skills[3] + skills[1]. For team 0 the user controls it and the
                                // cut-scene starts at step 0; for team 1 it starts at step 3.
                                int bestSkill = (taker = (candidates = selectPlayers(possessionTeam, 4, 33, false, true))[0]).skills[3] + taker.skills[1];
                                for (int k = 1; k < candidates.length; k++) {
                                    Sprite candidate;
                                    int skill = (candidate = candidates[k]).skills[3] + candidate.skills[1];
                                    if (bestSkill < skill) {
                                        taker = candidate;
                                        bestSkill = skill;
                                    }
                                }
                                if (possessionTeam == 0) {
                                    setUserPlayer(taker);
                                    userPlayer.setAction(3, true);
                                    cutsceneStep = 0;
                                } else {
                                    taker.setAction(15, true);
                                    cutsceneStep = 3;
                                }
                                phaseTimer = 27;
                                // Attackers other than the taker take fixed spots near goal (x
                                // 10624-11392, y 0 or ±1280), negated in x for team 1.
                                Sprite[] attackers = selectPlayers(possessionTeam, 3, 7, false, true);
                                for (int k = 0; k < attackers.length; k++) {
                                    Sprite attacker;
                                    if ((attacker = attackers[k]) != taker) {
                                        int attackX = 0;
                                        switch (k) {
                                            case 0:
                                                attackX = 10624;
                                                attacker.y = -1280;
                                                break;
                                            case 1:
                                                attackX = 10624;
                                                attacker.y = 1280;
                                                break;
                                            case 2:
                                                attackX = 11264;
                                                attacker.y = 0;
                                                break;
                                            case 3:
                                                attackX = 11392;
                                                attacker.y = -1280;
                                                break;
                                            case 4:
                                                attackX = 11392;
                                                attacker.y = 1280;
                                                break;
                                            default:
                                                break;
                                        }
                                        if (possessionTeam == 0) {
                                            attacker.x = attackX;
                                        } else {
                                            attacker.x = -attackX;
                                        }
                                        attacker.setAction(24, true);
                                    }
                                }
                                // One defender stands on the goal line at x ±13184, 1093 off
                                // centre on the ball's y side. players[11] or players[0], on the
                                // side opposite the possessing team, stands at the goal centre.
                                Sprite marker;
                                if ((marker = selectPlayers(defendingTeam, 1, 57, false, true)[0]) != null) {
                                    if ((eventFlags & 0x10) != 0) {
                                        marker.x = -13184;
                                    } else {
                                        marker.x = 13184;
                                    }
                                    if ((eventFlags & 0x40) != 0) {
                                        marker.y = 1093;
                                    } else {
                                        marker.y = -1093;
                                    }
                                    marker.setAction(23, true);
                                }
                                if (possessionTeam == 0) {
                                    players[11].x = 13184;
                                    players[11].y = 0;
                                    players[11].setAction(23, true);
                                } else {
                                    players[0].x = -13184;
                                    players[0].y = 0;
                                    players[0].setAction(23, true);
                                }
                                updateMarkers(true);
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = true;
                            }
                            // Phase 4: the ball is placed at x ±12032, y ±2345 on the side given
                            // by bits 0x10 and 0x40. The taker from selectPlayers(-2) gets the
                            // kick action, and every other player gets action 16.
                            if (phase == 4) {
                                int kickX;
                                if ((eventFlags & 0x10) != 0) {
                                    kickX = -12032;
                                } else {
                                    kickX = 12032;
                                }
                                int kickY;
                                if ((eventFlags & 0x40) != 0) {
                                    kickY = 2345;
                                } else {
                                    kickY = -2345;
                                }
                                placeBall(kickX, kickY, 36, true);
                                cameraTargetX = ballX;
                                cameraTargetY = ballY;
                                Sprite.setGlobalMode(111);
                                Sprite taker = selectPlayers(possessionTeam, 1, -2, false, true)[0];
                                int index = players.length;
                                while (index-- > 0) {
                                    if (players[index] != taker) {
                                        players[index].setAction(16, true);
                                        continue;
                                    }
                                    if (possessionTeam == 0) {
                                        players[index].setAction(7, true);
                                        setUserPlayer(players[index]);
                                        continue;
                                    }
                                    players[index].setAction(27, true);
                                }
                                Sprite.setZone(0, -4480, 2240, Sprite.teamStats[0][3] << 8, -Sprite.teamStats[0][3] << 8);
                                Sprite.setZone(1, -2240, 4480, Sprite.teamStats[1][3] << 8, -Sprite.teamStats[1][3] << 8);
                                Sprite.applyZones();
                                Sprite receiver;
                                // A receiver other than the taker waits at x ∓8064 and y ±4352,
                                // keeping the y side it was on.
                                if ((receiver = selectPlayers(possessionTeam, 1, 59, false, true)[0]) != taker) {
                                    if (possessionTeam == 0) {
                                        receiver.x = -8064;
                                    } else {
                                        receiver.x = 8064;
                                    }
                                    if (receiver.y > 0) {
                                        receiver.y = 4352;
                                    } else {
                                        receiver.y = -4352;
                                    }
                                }
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = true;
                            }
                            // Phase 5 sets both teams' attack lines along the possessing team's
                            // rear shape line.
                            if (phase == 5) {
                                cameraSide = possessionTeam;
                                int lineX = defenceLines[possessionTeam][0];
                                if (possessionTeam == 0) {
                                    Sprite.setAttackLine(lineX, 8704, lineX, -8704, 0);
                                    Sprite.setAttackLine(lineX, 8704, lineX, -8704, 1);
                                } else {
                                    Sprite.setAttackLine(lineX, -8704, lineX, 8704, 0);
                                    Sprite.setAttackLine(lineX, -8704, lineX, 8704, 1);
                                }
                                Sprite.setTeamMode(82, 0);
                                Sprite.setTeamMode(82, 1);
                                markUser = true;
                                markReceiver = true;
                            }
                            // Phase 6: bit 0x1 picks the y side, and the ball sits at foulX just
                            // outside that boundary at height 512, with play confined to a 6720 by
                            // 4352 area around it. Throwers and defenders are placed at the
                            // relative offsets shown, the defenders one unit further than their
                            // opponents.
                            if (phase == 6) {
                                if ((eventFlags & 1) != 0) {
                                    placeBall(foulX, -8904, 512, true);
                                    Sprite.setAttackLine(-13440, -8448, 13440, -8448, possessionTeam);
                                    setPlayArea(foulX - 3360, -4352, 6720, 4352, true);
                                } else {
                                    placeBall(foulX, 9304, 512, true);
                                    Sprite.setAttackLine(13440, 7936, -13440, 7936, possessionTeam);
                                    setPlayArea(foulX - 3360, 8704, 6720, 4352, true);
                                }
                                Sprite.setSpacing(2048, defendingTeam);
                                Sprite.setTeamMode(98, defendingTeam);
                                Sprite.setSpacing(1792, possessionTeam);
                                Sprite.setTeamMode(114, possessionTeam);
                                Sprite.setGlobalMode(58);
                                if (possessionTeam == 0) {
                                    Sprite[] throwers;
                                    (throwers = selectPlayers(possessionTeam, 3, 33, false, true))[0].setAction(5, true);
                                    setUserPlayer(throwers[1]);
                                    userPlayer.placeRelative(768, 1280);
                                    userPlayer.setAction(6, true);
                                    throwers[2].placeRelative(-768, 3840);
                                    throwers[2].setAction(21, true);
                                    Sprite[] markers;
                                    if ((markers = selectPlayers(defendingTeam, 2, 33, false, false))[0] != null) {
                                        markers[0].placeRelative(768, 1281);
                                    }
                                    if (markers[1] != null) {
                                        markers[1].placeRelative(-768, 3841);
                                    }
                                } else {
                                    Sprite[] throwers;
                                    (throwers = selectPlayers(possessionTeam, 3, 33, false, true))[0].setAction(20, true);
                                    throwers[1].placeRelative(768, 1280);
                                    throwers[1].setAction(22, true);
                                    throwers[2].placeRelative(-768, 3840);
                                    throwers[2].setAction(21, true);
                                    setUserPlayer(selectPlayers(defendingTeam, 1, 33, false, true)[0]);
                                    userPlayer.placeRelative(0, 2048);
                                    userPlayer.setAction(6, true);
                                }
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = false;
                            }
                            // Phase 10, the result of a shoot-out kick. In period 4 each kick uses
                            // up one of [4 + team]; a goal adds 1 to the count and result pattern
                            // 1 at bit 8 + 2 * round, and a miss adds pattern 2. The shoot-out
                            // ends when one side's goals exceed the other's plus its kicks left;
                            // for example, 3-0 with 2 away kicks left means 3 > 0 + 2, so home
                            // wins.
                            if (phase == 10) {
                                phaseTimer = 54;
                                if (period == 4) {
                                    scores[4 + possessionTeam]--;
                                    if ((eventFlags & 0xc) != 0) {
                                        scores[2 + possessionTeam]++;
                                        scores[2 + possessionTeam] += 1 << 8 + (penaltyRound << 1);
                                    } else {
                                        scores[2 + possessionTeam] += 2 << 8 + (penaltyRound << 1);
                                    }
                                    boolean decided;
                                    if ((scores[2] & 0xff) > (scores[3] & 0xff) + scores[5]) {
                                        decided = true;
                                        matchFlags &= 0xc;
                                    } else if ((scores[2] & 0xff) + scores[4] < (scores[3] & 0xff)) {
                                        decided = true;
                                        matchFlags = matchFlags & 0xc | 1;
                                    } else {
                                        decided = false;
                                    }
                                    if (decided) {
                                        nextScreen = 35;
                                        break phaseChange;
                                    }
                                } else {
                                    if ((eventFlags & 0xc) != 0) {
                                        scores[4 + possessionTeam]++;
                                        scores[2 + possessionTeam] |= 0x40000;
                                    } else {
                                        scores[2 + possessionTeam] |= 0x80000;
                                    }
                                    if (possessionTeam == 1 && scores[4] != scores[5]) {
                                        if (scores[4] > scores[5]) {
                                            matchFlags &= 0xc;
                                        } else {
                                            matchFlags = matchFlags & 0xc | 1;
                                        }
                                        nextScreen = 35;
                                        break phaseChange;
                                    }
                                }
                                // Otherwise the next taker starts action 29.
                                nextPenaltyTaker().setAction(29, true);
                                markUser = true;
                                markReceiver = false;
                            }
                            // Phase 11, free kick. A spot inside x ±9216, or wide of y ±5161, gets
                            // an outfield taker and is kept on the pitch (y beyond ±8704 becomes
                            // ±7680). A spot central near an end uses selectPlayers(-2) and, when
                            // it lies inside x ±12032 and y ±2345, is moved to that box's corner.
                            if (phase == 11) {
                                int spotX = foulX;
                                int spotY = foulY;
                                Sprite[] takers;
                                if (spotX <= 9216 && spotX >= -9216 || spotY >= 5161 || spotY <= -5161) {
                                    takers = selectPlayers(possessionTeam, 1, 7, false, true);
                                    if (spotX < -13440) {
                                        spotX = -13440;
                                    } else if (spotX > 13440) {
                                        spotX = 13440;
                                    }
                                    if (spotY < -8704) {
                                        spotY = -7680;
                                    } else if (spotY > 8704) {
                                        spotY = 7680;
                                    }
                                } else {
                                    takers = selectPlayers(possessionTeam, 1, -2, false, true);
                                    if ((spotX > 12032 || spotX < -12032) && spotY < 2345 && spotY > -2345) {
                                        if (spotX > 0) {
                                            spotX = 12032;
                                        } else {
                                            spotX = -12032;
                                        }
                                        if (spotY > 0) {
                                            spotY = 2345;
                                        } else {
                                            spotY = -2345;
                                        }
                                    }
                                }
                                placeBall(spotX, spotY, 36, true);
                                int toGoalX;
                                if (possessionTeam == 0) {
                                    toGoalX = 13440 - spotX;
                                } else {
                                    toGoalX = -13440 - spotX;
                                }
                                int toGoalY = -spotY;
                                // Wall size when the spot is past x 3200 toward the goal being
                                // attacked: 2 beyond 9216, 4 when central within y ±5161 (the aim
                                // point's y then shifts 1093 toward the ball's side), and 3 when
                                // wide. Anywhere else the size is 0 and no wall is built.
                                if (possessionTeam == 0 && spotX > 3200) {
                                    cameraWaypoints[0][1] = 0;
                                    if (spotX > 9216) {
                                        wallSize = 2;
                                        cameraWaypoints[0][0] = 10880;
                                    } else if (spotY <= 5161 && spotY >= -5161) {
                                        wallSize = 4;
                                        cameraWaypoints[0][0] = 12160;
                                        if (spotY < 0) {
                                            toGoalY -= 1093;
                                        } else {
                                            toGoalY += 1093;
                                        }
                                    } else {
                                        wallSize = 3;
                                        cameraWaypoints[0][0] = 12160;
                                    }
                                } else if (possessionTeam == 1 && spotX < -3200) {
                                    cameraWaypoints[0][1] = 0;
                                    if (spotX < -9216) {
                                        wallSize = 2;
                                        cameraWaypoints[0][0] = -10880;
                                    } else if (spotY <= 5161 && spotY >= -5161) {
                                        wallSize = 4;
                                        cameraWaypoints[0][0] = -12160;
                                        if (spotY < 0) {
                                            toGoalY -= 1093;
                                        } else {
                                            toGoalY += 1093;
                                        }
                                    } else {
                                        wallSize = 3;
                                        cameraWaypoints[0][0] = -12160;
                                    }
                                } else {
                                    wallSize = 0;
                                }
                                // The formula k / goalDistance, applied as toGoal·k >> 8, scales
                                // the goal direction to a fixed length: 131072 gives 512 units for
                                // the camera look point, 599552 gives 2342 for the wall, 65536
                                // gives 256 for wall spacing and 262144 gives 1024 for the run-up.
                                // max(…, 1) keeps the divisor nonzero.
                                int goalDistance = Sprite.max(Sprite.distance(toGoalX, toGoalY), 1);
                                int lookScale = 131072 / goalDistance;
                                (cameraTarget = new int[2])[0] = spotX + (toGoalX * lookScale >> 8);
                                cameraTarget[1] = spotY + (toGoalY * lookScale >> 8);
                                cameraTargetX = cameraTarget[0];
                                cameraTargetY = cameraTarget[1];
                                // No wall: the teams take zones short of x 9216, and the cut-scene
                                // jumps straight to step 3.
                                if (wallSize == 0) {
                                    if (possessionTeam == 0) {
                                        Sprite.setZone(0, spotX + 1280, 9216, -5161, 5161);
                                        Sprite.setZone(1, spotX + 2560, 9216, -5161, 5161);
                                    } else {
                                        Sprite.setZone(0, -9216, spotX - 2560, -5161, 5161);
                                        Sprite.setZone(1, -9216, spotX - 1280, -5161, 5161);
                                    }
                                    Sprite.applyZones();
                                    cutsceneStep = 3;
                                } else {
                                    int zoneTop;
                                    int zoneBottom;
                                    if (spotY >= -5161 && spotY <= 5161) {
                                        if (spotY < 0) {
                                            zoneTop = -2345;
                                            zoneBottom = 5161;
                                        } else {
                                            zoneTop = -5161;
                                            zoneBottom = 2345;
                                        }
                                    } else {
                                        zoneTop = -3753;
                                        zoneBottom = 3753;
                                    }
                                    if (possessionTeam == 0) {
                                        Sprite.setZone(0, 0, 13440, zoneTop, zoneBottom);
                                        Sprite.setZone(1, 10624, 12032, zoneTop, zoneBottom);
                                    } else {
                                        Sprite.setZone(0, -12032, -10624, zoneTop, zoneBottom);
                                        Sprite.setZone(1, -13440, 0, zoneTop, zoneBottom);
                                    }
                                    Sprite.applyZones();
                                    // Wall members start half the wall's width to one side of the
                                    // wall point (>> 9 halves (wallSize - 1) * 256) and step 256
                                    // across. Example: wallSize 3 gives offsets +256, 0 and -256.
                                    // typeFlags-bit-1 players are skipped without using a place.
                                    int wallDistance = 599552 / goalDistance;
                                    int wallX = spotX + (toGoalX * wallDistance >> 8);
                                    int wallY = spotY + (toGoalY * wallDistance >> 8);
                                    int gap = 65536 / goalDistance;
                                    int memberX = wallX + (toGoalY * gap * (wallSize - 1) >> 9);
                                    int memberY = wallY - (toGoalX * gap * (wallSize - 1) >> 9);
                                    Sprite[] wall;
                                    int member = (wall = selectPlayers(defendingTeam, wallSize, 7, false, true)).length;
                                    while (member-- > 0) {
                                        if (wall[member] != null && (wall[member].typeFlags & 1) == 0) {
                                            wall[member].x = memberX;
                                            wall[member].y = memberY;
                                            wall[member].setAction(23, true);
                                            memberX -= toGoalY * gap >> 8;
                                            memberY += toGoalX * gap >> 8;
                                        }
                                    }
                                    if (takers[0].team == 0) {
                                        cutsceneStep = 0;
                                    } else {
                                        cutsceneStep = 3;
                                    }
                                    phaseTimer = 27;
                                    targetZoom = 720;
                                    cameraWaypoints[1][0] = cameraTarget[0];
                                    cameraWaypoints[1][1] = cameraTarget[1];
                                }
                                Sprite.setSpacing(1536, possessionTeam);
                                Sprite.setSpacing(2342, defendingTeam);
                                Sprite.setTeamMode(98, possessionTeam);
                                Sprite.setTeamMode(98, defendingTeam);
                                Sprite.setGlobalMode(83);
                                // The taker faces the goal and stands still, 1024 units behind the
                                // ball.
                                takers[0].angle = Sprite.angleOf(toGoalX, toGoalY);
                                int runUp = 262144 / goalDistance;
                                takers[0].x = ballX - (toGoalX * runUp >> 8);
                                takers[0].y = ballY - (toGoalY * runUp >> 8);
                                takers[0].dx = 0;
                                takers[0].dy = 0;
                                if (takers[0].team == 0) {
                                    takers[0].setAction(32, true);
                                    setUserPlayer(takers[0]);
                                } else {
                                    takers[0].setAction(36, true);
                                }
                                // With a wall, the other attackers are scattered near goal: a
                                // random x within 2048, and y in the opposite half from a central
                                // ball, or anywhere within ±5161 for a wide one. For a 3-member
                                // wall, one helper stands 2342 from the ball at 21 angle units off
                                // the shot line.
                                if (wallSize != 0) {
                                    Sprite[] attackers;
                                    int index = (attackers = selectPlayers(possessionTeam, 5, 7, false, true)).length;
                                    while (index-- > 0) {
                                        Sprite attacker;
                                        if ((attacker = attackers[index]) != takers[0]) {
                                            if (possessionTeam == 0) {
                                                attacker.x = 9600 + Sprite.random(2048);
                                            } else {
                                                attacker.x = -11648 + Sprite.random(2048);
                                            }
                                            if (spotY <= 5161 && spotY >= -5161) {
                                                if (spotY < 0) {
                                                    attacker.y = Sprite.random(5161);
                                                } else {
                                                    attacker.y = -5161 + Sprite.random(5161);
                                                }
                                            } else {
                                                attacker.y = -5161 + (Sprite.random(5161) << 1);
                                            }
                                            attacker.setAction(24, true);
                                        }
                                    }
                                    Sprite[] helpers;
                                    if (wallSize == 3 && (helpers = selectPlayers(possessionTeam, 1, 57, false, true))[0] != takers[0]) {
                                        int helperAngle;
                                        if (((spotY < 0 ? 1 : 0) ^ (possessionTeam == 1 ? 1 : 0)) != 0) {
                                            helperAngle = takers[0].angle + 21;
                                        } else {
                                            helperAngle = takers[0].angle - 21;
                                        }
                                        helpers[0].x = spotX + (2342 * Sprite.cos(helperAngle) >> 8);
                                        helpers[0].y = spotY + (2342 * Sprite.sin(helperAngle) >> 8);
                                        helpers[0].setAction(24, true);
                                    }
                                }
                                showMessage(messages[3], 0);
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = true;
                            }
                            // Phase 12: every player is pulled back to x ±9216 from the end being
                            // attacked, and the ball goes to the player picked by
                            // selectPlayers(-57).
                            if (phase == 12) {
                                cameraSide = possessionTeam;
                                int index = players.length;
                                while (index-- > 0) {
                                    Sprite player = players[index];
                                    if (possessionTeam == 0) {
                                        if (player.x > 9216) {
                                            player.x = 9216;
                                        }
                                    } else if (player.x < -9216) {
                                        player.x = -9216;
                                    }
                                    player.setAction(23, true);
                                }
                                giveBallTo(selectPlayers(possessionTeam, 1, -57, false, true)[0]);
                                showMessage(messages[17], 0);
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = false;
                            }
                            // Phase 13, shoot-out kick setup: players line up by slot along the
                            // centre (x = slot * 256 - 1536 plus up to 255), team 0 above and team
                            // 1 below y = 0. The view faces the kicking team and the next taker
                            // gets the ball. Message 11 appears only for team 0's first kick of
                            // period 4.
                            if (phase == 13) {
                                cameraSide = possessionTeam;
                                eventFlags = 0;
                                outPlayer = null;
                                setMirrored(possessionTeam == 1);
                                int index = players.length;
                                while (index-- > 0) {
                                    Sprite player;
                                    (player = players[index]).x = (player.slot << 8) - 1536 + Sprite.random(256);
                                    if (player.team == 0) {
                                        player.y = 256 + Sprite.random(1024);
                                    } else {
                                        player.y = -256 - Sprite.random(1024);
                                    }
                                    player.setAction(23, true);
                                }
                                giveBallTo(nextPenaltyTaker());
                                if (period == 4 && possessionTeam == 0 && penaltyRound == 0) {
                                    showMessage(messages[11], 0);
                                }
                                SoundEngine.play(5, 1);
                                markUser = true;
                                markReceiver = false;
                            }
                        }
                        // Per-frame work of the active phase.
                        phaseUpdate: switch (phase) {
                            case 1:
                                playPhase();
                                break;
                            // Stoppage countdown. After a goal the celebration starts at tick 72
                            // and the message clears at 54. Otherwise, at tick 63, a finished
                            // period with a decided score (or period 1 with option 10 at 2) ends
                            // the match: bit 0 clear for a team 0 win, set for a team 1 win, bit 1
                            // for a draw.
                            case 2:
                                {
                                    if (phaseTimer != 0) {
                                        phaseTimer--;
                                        if ((eventFlags & 0xc) != 0) {
                                            if (phaseTimer == 72) {
                                                Sprite.setGlobalMode(111);
                                                startCelebration();
                                                break;
                                            }
                                            if (phaseTimer == 54) {
                                                showMessage((String) null, 1);
                                                matchFlags = matchFlags & 3 | 4;
                                                markUser = false;
                                                markReceiver = false;
                                            }
                                            break;
                                        }
                                        if ((eventFlags & 0x600) == 0 && elapsed >= periodLength && (period == 3 && scores[0] != scores[1]
                                                || period == 1 && (scores[0] != scores[1] || optionTable[10][0] == 2)) && phaseTimer == 63) {
                                            if (scores[0] > scores[1]) {
                                                matchFlags &= 0xc;
                                                nextScreen = 35;
                                                break;
                                            }
                                            if (scores[0] < scores[1]) {
                                                matchFlags = matchFlags & 0xc | 1;
                                                nextScreen = 35;
                                                break;
                                            }
                                            matchFlags |= 2;
                                            nextScreen = 35;
                                        }
                                        break;
                                    }
                                    // When the countdown ends, the restart is chosen: goal to
                                    // kickoff, 0x200 to phase 12, 0x400 to phase 11, end of period
                                    // to the next period, foul to phase 11, side exit to phase 6,
                                    // end line to phase 3 or 4 by the last toucher's team, and
                                    // otherwise open play.
                                    if ((eventFlags & 0xc) != 0) {
                                        SoundEngine.stop();
                                        nextPhase = 0;
                                        break;
                                    }
                                    if ((eventFlags & 0x200) != 0) {
                                        setPossession(outPlayer.team, true);
                                        nextPhase = 12;
                                        break;
                                    }
                                    if ((eventFlags & 0x400) != 0) {
                                        setPossession(outPlayer.team, true);
                                        nextPhase = 11;
                                        break;
                                    }
                                    // Period changes. After period 0, elapsed is kept and
                                    // periodLength grows to 97200 / timeScale, so the clock runs
                                    // on from 45:00 to 90:00. Period 1 restarts at 0 for 16200 /
                                    // timeScale (15:00), period 2 keeps elapsed and extends to
                                    // 32400 / timeScale (30:00), and period 3 leads to the
                                    // shoot-out. With timeScale 30 these are 3240, 540 and 1080
                                    // frames.
                                    if (elapsed >= periodLength) {
                                        switch (period) {
                                            case 0:
                                                elapsed = periodLength;
                                                periodLength = 97200 / timeScale;
                                                periodTitle = 76;
                                                periodMessage = 145;
                                                break;
                                            case 1:
                                                elapsed = 0;
                                                periodLength = 16200 / timeScale;
                                                periodTitle = 109;
                                                periodMessage = 143;
                                                break;
                                            case 2:
                                                elapsed = periodLength;
                                                periodLength = 32400 / timeScale;
                                                periodTitle = 76;
                                                periodMessage = 145;
                                                break;
                                            case 3:
                                                {
                                                    period++;
                                                    periodDirty = true;
                                                    setPossession(0, false);
                                                    nextPhase = 13;
                                                    periodTitle = 109;
                                                    periodMessage = 144;
                                                    nextScreen = 33;
                                                    break phaseUpdate;
                                                }
                                            default:
                                                break;
                                        }
                                        period++;
                                        periodDirty = true;
                                        kickoffFlags |= 2;
                                        nextPhase = 0;
                                        nextScreen = 33;
                                        break;
                                    }
                                    if ((eventFlags & 0x100) != 0) {
                                        setPossession(foulingPlayer.team, true);
                                        nextPhase = 11;
                                        foulingPlayer.markFlags = 0;
                                        foulingPlayer = null;
                                        break;
                                    }
                                    if ((eventFlags & 3) != 0) {
                                        setPossession(outPlayer.team, true);
                                        nextPhase = 6;
                                        break;
                                    }
                                    if ((eventFlags & 0x10) != 0) {
                                        if (outPlayer.team != 0) {
                                            setPossession(0, false);
                                            nextPhase = 4;
                                            break;
                                        }
                                        setPossession(1, false);
                                        nextPhase = 3;
                                        break;
                                    }
                                    if ((eventFlags & 0x20) != 0) {
                                        if (outPlayer.team == 0) {
                                            setPossession(1, false);
                                            nextPhase = 4;
                                            break;
                                        }
                                        setPossession(0, false);
                                        nextPhase = 3;
                                        break;
                                    }
                                    nextPhase = 1;
                                    break;
                                }
                            // Phase 3 cut-scene. Step 0 counts down (sound at 9), then looks at
                            // waypoint 0 with targetZoom 720. Step 1 waits for any key and heads
                            // for waypoint 1, step 2 waits until within 108 on both axes, step 3
                            // waits for someone to own the ball (counting down when team 1 takes
                            // it), and later steps play on.
                            case 3:
                                switch (cutsceneStep) {
                                    case 0:
                                        if (phaseTimer != 0) {
                                            if (--phaseTimer == 9) {
                                                SoundEngine.play(10, 1);
                                            }
                                            break phaseUpdate;
                                        }
                                        (cameraTarget = new int[2])[0] = cameraWaypoints[0][0];
                                        cameraTarget[1] = cameraWaypoints[0][1];
                                        targetZoom = 720;
                                        cutsceneStep++;
                                        break phaseUpdate;
                                    case 1:
                                        if (keys != 0) {
                                            cameraTarget[0] = cameraWaypoints[1][0];
                                            cameraTarget[1] = cameraWaypoints[1][1];
                                            cutsceneStep++;
                                        }
                                        break phaseUpdate;
                                    case 2:
                                        if (Sprite.abs(cameraTarget[0] - cameraTargetX) < 108 && Sprite.abs(cameraTarget[1] - cameraTargetY) < 108) {
                                            cutsceneStep++;
                                        }
                                        break phaseUpdate;
                                    case 3:
                                        if (possessionTeam != 0) {
                                            if (phaseTimer != 0) {
                                                phaseTimer--;
                                            }
                                            if (phaseTimer == 9) {
                                                SoundEngine.play(10, 1);
                                            }
                                        }
                                        if (ballOwner != null) {
                                            cameraTarget = null;
                                            targetZoom = 108;
                                            Sprite.setTeamMode(66, 0);
                                            Sprite.setTeamMode(66, 1);
                                            eventFlags = 0;
                                            outPlayer = null;
                                            clockRunning = true;
                                            cutsceneStep++;
                                        }
                                        break phaseUpdate;
                                    default:
                                        playPhase();
                                        // Open play resumes when the ball is inside x ±10624, or
                                        // on the positive-x side for team 1 or the negative-x side
                                        // for team 0.
                                        if (ballX < 10624 && ballX > -10624 || ballX > 0 && possessionTeam == 1 || ballX < 0 && possessionTeam == 0) {
                                            nextPhase = 1;
                                        }
                                        break phaseUpdate;
                                }
                            // Phase 4 lasts until the ball is inside x ±9216.
                            case 4:
                                if (ballX < 9216 && ballX > -9216) {
                                    nextPhase = 1;
                                }
                                break;
                            case 5:
                                kickoffPhase();
                                break;
                            // Phase 6 ends when the ball is back within y ±8704 or on the ground.
                            case 6:
                                if (ballY < 8704 && ballY > -8704 || ballZ <= 36) {
                                    nextPhase = 1;
                                }
                                break;
                            // Phase 10 waits out its timer, hands over the kick, and then sets up
                            // the next one in phase 13.
                            case 10:
                                {
                                    if (phaseTimer != 0) {
                                        phaseTimer--;
                                        break;
                                    }
                                    setPossession(possessionTeam, true);
                                    if (possessionTeam == 0) {
                                        penaltyRound++;
                                        if (period == 5) {
                                            scores[2] &= ~0xc0000;
                                            scores[3] &= ~0xc0000;
                                        } else if (penaltyRound == 5) {
                                            period++;
                                            periodDirty = true;
                                        }
                                    }
                                    nextPhase = 13;
                                    break;
                                }
                            // Phase 11 runs the same camera steps as phase 3, using the
                            // cameraTarget built at setup, then keeps the shape logic running
                            // until someone owns the ball.
                            case 11:
                                switch (cutsceneStep) {
                                    case 0:
                                        if (phaseTimer != 0) {
                                            if (--phaseTimer == 9) {
                                                SoundEngine.play(10, 0);
                                            }
                                            break phaseUpdate;
                                        }
                                        cameraTarget[0] = cameraWaypoints[0][0];
                                        cameraTarget[1] = cameraWaypoints[0][1];
                                        cutsceneStep++;
                                        break phaseUpdate;
                                    case 1:
                                        if (keys != 0) {
                                            cameraTarget[0] = cameraWaypoints[1][0];
                                            cameraTarget[1] = cameraWaypoints[1][1];
                                            cutsceneStep++;
                                        }
                                        break phaseUpdate;
                                    case 2:
                                        if (Sprite.abs(cameraTarget[0] - cameraTargetX) < 108 && Sprite.abs(cameraTarget[1] - cameraTargetY) < 108) {
                                            SoundEngine.stop();
                                            cutsceneStep++;
                                        }
                                        break phaseUpdate;
                                    default:
                                        if (ballOwner != null) {
                                            nextPhase = 1;
                                            break phaseUpdate;
                                        }
                                        updateDefence(0);
                                        updateDefence(1);
                                        updateAttack(0);
                                        updateAttack(1);
                                        break phaseUpdate;
                                }
                            // Phase 12 holds positions until the ball is set moving along x.
                            case 12:
                                if (ballVelX != 0) {
                                    cameraTarget = null;
                                    nextPhase = 1;
                                    break;
                                }
                                updateDefence(0);
                                updateDefence(1);
                                updateAttack(0);
                                updateAttack(1);
                                break;
                            // Phase 13: once the shot moves, the camera looks at the goal. The
                            // kick is settled when the ball crosses a boundary or, after a touch,
                            // slows below 28.
                            case 13:
                                {
                                    if (ballVelX != 0) {
                                        cameraTarget[1] = 0;
                                        if (possessionTeam == 0) {
                                            cameraTarget[0] = 12416;
                                        } else {
                                            cameraTarget[0] = -12416;
                                        }
                                    }
                                    if (ballOutFlags == 0 && (lastTouched == null || Sprite.distance(ballVelX, ballVelY) >= 28)) {
                                        break;
                                    }
                                    eventFlags |= ballOutFlags;
                                    nextPhase = 10;
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    // Team and sprite updates run last, after the phase logic has set their modes.
                    Sprite.updateTeam(0);
                    Sprite.updateTeam(1);
                    Sprite.updateAll();
                    int index = players.length;
                    while (index-- > 0) {
                        players[index].update();
                    }
                }
                // Camera choice, in order of priority: the followed sprite, the fixed target, the
                // last toucher while it runs with the ball, the ball during play, or the ball at
                // kickoff and side restarts with other settings.
                if (!paused) {
                    if (cameraFollow != null) {
                        moveCamera(cameraFollow.x, cameraFollow.y, followZoom, 8388607, false, false);
                    } else if (cameraTarget != null) {
                        moveCamera(cameraTarget[0], cameraTarget[1], targetZoom, 8388607, false, false);
                    } else if (phase != 0 && phase != 6 && lastTouched != null && ((lastTouched.typeFlags & 1) == 0 && (lastTouched.stateFlags & 2) != 0
                            && (lastTouched.action != 30 || (3L & 1L << lastTouched.actionFrame) == 0L) || (lastTouched.typeFlags & 1) != 0 && ballHolder != null)) {
                        // forward is the velocity along the player's facing; it is compared with
                        // speed * facingCos to detect turning.
                        int cos = Sprite.cos(lastTouched.angle);
                        int sin = Sprite.sin(lastTouched.angle);
                        int forward = lastTouched.dx * cos + lastTouched.dy * sin;
                        int speed = Sprite.magnitude(lastTouched.dx, lastTouched.dy);
                        int driftX = lastTouched.x - lastFocusX;
                        int driftY = lastTouched.y - lastFocusY;
                        project(lastTouched.x, lastTouched.y, 0, mirrored);
                        // The camera locks while an outfield player moves off its facing, or
                        // during frames 5-8 (mask 0x1e0) of action 30 for a typeFlags-bit-1
                        // player.
                        if ((lastTouched.typeFlags & 1) == 0 && forward < speed * facingCos
                                || (lastTouched.typeFlags & 1) != 0 && lastTouched.action == 30 && (0x1e0L & 1L << lastTouched.actionFrame) != 0L) {
                            cameraLocked = true;
                        }
                        // It unlocks when the projected player leaves the 45-85 screen box, or has
                        // drifted more than 512 units (512² = 262144) from lastFocus.
                        if (screenX < 45 || screenX > 85 || screenY < 45 || screenY > 85 || driftX * driftX + driftY * driftY > 262144) {
                            cameraLocked = false;
                        }
                        if (!cameraLocked) {
                            lastFocusX = lastTouched.x;
                            lastFocusY = lastTouched.y;
                            screenY = 0;
                            if (lastTouched.team == 0) {
                                screenX = 13;
                            } else {
                                screenX = -13;
                            }
                            int zoom;
                            int limit;
                            if ((lastTouched.typeFlags & 1) != 0 && ballHolder != null && lastTouched.actionStage == 3) {
                                zoom = 28;
                                limit = 8388607;
                            } else {
                                zoom = 142;
                                limit = 46;
                            }
                            cameraSide = lastTouched.team;
                            moveCamera(lastTouched.x, lastTouched.y, zoom, limit, true, true);
                        }
                    } else if (phase != 0 && phase != 6) {
                        if (cameraSide == 0) {
                            screenX = 13;
                        } else {
                            screenX = -13;
                        }
                        screenY = 0;
                        moveCamera(ballX, ballY, 284, 77, true, true);
                    } else {
                        moveCamera(ballX, ballY, 355, 95, false, true);
                    }
                    // Perspective of the pitch origin: depth = y * 211 / 256, rise = y * 144 /
                    // 256, and scale = 69694208 / (depth + 39673). With the camera at (0, 0) the
                    // scale is 1756 and the origin lands at (65, 65); with the camera at x 1000 it
                    // moves to 65 - 26 = 39.
                    int viewX;
                    if (!mirrored) {
                        viewX = cameraTargetX;
                    } else {
                        viewX = -cameraTargetX;
                    }
                    int depth = cameraTargetY * 211 >> 8;
                    int rise = cameraTargetY * 144 >> 8;
                    int scale = 69694208 / (depth - -39673);
                    pitchCenterX = 65 - (scale * viewX >> 16);
                    pitchCenterY = 65 + (scale * rise >> 16);
                }
                // The pitch is repainted every frame inside the area between header and footer.
                graphics.setColor(6723891);
                graphics.fillRect(0, headerHeight, 130, 130 - (headerHeight << 1));
                graphics.setClip(0, headerHeight, 130, 130 - (headerHeight << 1));
                graphics.setColor(16777215);
                int polygonStart = 0;
                int mirrorPass = 0;
                int previousX = 0;
                int previousY = 0;
                // Each pitchLines entry, doubled into code, holds the index of an (x, y) pair in
                // pitchCoords in its low 6 bits. Bit 0x40 negates x, 0x100 draws the polygon again
                // mirrored, and 0x180 ends a polygon. The first point of each polygon only sets
                // the pen.
                for (int point = 0; point < pitchLines.length; point++) {
                    int code = pitchLines[point] << 1;
                    int pointX;
                    if ((((code & 0x40) == 0 ? 1 : 0) ^ mirrorPass) != 0) {
                        pointX = pitchCenterX + pitchCoords[code & 0x3f];
                    } else {
                        pointX = pitchCenterX - pitchCoords[code & 0x3f];
                    }
                    int pointY = pitchCenterY - pitchCoords[(code & 0x3f) + 1];
                    if (point != polygonStart) {
                        boolean visible = false;
                        int bottom = 130 - headerHeight;
                        // A segment is drawn when either end is inside the view or when it crosses
                        // one of the edges tested below; other segments are skipped.
                        if (previousX >= 0 && previousX <= 130 && previousY >= headerHeight && previousY <= 130 - headerHeight
                                || pointX >= 0 && pointX <= 130 && pointY >= headerHeight && pointY <= 130 - headerHeight) {
                            visible = true;
                        } else if (Sprite.segmentsIntersect(previousX, previousY, pointX, pointY, headerHeight, 0, 130, headerHeight)) {
                            visible = true;
                        } else if (Sprite.segmentsIntersect(previousX, previousY, pointX, pointY, 0, headerHeight, 0, bottom)) {
                            visible = true;
                        } else if (Sprite.segmentsIntersect(previousX, previousY, pointX, pointY, 130, headerHeight, 130, bottom)) {
                            visible = true;
                        } else if (Sprite.segmentsIntersect(previousX, previousY, pointX, pointY, 0, bottom, 130, bottom)) {
                            visible = true;
                        }
                        if (visible) {
                            graphics.drawLine(previousX, previousY, pointX, pointY);
                        }
                        // a polygon flagged 0x100 is drawn again mirrored
                        if (mirrorPass == 0 && (code & 0x100) != 0) {
                            point = polygonStart - 1;
                            mirrorPass = 1;
                            continue;
                        }
                        if ((code & 0x180) != 0) {
                            polygonStart = point + 1;
                            mirrorPass = 0;
                            continue;
                        }
                    }
                    previousX = pointX;
                    previousY = pointY;
                }
                // The centre spot and circle are hidden when the origin is far out of view. Spot 2
                // is hidden unless pitchCenterX is at least 273, and spot 1 unless it is at most
                // -130.
                int centreHidden = pitchCenterX >= -64 && pitchCenterX <= 194 && pitchCenterY >= -38 && pitchCenterY <= 168 ? 0 : 1;
                int spotBHidden = pitchCenterX < 273 ? 1 : 0;
                int spotAHidden = pitchCenterX > -130 ? 1 : 0;
                int spot = pitchSpots.length;
                while (spot-- > 0) {
                    if (spot == 0 && centreHidden != 0 || spot == 1 && spotAHidden != 0 || spot == 2 && spotBHidden != 0) {
                        continue;
                    }
                    int code = pitchSpots[spot] << 1;
                    int spotX;
                    if ((code & 0x40) == 0) {
                        spotX = pitchCenterX + pitchCoords[code];
                    } else {
                        code &= 0x3f;
                        spotX = pitchCenterX - pitchCoords[code];
                    }
                    graphics.fillRect(spotX - 1, pitchCenterY - pitchCoords[code + 1] - 1, 3, 3);
                }
                if (centreHidden == 0) {
                    graphics.drawArc(pitchCenterX - 62, pitchCenterY - 33, 124, 70, 0, 360);
                    graphics.setClip(0, 0, 130, 130);
                }
                graphics.setClip(0, headerHeight, 130, 130 - (headerHeight << 1));
                // Scenery is projected and culled against the 130 by 130 view using its width, its
                // height and Graphics anchor bits (RIGHT 8, HCENTER 1, BOTTOM 0x20, VCENTER 2).
                // Objects that pass join the draw list.
                drawCount = 0;
                int item = scenery.length;
                while (item-- > 0) {
                    short[] object;
                    project((object = scenery[item])[1], object[2], object[3], false);
                    short anchor = object[4];
                    int left = screenX;
                    if ((anchor & 8) != 0) {
                        left -= object[5];
                    } else if ((anchor & 1) != 0) {
                        left -= object[5] >> 1;
                    }
                    if (left < 130 && left + object[5] >= 0) {
                        int top = screenY;
                        if ((anchor & 0x20) != 0) {
                            top -= object[6];
                        } else if ((anchor & 2) != 0) {
                            top -= object[6] >> 1;
                        }
                        if (top < 130 && top + object[6] >= 0) {
                            int[] entry;
                            (entry = drawList[drawCount])[0] = object[0];
                            entry[1] = object[1];
                            entry[2] = object[2];
                            entry[3] = object[3];
                            entry[4] = screenX;
                            entry[5] = screenY;
                            entry[6] = anchor;
                            drawCount++;
                        }
                    }
                }
                // Players are queued as 0x20 | index. When queueDraw returns true, a shadow is
                // drawn at the screen position of the entry it just added. Otherwise the player is
                // marked hidden, and only the marked user or receiver gets drawPlayerMarker.
                int playerIndex = players.length;
                while (playerIndex-- > 0) {
                    Sprite player = players[playerIndex];
                    if (queueDraw(0x20 | playerIndex, player.x, player.y, 0, 33, 32, 17)) {
                        player.markVisible();
                        graphics.setColor(5596723);
                        graphics.fillRect(drawList[drawCount - 1][4] - 3, drawList[drawCount - 1][5] - 1, 6, 3);
                        continue;
                    }
                    player.markHidden();
                    boolean isUser;
                    boolean highlighted;
                    if (markUser && player == userPlayer) {
                        isUser = true;
                        highlighted = false;
                    } else {
                        if (!markReceiver || player != passTarget) {
                            continue;
                        }
                        isUser = false;
                        if ((player.markFlags & 1) != 0) {
                            highlighted = true;
                        } else {
                            highlighted = false;
                        }
                    }
                    drawPlayerMarker(isUser, highlighted);
                }
                // A free ball is queued at its height, and a ground mark is drawn at its projected
                // floor point.
                if (ballHolder == null) {
                    queueDraw(3, ballX, ballY, ballZ, 3, 0, 0);
                    project(ballX, ballY, 0, mirrored);
                    graphics.setColor(5596723);
                    graphics.drawLine(screenX - 1, screenY, screenX + 1, screenY);
                }
                // The far goal goes to the end of the list, with the ball after it when the ball's
                // z is at least the goal's. The rest is sorted so that larger world y is drawn
                // first.
                if (drawCount > 0) {
                    int farGoal = -1;
                    int ballEntry = -1;
                    int sortEnd;
                    int entryIndex = sortEnd = drawCount;
                    while (entryIndex-- > 0) {
                        int kind;
                        if ((kind = drawList[entryIndex][0]) == 1) {
                            farGoal = entryIndex;
                            continue;
                        }
                        if (kind == 3) {
                            ballEntry = entryIndex;
                        }
                    }
                    // the far goal, and a ball behind it, are drawn last
                    if (farGoal != -1) {
                        if (ballEntry != -1 && drawList[ballEntry][3] >= drawList[farGoal][3]) {
                            int[] swap = drawList[--sortEnd];
                            drawList[sortEnd] = drawList[ballEntry];
                            drawList[ballEntry] = swap;
                        }
                        int[] swap = drawList[--sortEnd];
                        drawList[sortEnd] = drawList[farGoal];
                        drawList[farGoal] = swap;
                    }
                    while (sortEnd-- > 1) {
                        int other = sortEnd;
                        while (other-- > 0) {
                            if (drawList[other][2] < drawList[sortEnd][2]) {
                                int[] swap = drawList[other];
                                drawList[other] = drawList[sortEnd];
                                drawList[sortEnd] = swap;
                            }
                        }
                    }
                    // Near and far goals pick image A or B by the sign of their x. Player entries
                    // carry the sprite index in their low 5 bits.
                    for (int entry = 0; entry < drawCount; entry++) {
                        switch (drawList[entry][0]) {
                            case 0:
                                if (drawList[entry][1] <= 0) {
                                    drawImage(goalNearA, drawList[entry][4], drawList[entry][5] + 3, drawList[entry][6]);
                                    break;
                                }
                                drawImage(goalNearB, drawList[entry][4], drawList[entry][5] + 3, drawList[entry][6]);
                                break;
                            case 1:
                                if (drawList[entry][1] <= 0) {
                                    drawImage(goalFarA, drawList[entry][4], drawList[entry][5] - 4, drawList[entry][6]);
                                    break;
                                }
                                drawImage(goalFarB, drawList[entry][4], drawList[entry][5] - 4, drawList[entry][6]);
                                break;
                            case 2:
                                drawImage(cornerFlagImage, drawList[entry][4], drawList[entry][5], drawList[entry][6]);
                                break;
                            case 3:
                                drawBall(drawList[entry][4], drawList[entry][5]);
                                break;
                            default:
                                {
                                    int owner = drawList[entry][0] & 0x1f;
                                    players[owner].drawAt(drawList[entry][4], drawList[entry][5]);
                                    break;
                                }
                        }
                    }
                }
                graphics.setClip(0, 0, 130, 130);
                // HUD header: repainted on forced redraws, while paused, or while hudRedraw is
                // set. During shoot-outs or a pause it is blanked instead.
                if (((matchFlags & 8) != 0 || paused || hudRedraw) && screen == 45) {
                    if (!paused && period != 4 && period != 5) {
                        // The first frame past periodLength repaints once to switch to the
                        // after-time display.
                        if (elapsed > periodLength && !overtimeShown) {
                            overtimeShown = true;
                            periodDirty = true;
                            clockDirty = true;
                        }
                        if (periodDirty) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, hudLayout[2], headerHeight);
                            if (elapsed < periodLength) {
                                int label;
                                switch (period) {
                                    case 0:
                                        label = 15;
                                        break;
                                    case 1:
                                        label = 16;
                                        break;
                                    case 2:
                                        label = 13;
                                        break;
                                    default:
                                        label = 14;
                                        break;
                                }
                                drawText(messages[label], hudLayout[0], hudLayout[1], 20);
                            }
                            periodDirty = false;
                        }
                        // The clock repaints every 32 frames or when flagged. Example: elapsed 900
                        // with timeScale 30 is 1500 s, shown as 25:00.
                        if ((frameCount & 0x1f) == 0 || clockDirty) {
                            graphics.setColor(0);
                            graphics.fillRect(hudLayout[2], 0, hudLayout[4] - hudLayout[2], headerHeight);
                            if (elapsed < periodLength) {
                                int totalSeconds;
                                int minutes = (totalSeconds = elapsed * timeScale / 18) / 60;
                                int seconds = totalSeconds % 60;
                                String minuteText;
                                if (minutes < 10) {
                                    minuteText = new StringBuffer().append('0').append(String.valueOf(minutes)).toString();
                                } else {
                                    minuteText = String.valueOf(minutes);
                                }
                                String secondText;
                                if (seconds < 10) {
                                    secondText = new StringBuffer().append('0').append(String.valueOf(seconds)).toString();
                                } else {
                                    secondText = String.valueOf(seconds);
                                }
                                drawText(new StringBuffer().append(minuteText).append(":").append(secondText).toString(), hudLayout[2], hudLayout[3], 20);
                            } else {
                                drawText(messages[9], hudLayout[0], hudLayout[1], 20);
                            }
                            clockDirty = false;
                        }
                        // Scores are drawn beside the two flags, each flag on a filled box.
                        if (scoreDirty) {
                            graphics.setColor(0);
                            graphics.fillRect(hudLayout[4] - 1, 0, 130 - (hudLayout[4] - 1), headerHeight);
                            int textY = hudLayout[5] - 2;
                            drawText(String.valueOf(scores[0]), hudLayout[4] + 1 + 13 + 1 + 2, textY, 20);
                            drawText("-", hudLayout[4] + 1 + 130 >> 1, textY, 17);
                            drawText(String.valueOf(scores[1]), 114, textY, 24);
                            graphics.setColor(11316396);
                            graphics.fillRect(hudLayout[4] + 1, hudLayout[5], 13, 9);
                            graphics.fillRect(116, hudLayout[5], 13, 9);
                            drawImage(homeFlag, hudLayout[4] + 2, hudLayout[5] + 1, 20);
                            drawImage(awayFlag, 117, hudLayout[5] + 1, 20);
                            scoreDirty = false;
                        }
                    } else {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 130, headerHeight);
                    }
                }
                if (((matchFlags & 8) != 0 || paused || hudRedraw) && screen == 45) {
                    if (paused) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 130 - headerHeight, 130, headerHeight);
                    } else {
                        // Footer: the user's player name, and a power bar clipped to hudLayout[8]
                        // * power / 256 pixels; for example, power 128 with width 29 shows 14
                        // pixels.
                        if (markUser && userPlayer != null) {
                            if (nameDirty) {
                                hudRedraw = false;
                                graphics.setColor(0);
                                graphics.fillRect(0, 130 - headerHeight, hudLayout[6], headerHeight);
                                if (userPlayer.name != null) {
                                    drawText(userPlayer.name, hudLayout[11], hudLayout[12], 36);
                                }
                                nameDirty = false;
                            }
                            if (powerDirty) {
                                graphics.setColor(0);
                                graphics.fillRect(hudLayout[6], 130 - headerHeight, 30, headerHeight);
                                if (Sprite.power > 0) {
                                    int barX = hudLayout[6];
                                    int barY = hudLayout[7] - (headerHeight >> 1);
                                    drawImage(powerBarFrame, barX, barY, 20);
                                    graphics.setClip(barX + 1, barY + 1, hudLayout[8] * Sprite.power >> 8, 1);
                                    drawImage(powerBarFill, barX + 1, barY + 1, 20);
                                    graphics.setClip(0, 0, 130, 130);
                                }
                                powerDirty = false;
                            }
                        }
                        // Shoot-out board: for each of five kicks, the two result bits choose
                        // which part of penaltyMarks (scored or missed) shows through a 7 by 7
                        // clip.
                        if (period == 4 && penaltyMarks != null) {
                            graphics.drawImage(penaltyBoard, hudLayout[15], hudLayout[17], 40);
                            graphics.drawImage(penaltyBoard, hudLayout[15], hudLayout[18], 40);
                            int markX = hudLayout[16] + 8;
                            graphics.drawImage(homeFlag, markX, hudLayout[20], 3);
                            graphics.drawImage(awayFlag, markX, hudLayout[19], 3);
                            markX += 10;
                            for (int kick = 0; kick < 5; kick++) {
                                int homeKick = scores[2] >> 8 + (kick << 1) & 3;
                                int awayKick = scores[3] >> 8 + (kick << 1) & 3;
                                if (homeKick == 1) {
                                    graphics.setClip(markX, hudLayout[20] - 3, 7, 7);
                                    graphics.drawImage(penaltyMarks, markX, hudLayout[20] + 4, 6);
                                } else if (homeKick == 2) {
                                    graphics.setClip(markX, hudLayout[20] - 3, 7, 7);
                                    graphics.drawImage(penaltyMarks, markX, hudLayout[20] - 3, 6);
                                }
                                if (awayKick == 1) {
                                    graphics.setClip(markX, hudLayout[19] - 3, 7, 7);
                                    graphics.drawImage(penaltyMarks, markX, hudLayout[19] + 4, 6);
                                } else if (awayKick == 2) {
                                    graphics.setClip(markX, hudLayout[19] - 3, 7, 7);
                                    graphics.drawImage(penaltyMarks, markX, hudLayout[19] - 3, 6);
                                }
                                markX += 12;
                            }
                        } else if (period == 5 && penaltyMarks != null) {
                            graphics.drawImage(suddenDeathBoard, hudLayout[21], hudLayout[23], 40);
                            graphics.drawImage(suddenDeathBoard, hudLayout[21], hudLayout[24], 40);
                            int markX = hudLayout[22] + 8;
                            graphics.drawImage(homeFlag, markX, hudLayout[26], 3);
                            graphics.drawImage(awayFlag, markX, hudLayout[25], 3);
                            markX += 10;
                            int homeKick = scores[2] >> 18 & 3;
                            int awayKick = scores[3] >> 18 & 3;
                            if (homeKick == 1) {
                                graphics.setClip(markX, hudLayout[20] - 3, 7, 7);
                                graphics.drawImage(penaltyMarks, markX, hudLayout[20] + 4, 6);
                            } else if (homeKick == 2) {
                                graphics.setClip(markX, hudLayout[20] - 3, 7, 7);
                                graphics.drawImage(penaltyMarks, markX, hudLayout[20] - 3, 6);
                            }
                            if (awayKick == 1) {
                                graphics.setClip(markX, hudLayout[19] - 3, 7, 7);
                                graphics.drawImage(penaltyMarks, markX, hudLayout[19] + 4, 6);
                            } else if (awayKick == 2) {
                                graphics.setClip(markX, hudLayout[19] - 3, 7, 7);
                                graphics.drawImage(penaltyMarks, markX, hudLayout[19] - 3, 6);
                            }
                        }
                    }
                }
                drawMessage(65);
                // The corner indicator is drawn only when flagged.
                if (!paused && indicatorDirty) {
                    graphics.setColor(0);
                    int indicatorX = hudLayout[6] + 29 + 1;
                    graphics.fillRect(indicatorX, 130 - headerHeight, 130 - indicatorX, headerHeight);
                    graphics.setColor(16776960);
                    graphics.fillRect(126, 128, 1, 1);
                    graphics.fillRect(125, 127, 3, 1);
                    graphics.fillRect(124, 126, 5, 1);
                    graphics.fillRect(123, 125, 7, 1);
                    indicatorDirty = false;
                }
                // Key 0x100 pauses play and is consumed.
                if (!paused && (keys & 0x100) != 0) {
                    paused = true;
                    clearKeys();
                    SoundEngine.stop();
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    keys &= ~0x100;
                }
                // Pause menu. pauseTitle selects the state: 125 is the main list, 124 a sub-state
                // left with the back key, and 105 and 65 are confirmation prompts.
                if (paused) {
                    if (cheatsEnabled && (keys & 0x40) != 0) {
                        elapsed = periodLength;
                        if (period < 1 && (scores[0] != scores[1] || optionTable[10][0] == 2)) {
                            period = 1;
                        } else {
                            period = 3;
                        }
                        if (phase == 2) {
                            phaseTimer = 64;
                        }
                    }
                    leftSoftKey = 118;
                    rightSoftKey = 1;
                    setFont(menuFont, fontStyleMenu);
                    int bannerY;
                    if (gameMode > 7 && gameMode < 11 && (pauseTitle == 65 || pauseTitle == 105)) {
                        bannerY = 4;
                    } else {
                        bannerY = 20;
                    }
                    drawBanner(bannerY);
                    drawText(text[pauseTitle], 65, bannerY + 6, 3);
                    int panelY = menuTop - 13 - 4;
                    if (pauseTitle == 65 || pauseTitle == 105) {
                        panelY -= blockHeight;
                    }
                    drawMenuList();
                    drawSoftKeys(true);
                    if (pauseTitle == 125) {
                        // Back, or the first item, resumes play and restores the HUD.
                        if (softKey == 2 || softKey == 1 && menuIndex == 0) {
                            menuIndex = 0;
                            paused = false;
                            refreshHud();
                            hudRedraw = true;
                            freeMenuResources();
                            System.gc();
                            if ((matchFlags & 8) == 0) {
                                leftSoftKey = -1;
                                rightSoftKey = 1;
                            }
                            if (phase == 2 && 0 != (eventFlags & 0xc)) {
                                SoundEngine.play(10, 1);
                            }
                            softKey = 0;
                            break frame;
                        }
                        if (softKey == 1) {
                            if (menuIndex == 1) {
                                nextScreen = 12;
                                break frame;
                            }
                            // Items are triples, so the second-to-last item opens the 105 prompt
                            // and the last item opens the 65 prompt. In competitions an extra line
                            // is added to the prompt.
                            if (menuIndex == (menuItems.length - 3) / 3 - 1) {
                                String prompt = text[134];
                                if (gameMode > 7 && gameMode < 11) {
                                    prompt = new StringBuffer().append(prompt).append('|').append(text[66]).toString();
                                }
                                pauseTitle = 105;
                                menuItems = menuScripts[11];
                                blockHeight = textHeight(prompt, '|');
                                // The menu is centred under the prompt block: (130 - text height -
                                // 6 * items) / 2 + text height.
                                layoutMenu((130 - blockHeight - 6 * (menuItems.length / 3) >> 1) + blockHeight - 6);
                                break frame;
                            }
                            if (menuIndex == menuItems.length / 3 - 1) {
                                String prompt = text[64];
                                if (gameMode > 7 && gameMode < 11) {
                                    prompt = new StringBuffer().append(prompt).append('|').append(text[66]).toString();
                                }
                                pauseTitle = 65;
                                menuItems = menuScripts[12];
                                blockHeight = textHeight(prompt, '|');
                                layoutMenu((130 - blockHeight - 6 * (menuItems.length / 3) >> 1) + blockHeight);
                                break frame;
                            }
                        }
                    } else if (pauseTitle == 124) {
                        if (softKey == 2) {
                            pauseTitle = 125;
                            menuItems = menuScripts[6];
                            layoutMenu(-1);
                            saveConfig();
                            break frame;
                        }
                    } else if (pauseTitle == 105) {
                        drawDivider(panelY + 13, true);
                        String prompt = text[134];
                        if (gameMode > 7 && gameMode < 11) {
                            prompt = new StringBuffer().append(prompt).append('|').append(text[66]).toString();
                        }
                        drawTextPanel(prompt, panelY + 13 + 3);
                        if (softKey == 2 || softKey == 1 && menuIndex == 0) {
                            pauseTitle = 125;
                            initPauseMenu();
                            saveConfig();
                            break frame;
                        }
                    } else if (pauseTitle == 65) {
                        drawDivider(panelY + 13, true);
                        String prompt = text[64];
                        if (gameMode > 7 && gameMode < 11) {
                            prompt = new StringBuffer().append(prompt).append('|').append(text[66]).toString();
                        }
                        drawTextPanel(prompt, panelY + 13 + 3);
                        if (softKey == 2 || softKey == 1 && menuIndex == 0) {
                            pauseTitle = 125;
                            initPauseMenu();
                            saveConfig();
                            break frame;
                        }
                    }
                    handleMenu();
                }
            } else if (screen == 0) {
                // Language menu. Up to four rows are shown; with more languages, the list wraps
                // around the selection, which stays on the third row. Example: 6 languages at
                // index 0 show 4, 5, 0 and 1.
                boolean fromSplash = prevScreen == 3;
                int itemY = menuTop - 4;
                if (fromSplash) {
                    drawBackdrop(true, -1);
                    itemY = 34;
                    drawBanner(18);
                    drawText(languageNames[menuIndex], 65, 24, 3);
                } else {
                    if (prevScreen == 11) {
                        drawChoiceHeader(false, menuIndex, languageNames);
                    } else {
                        drawBanner(20);
                        drawText(languageNames[menuIndex], 65, 26, 3);
                        drawDivider(itemY, false);
                    }
                    itemY += 4;
                }
                int visibleRows;
                int selectedRow;
                boolean wrap;
                if (menuSize <= 4) {
                    visibleRows = menuSize;
                    selectedRow = menuIndex;
                    wrap = false;
                } else {
                    visibleRows = 4;
                    selectedRow = 2;
                    wrap = true;
                }
                for (int row = 0; row < visibleRows; row++) {
                    int option = row;
                    if (wrap) {
                        for (option = menuIndex - (visibleRows >> 1) + row; option < 0; option += menuSize) {}
                        for (; option > menuSize - 1; option -= menuSize) {}
                    }
                    if (row == selectedRow) {
                        drawMenuItem(false, true, itemY, menuOptions[option + 1]);
                    } else {
                        drawMenuItem(false, false, itemY, menuOptions[option + 1]);
                    }
                    itemY += rowStep + 1;
                }
                if (menuSize > 4) {
                    drawUpArrow(arrowUp, 65, (fromSplash ? 18 : menuTop) - 3 + 1);
                    drawDownArrow(arrowDown, 65, itemY - 2 + 3);
                }
                drawSoftKeys(false);
                // Keys 0x10 and 0x20 wrap the index. Select stores it plus one as the chosen
                // option and returns to the previous screen, or to screen 1 after the splash.
                if ((keys & 0x10) != 0) {
                    if (--menuIndex < 0) {
                        menuIndex = menuSize - 1;
                    }
                } else if ((keys & 0x20) != 0) {
                    menuIndex = ++menuIndex % menuSize;
                } else if (softKey == 1) {
                    menuOptions[0] = menuIndex + 1;
                    languageIndex = (byte) menuIndex;
                    clearKeys();
                    if (prevScreen != 3) {
                        nextScreen = prevScreen;
                    } else {
                        nextScreen = 1;
                    }
                } else if (softKey == 2) {
                    nextScreen = prevScreen;
                }
            } else if (screen == 1) {
                drawBackdrop(true, -1);
                drawBanner(29);
                drawText(text[141], 65, 35, 3);
                int itemY = 45;
                for (int option = 0; option < menuSize; option++) {
                    if (option == menuIndex) {
                        drawMenuItem(false, true, itemY, menuOptions[option + 1]);
                    } else {
                        drawMenuItem(false, false, itemY, menuOptions[option + 1]);
                    }
                    itemY += rowStep + 1;
                }
                drawSoftKeys(false);
                if ((keys & 0x10) != 0) {
                    if (--menuIndex < 0) {
                        menuIndex = menuSize - 1;
                    }
                } else if ((keys & 0x20) != 0) {
                    menuIndex = ++menuIndex % menuSize;
                } else if (softKey == 1) {
                    menuOptions[0] = menuIndex + 1;
                    nextScreen = 4;
                }
            } else if (screen == 3) {
                // The splash fades its box from white to splashColor over 8 frames: channel = 255
                // - (255 - c) * timer / 8, so c 0 at timer 4 gives 128. After 24 frames it moves
                // to language choice if no language has been saved, else to screen 1.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 130, 130);
                if (timer < 8) {
                    int red = 255 - ((255 - splashColor[0]) * timer >> 3);
                    int green = 255 - ((255 - splashColor[1]) * timer >> 3);
                    int blue = 255 - ((255 - splashColor[2]) * timer >> 3);
                    graphics.setColor(red, green, blue);
                    graphics.fillRect(28, 57, 72, 16);
                    drawImage(splashLogo, 28, 65, 6);
                } else {
                    drawImage(splashFull, 28, 65, 6);
                }
                if (timer < 24) {
                    timer++;
                    if (cheatCode == 35) {
                        cheatsEnabled = true;
                    }
                } else {
                    clearKeys();
                    if (languageChosen == 0) {
                        nextScreen = 0;
                    } else {
                        nextScreen = 1;
                    }
                }
            } else if (screen == 4) {
                drawBackdrop(true, -1);
                drawImage(titleImage, 65, 32, 17);
                // Keys are read again here, so a press in this frame leaves the title screen at
                // once. The prompt blinks on 5 of every 11 frames.
                updateKeys();
                if (keys != 0) {
                    nextScreen = 5;
                } else if (frameCount % 11 < 5) {
                    drawTextBlock(text[130], '|', 65, 80, 3);
                }
            } else if (screen == 5) {
                drawHeader(105);
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
            } else if (screen == 6) {
                // Match loader: one step per frame, from freeing menu images (step 0) through
                // sprites, graphics, tables and team setup, to step 22, which starts the match.
                // The bar shows 62 * step / 23 pixels, for example 29 at step 11.
                if (loadStep == 0) {
                    rightSoftKey = -1;
                    leftSoftKey = -1;
                    drawSoftKeys(false);
                    SoundEngine.stop();
                    titleImage = null;
                    System.gc();
                    pitchTile = null;
                    titleBackground = null;
                    resultImage = null;
                    menuItems = null;
                    menuOptions = null;
                    System.gc();
                    overtimeShown = false;
                }
                if (loadStep == 1) {
                    players = new Sprite[22];
                    for (int k = 0; k < 22; k++) {
                        players[k] = new Sprite();
                    }
                    Sprite.rosterData = new byte[44];
                    openResources();
                    loadRosters();
                    closeResources();
                }
                if (loadStep == 2) {
                    loadAnimations();
                }
                if (loadStep == 3) {
                    loadPlayerSprites();
                }
                if (loadStep == 4) {
                    loadBallSprites();
                }
                if (loadStep == 5) {
                    loadFieldGraphics();
                }
                if (loadStep == 6) {
                    loadHudGraphics();
                }
                if (loadStep == 7) {
                    loadPlayerNames();
                    for (int k = 0; k < 22; k++) {
                        if (k < playerNames.length) {
                            players[k].name = playerNames[k];
                        }
                    }
                    playerNames = null;
                } else if (loadStep == 8) {
                    // Step 8 allocates the AI tables: the 512-cell grid, the 11-player rankings,
                    // and two run slots set to -1.
                    interceptInfo = new int[2][6];
                    interceptors = new Sprite[2];
                    teamOrder = new byte[2][11];
                    cellValue = new short[512];
                    cellOccupancy = new byte[512];
                    wallPlaced = false;
                    defenceLines = new int[2][3];
                    supportRunners = new Sprite[2];
                    (runCells = new int[2])[0] = -1;
                    runCells[1] = -1;
                    spareRunners = new Sprite[2];
                } else if (loadStep == 9) {
                    ballX = 0;
                    ballY = 0;
                    ballZ = 36;
                    ballOutFlags = 0;
                    ballVelX = 0;
                    ballVelY = 0;
                    ballVelZ = 0;
                    ballHolder = null;
                    pathBuffer = new int[60];
                    // The ball's starting cell gets its +32 weight, matching the moves made later
                    // as the ball changes cell.
                    addBallCellValue(ballCell = cellAt(ballX, ballY), (short) 32);
                    openResources();
                    (cellImages = new Image[5])[0] = loadImage(17331, 92);
                    cellImages[1] = loadImage(17423, 92);
                    cellImages[2] = loadImage(17515, 92);
                    cellImages[3] = loadImage(17607, 92);
                    cellImages[4] = loadImage(17699, 92);
                    // cellData chunk: a count byte, then for each entry a slot, a row count and a
                    // column count, followed by two bytes per cell.
                    readChunk(17791, 166);
                    cellData = new byte[15][][][];
                    int pos = 0;
                    byte entryCount = resourceBuffer[0];
                    pos++;
                    for (int entry = 0; entry < entryCount; entry++) {
                        byte slot = resourceBuffer[pos];
                        pos++;
                        byte rows = resourceBuffer[pos];
                        pos++;
                        byte columns = resourceBuffer[pos];
                        pos++;
                        cellData[slot] = new byte[rows][columns][2];
                        for (int row = 0; row < rows; row++) {
                            for (int column = 0; column < columns; column++) {
                                cellData[slot][row][column][0] = resourceBuffer[pos];
                                pos++;
                                cellData[slot][row][column][1] = resourceBuffer[pos];
                                pos++;
                            }
                        }
                    }
                    closeResources();
                } else if (loadStep == 10) {
                    drawList = new int[27][7];
                    animStep = 0;
                } else if (loadStep == 11) {
                    openResources();
                    pitchTile = loadImage(1120, 103);
                    fieldImage = loadImage(17018, 313);
                    powerBarFrame = loadImage(18567, 112);
                    powerBarFill = loadImage(18679, 98);
                    cornerFlagImage = loadImage(18777, 135);
                    closeResources();
                } else if (loadStep == 12) {
                    (hudLayout = new int[29])[0] = 3;
                    hudLayout[1] = 0;
                    hudLayout[2] = 35;
                    hudLayout[3] = 0;
                    hudLayout[4] = 70;
                    hudLayout[5] = 2;
                    hudLayout[6] = 80;
                    hudLayout[7] = 130;
                    hudLayout[8] = 29;
                    hudLayout[11] = 3;
                    hudLayout[12] = 130;
                    hudLayout[15] = 120;
                    hudLayout[16] = 44;
                    hudLayout[17] = 116;
                    hudLayout[18] = 103;
                    hudLayout[19] = 109;
                    hudLayout[20] = 96;
                    hudLayout[21] = 120;
                    hudLayout[22] = 92;
                    hudLayout[23] = 116;
                    hudLayout[24] = 103;
                    hudLayout[25] = 109;
                    hudLayout[26] = 96;
                } else if (loadStep == 13) {
                    loadPlayers();
                    System.gc();
                } else if (loadStep == 14) {
                    loadStadium();
                    System.gc();
                } else if (loadStep == 15) {
                    initField();
                } else if (loadStep == 16) {
                    offsetX = 0;
                    offsetY = 0;
                    cameraLocked = false;
                    lastFocusX = 0;
                    lastFocusY = 0;
                    followZoom = 142;
                    targetZoom = 108;
                    cameraSide = 0;
                } else if (loadStep == 17) {
                    freeMenuResources();
                    clockRunning = false;
                    elapsed = 0;
                    period = 0;
                    refreshHud();
                    matchFlags = 10;
                    // Example: 5-minute halves give timeScale 18 and periodLength 2700 frames.
                    int minutes = optionTable[0][optionTable[0][0]];
                    timeScale = 90 / minutes;
                    periodLength = minutes * 540;
                    bonusPoints = 0;
                } else if (loadStep == 18) {
                    // Team 0 always uses the middle difficulty rows; team 1 uses the chosen
                    // difficulty.
                    difficulty = optionTable[1][0] - 1;
                    teamParams[0] = difficultyParams[1];
                    teamParams[1] = difficultyParams[difficulty];
                    activeMode = formationModes[difficulty];
                    teamZones[0] = zoneOffsets[1];
                    teamZones[1] = zoneOffsets[difficulty];
                } else if (loadStep == 19) {
                    unpackResource();
                    Sprite.initTeam(0);
                    Sprite.initTeam(1);
                } else if (loadStep == 20) {
                    passRetarget = 0;
                    restartState = 0;
                    previousPhase = -1;
                    phase = -1;
                    nextPhase = -1;
                    messageTimer = 0;
                    penaltyRound = 0;
                    // scores[4] and scores[5] start with 5 shoot-out kicks each.
                    scores[0] = 0;
                    scores[1] = 0;
                    scores[2] = 0;
                    scores[3] = 0;
                    scores[4] = 5;
                    scores[5] = 5;
                    Sprite.resetAll();
                    kickoffFlags = 0;
                    setPossession(0, false);
                    resetPlayers();
                } else if (loadStep != 21 && loadStep == 22) {
                    setMirrored(Sprite.random(2) == 0);
                    nextPhase = 0;
                    nextScreen = 45;
                    break frame;
                }
                loadStep++;
                drawHeader(-1);
                drawText(messages[8], 65, 55, 3);
                graphics.setColor(15658734);
                graphics.fillRect(30, 70, 70, 12);
                graphics.setColor(13369361);
                graphics.fillRect(31, 71, 68, 10);
                graphics.setColor(2236962);
                graphics.fillRect(33, 73, 63, 6);
                graphics.setColor(13421772);
                int progress = 62 * loadStep / 23;
                graphics.fillRect(34, 74, progress, 4);
                if (text != null) {
                    drawText(new StringBuffer().append(text[68]).append(" ").append(optionTable[0][optionTable[0][0]]).append(" ")
                            .append(text[111]).toString(), 65, 87, 17);
                    drawText(new StringBuffer().append(text[59]).append(" ").append(text[optionTable[1][optionTable[1][0]]]).toString(), 65, 97,
                            17);
                }
            } else if (screen == 17) {
                // Competition start menu: select goes on to 19 when a competition type is set,
                // else to 29. Back goes to the resume menu when this mode has a save.
                drawHeader(70);
                drawMenuList();
                drawSoftKeys(false);
                if (softKey == 1) {
                    if (competitionType >= 0) {
                        nextScreen = 19;
                        break frame;
                    }
                    nextScreen = 29;
                    break frame;
                }
                if (softKey == 2) {
                    if (competitionType >= 0
                            && (gameMode == 9 && (savedModes & 2) != 0 || gameMode == 8 && (savedModes & 1) != 0 || gameMode == 10 && (savedModes & 4) != 0)) {
                        nextScreen = 18;
                        break frame;
                    }
                    if (gameMode != 9 && gameMode != 8 && gameMode != 10) {
                        nextScreen = 5;
                        break frame;
                    }
                    nextScreen = 48;
                    break frame;
                }
                handleMenu();
            } else if (screen == 19) {
                drawHeader(titleTextId);
                drawMenuList();
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = 17;
                    break frame;
                }
                handleMenu();
            } else if (screen != 21 && screen != 22) {
                if (screen == 48) {
                    drawHeader(12);
                    drawMenuList();
                    drawSoftKeys(false);
                    if (softKey == 2) {
                        nextScreen = 5;
                        break frame;
                    }
                    handleMenu();
                } else if (screen == 25) {
                    // League table: 4 rows for gameMode 8 and 3 otherwise, with arrows when
                    // scrolling is possible; gameMode 10 adds a stage label.
                    int rows;
                    if (gameMode == 8) {
                        rows = 4;
                    } else {
                        rows = 3;
                    }
                    drawHeader(96);
                    if (scrollPos > 0) {
                        drawUpArrow(arrowUp, 65, 13);
                    }
                    if (scrollPos + rows < teamCount) {
                        drawDownArrow(arrowDown, 65, 110);
                    }
                    int tableY = 18;
                    if (gameMode == 10) {
                        String prefix = new StringBuffer().append(text[60]).append(' ').toString();
                        String stageLabel;
                        if (secondPhase) {
                            stageLabel = new StringBuffer().append(prefix).append(String.valueOf(1)).toString();
                        } else {
                            stageLabel = new StringBuffer().append(prefix).append(String.valueOf(2)).toString();
                        }
                        tableY += 5;
                        drawBanner(23);
                        tableY += 6;
                        drawText(stageLabel, 65, 29, 3);
                        tableY += 6;
                    }
                    drawTable(rows, tableY);
                    drawSoftKeys(false);
                    // Back leaves for 38 at the end, for team choice while resuming, and otherwise
                    // for the menu. Select shows the fixtures unless a gameMode 10 run is at round
                    // 15 with no matches.
                    if (softKey == 2) {
                        if (round == roundCount) {
                            nextScreen = 38;
                        } else if (resumePending) {
                            nextScreen = 30;
                        } else {
                            nextScreen = 5;
                        }
                        awayTeam = -1;
                    } else if (softKey == 1) {
                        if (round < roundCount) {
                            nextScreen = 27;
                        } else if (gameMode != 10 || round != 15 || matchCount != 0) {
                            nextScreen = 27;
                        }
                    } else if ((keys & 0x10) != 0) {
                        if (scrollPos > 0) {
                            scrollPos--;
                        }
                    } else if ((keys & 0x20) != 0 && scrollPos + rows < teamCount) {
                        scrollPos++;
                    }
                } else if (screen == 19) {
                    drawHeader(-1);
                    drawFrame(0, 65, 6);
                    setFont(titleFont, fontStyleTitle);
                    setFont(mainFont, fontStyleNormal);
                    drawTextBlock((String) null, '|', 65, 45, 17);
                    drawSoftKeys(false);
                    if (softKey == 1) {
                        nextScreen = 0;
                        break frame;
                    }
                } else if (screen == 40) {
                    drawHeader(-1);
                    drawFrame(0, 65, 6);
                    drawText(text[57], 65, 65, 3);
                    if (timer != 0) {
                        timer--;
                    } else if (menuIndex == 1) {
                        nextScreen = 5;
                    } else {
                        nextScreen = 27;
                    }
                } else if (screen == 23) {
                    drawHeader(-1);
                    drawFrame(0, 65, 6);
                    drawImage(resultImage, 65, 65, 3);
                    if (messageTimer > 0) {
                        drawMessage(65);
                    } else {
                        messageTimer--;
                    }
                    drawSoftKeys(false);
                    if (softKey == 2) {
                        nextScreen = 30;
                    } else if (softKey == 1 || messageTimer < 0) {
                        if (gameMode != 9) {
                            nextScreen = 25;
                            resumePending = true;
                        } else if (groupStage) {
                            nextScreen = 26;
                        } else {
                            nextScreen = 24;
                        }
                    }
                }
            } else {
                // Competition list: the chosen triple gives competitionType and the title. Types
                // 1-4 map to groups 1-4, 7 to group 0, 8 to group 8, and the rest to none; types 5
                // and 6 choose a group first (29), the others go straight to teams (30).
                drawHeader(135);
                drawMenuList();
                if (screen == 22) {
                    graphics.drawImage(trophyImage, 65, 108, 33);
                }
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = 19;
                    break frame;
                }
                if (softKey == 1) {
                    competitionType = (byte) menuItems[menuIndex * 3 + 2];
                    titleTextId = menuItems[menuIndex * 3];
                    int group;
                    switch (competitionType) {
                        case 1:
                            group = 1;
                            break;
                        case 2:
                            group = 2;
                            break;
                        case 3:
                            group = 3;
                            break;
                        case 4:
                            group = 4;
                            break;
                        case 7:
                            group = 0;
                            break;
                        case 8:
                            group = 8;
                            break;
                        default:
                            group = -1;
                            break;
                    }
                    groupIndex = group;
                    round = 0;
                    if (competitionType != 6 && competitionType != 5) {
                        nextScreen = 30;
                        break frame;
                    }
                    nextScreen = 29;
                    break frame;
                }
                handleMenu();
            }
            // Fixtures: up to five rows, with alternating fills and the user's match (row 0) set
            // apart. Scores show after a round is played, at the end, or once the user is out.
            if (screen == 27) {
                drawHeader(106);
                if (scrollPos > 0) {
                    drawUpArrow(arrowUp, 65, 17);
                }
                if (scrollPos + 5 < matchCount) {
                    drawDownArrow(arrowDown, 65, 109);
                }
                int rows;
                if (matchCount > 5) {
                    rows = 5;
                } else {
                    rows = matchCount;
                }
                int rowY = 23;
                drawDivider(20, true);
                for (int row = 0; row < rows; row++) {
                    int match = row + scrollPos;
                    byte home = pairings[match << 1];
                    byte away = pairings[(match << 1) + 1];
                    if ((match & 1) != 0) {
                        graphics.setColor(10725237);
                    } else if (match == 0) {
                        graphics.setColor(8766418);
                    } else {
                        graphics.setColor(13421772);
                    }
                    graphics.fillRect(0, rowY, 130, 16);
                    graphics.setColor(0);
                    graphics.drawRect(12, rowY + 4, 12, 8);
                    graphics.drawImage(flagIcons[home], 13, rowY + 4 + 1, 20);
                    drawText(labels[home], 28, rowY + 8, 6);
                    graphics.setColor(0);
                    graphics.drawRect(106, rowY + 4, 12, 8);
                    graphics.drawImage(flagIcons[away], 107, rowY + 4 + 1, 20);
                    drawText(labels[away], 102, rowY + 8, 10);
                    drawText("-", 65, rowY + 8, 3);
                    // Knockout goals sit at (team << 1) + 1 in results; league goals sit at (team
                    // << 4) + 7.
                    if (prevScreen == 40 || round == roundCount || eliminated) {
                        int homeGoals;
                        int awayGoals;
                        if (gameMode == 9 && !groupStage) {
                            homeGoals = (home << 1) + 1;
                            awayGoals = (away << 1) + 1;
                        } else {
                            homeGoals = (home << 4) + 7;
                            awayGoals = (away << 4) + 7;
                        }
                        drawText(String.valueOf(results[homeGoals]), 58, rowY + 8, 10);
                        drawText(String.valueOf(results[awayGoals]), 72, rowY + 8, 6);
                    }
                    rowY += 16;
                }
                drawDivider(rowY, false);
                drawSoftKeys(false);
                if (softKey == 2 && round < roundCount && !eliminated) {
                    if (gameMode == 9) {
                        if (groupStage) {
                            nextScreen = 26;
                        } else {
                            nextScreen = 24;
                        }
                    } else {
                        nextScreen = 25;
                    }
                } else if (softKey == 1 && prevScreen == 40 || softKey == 2) {
                    if (gameMode != 9) {
                        nextScreen = 25;
                    } else if (groupStage) {
                        nextScreen = 26;
                    } else {
                        nextScreen = 24;
                    }
                } else if (softKey == 1) {
                    if (!eliminated) {
                        homeTeamId = teamData[0];
                        awayTeamId = teamData[pairings[1] * 3];
                        if (matchTeamNames == null) {
                            matchTeamNames = new String[2];
                        }
                        // An awayTeam above 16 is reset to 0.
                        if ((awayTeam = pairings[1]) > 16) {
                            awayTeam = 0;
                        }
                        homeFlag = null;
                        awayFlag = null;
                        homeFlag = Image.createImage(flagIcons[pairings[0]]);
                        awayFlag = Image.createImage(flagIcons[pairings[1]]);
                        openResources();
                        readChunk(44209, 14520);
                        unpackResource();
                        matchTeamNames[0] = readTeamName(teamData[pairings[0] * 3]);
                        matchTeamNames[1] = readTeamName(teamData[pairings[1] * 3]);
                        closeResources();
                        nextScreen = 31;
                    }
                } else if ((keys & 0x10) != 0) {
                    if (scrollPos > 0) {
                        scrollPos--;
                    }
                } else if ((keys & 0x20) != 0 && scrollPos + 5 < matchCount) {
                    scrollPos++;
                }
            } else if (screen == 18) {
                drawHeader(titleTextId);
                String summary;
                // With the continue item selected, the summary lists the competition, the next
                // round (stored round + 1) and the difficulty.
                if (menuIndex == 1) {
                    int difficultyText = optionTable[1][savedDifficulty];
                    summary = new StringBuffer().append(text[competitionTitle]).append('|').append(text[58]).append(' ')
                            .append(String.valueOf(round + 1)).append('|').append(text[59]).append(": ").append(text[difficultyText])
                            .toString();
                } else {
                    summary = text[115];
                }
                blockHeight = textHeight(summary, '|');
                graphics.setColor(10725237);
                graphics.fillRect(0, 60, 130, blockHeight);
                drawTextBlock(summary, '|', 65, 60, 17);
                drawDivider(57, true);
                drawDivider(60 + blockHeight, false);
                drawMenuList();
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = 5;
                    break frame;
                }
                handleMenu();
            } else if (screen == 36) {
                drawHeader(-1);
                drawFrame(0, 65, 6);
                if (resultImage != null) {
                    drawImage(resultImage, 65, 65, 3);
                }
                if (messageTimer > 0) {
                    drawMessage(65);
                } else {
                    String result;
                    if (!seasonEnded) {
                        result = new StringBuffer().append(text[30]).append('|').append(text[titleTextId]).toString();
                    } else if (!secondPhase) {
                        result = text[29];
                    } else {
                        result = text[28];
                    }
                    drawTextBlock(result, '|', 65, 65, 3);
                }
                drawSoftKeys(false);
                if (softKey == 1) {
                    if (messageTimer > 0) {
                        messageTimer = 0;
                    } else {
                        nextScreen = 38;
                    }
                }
            } else if (screen == 38) {
                drawHeader(titleTextId);
                drawDivider(34, true);
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
            } else if (screen == 24) {
                drawHeader(50);
                int boxWidth = (bracketDepth << 3) + 66;
                int boxHeight = 16;
                for (int level = 0; level < bracketDepth; level++) {
                    boxHeight += 48 >> level;
                }
                int boxX = 130 - boxWidth >> 1;
                graphics.setColor(7042411);
                graphics.fillRect(boxX, 14, boxWidth, boxHeight);
                graphics.setColor(13421772);
                graphics.fillRect(boxX + 2, 16, boxWidth - 4, boxHeight - 4);
                int middleY = 14 + (boxHeight >> 1);
                graphics.setColor(4868927);
                graphics.fillRect(49, middleY, 32, 1);
                drawBracket(49, middleY, 0, 0, bracketDepth, false);
                drawBracket(81, middleY, 0, 0, bracketDepth, true);
                int cupY = 14 + (boxHeight - 32 >> 1);
                // Cup image by type: 5 gives strip 1, 6 strip 0, 7 strip 2, 8 strip 3, and any
                // other type strip 4.
                int cupIndex;
                switch (competitionType) {
                    case 5:
                        cupIndex = 1;
                        break;
                    case 6:
                        cupIndex = 0;
                        break;
                    case 7:
                        cupIndex = 2;
                        break;
                    case 8:
                        cupIndex = 3;
                        break;
                    default:
                        cupIndex = 4;
                        break;
                }
                drawImage(cupImages[cupIndex], 65, cupY, 17);
                drawSoftKeys(false);
                if (softKey == 2) {
                    if (round != roundCount && !eliminated) {
                        if (round != 0) {
                            nextScreen = 5;
                        } else {
                            nextScreen = 30;
                        }
                    } else {
                        nextScreen = 38;
                    }
                } else if (softKey == 1) {
                    nextScreen = 27;
                }
            } else if (screen == 26) {
                int groups = teamCount >> 2;
                drawHeader(50);
                char groupLetter = (char) (65 + (scrollPos >> 2));
                drawText(new StringBuffer().append(text[75]).append(' ').append(groupLetter).toString(), 65, 19, 3);
                drawSideArrows(29, 95, 17);
                drawTable(4, 25);
                drawSoftKeys(false);
                if (softKey == 2) {
                    if (round == 0) {
                        nextScreen = 30;
                    } else if (prevScreen != 38 && !eliminated) {
                        nextScreen = 5;
                    } else {
                        nextScreen = 38;
                    }
                } else if (softKey == 1) {
                    if (round != 3) {
                        nextScreen = 27;
                    } else if (eliminated) {
                        nextScreen = 27;
                    } else {
                        advanceCup();
                        nextScreen = 24;
                    }
                } else if ((keys & 4) != 0) {
                    if ((scrollPos -= 4) < 0) {
                        scrollPos = 4 * (groups - 1);
                    }
                } else if ((keys & 8) != 0 && (scrollPos += 4) > 4 * (groups - 1)) {
                    scrollPos = 0;
                }
            } else if (screen == 16) {
                drawHeader(63);
                drawDivider(35, true);
                drawTextPanel(text[64], 38);
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
            } else if (screen == 34) {
                drawHeader(105);
                drawDivider(35, true);
                drawTextPanel(text[134], 38);
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
            } else if (screen == 11) {
                drawHeader(124);
                drawMenuList();
                drawSoftKeys(true);
                if (softKey == 2) {
                    nextScreen = 5;
                    break frame;
                }
                handleMenu();
            } else if (screen == 32) {
                int option = optionTable[4][0];
                drawHeader(36);
                drawBanner(16);
                drawSideArrows(10, 120, 20);
                drawText(text[optionTable[4][option]], 65, 22, 3);
                drawOptionBar(32, 78);
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = prevScreen;
                } else if ((keys & 0xc) != 0) {
                    if ((keys & 4) != 0) {
                        if (--option == 0) {
                            option = optionTable[4].length - 1;
                        }
                        optionTable[4][0] = option;
                    } else if ((keys & 8) != 0) {
                        option++;
                        if (option > optionTable[4].length - 1) {
                            option = 1;
                        }
                        optionTable[4][0] = option;
                    }
                    applyOption(5, option);
                    timer = 24;
                } else {
                    updateOptionPreview();
                }
            } else if (screen == 12) {
                drawHeader(78);
                drawMenuList();
                drawSoftKeys(false);
                if (softKey == 2) {
                    if (paused) {
                        nextScreen = 45;
                        break frame;
                    }
                    nextScreen = 5;
                    break frame;
                }
                handleMenu();
            } else if (screen == 13) {
                int option = optionTable[6][0];
                drawHeader(69);
                drawBanner(16);
                drawText(text[optionTable[6][option]], 65, 22, 3);
                drawSideArrows(10, 120, 20);
                drawOptionBar(32, 78);
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = prevScreen;
                } else if ((keys & 0xc) != 0) {
                    if ((keys & 4) != 0) {
                        if (--option == 0) {
                            option = optionTable[6].length - 1;
                        }
                    } else if ((keys & 8) != 0) {
                        option++;
                        if (option > optionTable[6].length - 1) {
                            option = 1;
                        }
                    }
                    optionTable[6][0] = option;
                    optionTable[7][0] = option;
                    applyOption(7, option);
                    helpTopic = optionTable[7][option];
                    blockHeight = textHeight(text[helpTopic], '|');
                    timer = 24;
                } else {
                    updateOptionPreview();
                }
            } else if (screen == 14) {
                int option = optionTable[8][0];
                drawHeader(83);
                drawBanner(16);
                drawText(text[optionTable[8][option]], 65, 22, 3);
                drawSideArrows(10, 120, 20);
                graphics.setColor(13421772);
                graphics.fillRect(0, 32, 130, blockHeight);
                // Help topic 81 draws three arrow glyphs through 6 by 4 clips beside its text.
                switch (helpTopic) {
                    case 81:
                        graphics.setClip(10, 40, 6, 4);
                        drawImage(arrowDown, 10, 40, 20);
                        graphics.setClip(10, 66, 6, 4);
                        drawImage(arrowDown, 10, 62, 20);
                        graphics.setClip(10, 92, 6, 4);
                        drawImage(arrowDown, 10, 84, 20);
                        graphics.setClip(0, 0, 130, 130);
                        drawTextBlock(text[81], '|', 25, 34, 20);
                        break;
                    default:
                        drawTextBlock(text[helpTopic], '|', 65, 32 + (blockHeight >> 1), 3);
                        break;
                }
                drawDivider(32 + blockHeight, false);
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = prevScreen;
                } else if ((keys & 0xc) != 0) {
                    if ((keys & 4) != 0) {
                        if (--option == 0) {
                            option = optionTable[8].length - 1;
                        }
                    } else if ((keys & 8) != 0) {
                        option++;
                        if (option > optionTable[8].length - 1) {
                            option = 1;
                        }
                    }
                    optionTable[8][0] = option;
                    optionTable[9][0] = option;
                    helpTopic = optionTable[9][option];
                    blockHeight = textHeight(text[helpTopic], '|');
                }
            } else if (screen == 15) {
                // About pages: page 0 lists the app name, the version (with MIDlet-Build when that
                // property is set) and the about texts; page 1 lists credit roles and names. Keys
                // 0x4 and 0x8 move within a page and pass between the pages at either end.
                drawHeader(0);
                drawBanner(16);
                drawSideArrows(10, 120, 20);
                int lineY = 32;
                if (page == 0) {
                    drawText(text[83], 65, 22, 3);
                    for (int entry = scrollPos; entry < scrollEnd; entry++) {
                        String prefix = "";
                        String line;
                        if (entry == 0) {
                            line = midlet.getAppProperty("MIDlet-Name");
                        } else {
                            int textId;
                            if ((textId = aboutEntries[entry << 1]) == 157) {
                                line = new StringBuffer().append(prefix).append(text[textId]).append(' ')
                                        .append(midlet.getAppProperty("MIDlet-Version")).toString();
                                String build;
                                if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
                                    line = new StringBuffer().append(line).append(" - Build ")
                                            .append(build).toString();
                                }
                            } else {
                                line = aboutTexts[textId];
                            }
                        }
                        blockHeight = textHeight(line, '|');
                        graphics.setColor(13421772);
                        graphics.fillRect(0, lineY, 130, blockHeight);
                        drawTextBlock(line, '|', 5, lineY + (blockHeight >> 1), 6);
                        lineY += blockHeight;
                    }
                } else {
                    // Credits: even entries are roles and odd entries are names. rolesLeft stops
                    // the list after one role and its names.
                    int rolesLeft = 1;
                    drawText(text[43], 65, 22, 3);
                    for (int entry = scrollPos << 1; entry < 30; entry++) {
                        graphics.setColor(13421772);
                        String line;
                        if ((entry & 1) != 0) {
                            line = creditNames[entry >> 1];
                        } else {
                            if (rolesLeft-- <= 0) {
                                break;
                            }
                            line = text[7 + creditRoles[entry >> 1]];
                        }
                        blockHeight = textHeight(line, '|');
                        graphics.fillRect(0, lineY, 130, blockHeight);
                        drawTextBlock(line, '|', 65, lineY + (blockHeight >> 1), 3);
                        lineY += blockHeight;
                    }
                }
                drawDivider(lineY, false);
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = prevScreen;
                } else if ((keys & 4) != 0) {
                    if (page == 0) {
                        if (scrollPos == 0) {
                            page = 1;
                            scrollPos = 14;
                        } else {
                            showAboutBefore(scrollPos);
                        }
                    } else if (scrollPos == 0) {
                        page = 0;
                        showAboutBefore(aboutCount);
                    } else {
                        scrollPos--;
                    }
                } else if ((keys & 8) != 0) {
                    if (page == 0) {
                        if (scrollPos >= aboutCount - 1) {
                            page = 1;
                            scrollPos = 0;
                        } else {
                            showAboutFrom(scrollEnd);
                        }
                    } else if (scrollPos >= 14) {
                        page = 0;
                        showAboutFrom(0);
                    } else {
                        scrollPos++;
                    }
                } else if (softKey == 2) {
                    nextScreen = prevScreen;
                }
            } else if (screen == 29) {
                // Group picker: levelOptions pairs hold a group id and its label. With a
                // competition running, labels 87 and 90 become 88 and 91.
                drawHeader(titleTextId);
                drawSelectionHeader(28);
                if (gameMode != 8 && competitionType != 6 && competitionType != 5) {
                    drawOptionGrid(6, 17, 3, 0);
                    drawPageDots(6, 3, pageCount);
                } else {
                    drawOptionGrid(5, 3, 4, 1);
                    drawPageDots(5, 4, pageCount);
                }
                int label = levelOptions[(optionColumn + menuIndex << 1) + 1];
                if (competitionType != -1) {
                    if (label == 87) {
                        label = 88;
                    } else if (label == 90) {
                        label = 91;
                    }
                }
                drawText(text[label], 65, 27, 17);
                drawSoftKeys(false);
                // Back returns to the list the picker came from, or undoes the home choice. Select
                // stores the group as the home or away group.
                if (softKey == 2) {
                    if (!homeChosen) {
                        if (gameMode != 8 && gameMode != 10) {
                            if (competitionType != 6 && competitionType != 5) {
                                nextScreen = 17;
                            } else {
                                nextScreen = 22;
                            }
                        } else {
                            nextScreen = 19;
                        }
                    } else {
                        homeChosen = false;
                        nextScreen = 30;
                    }
                } else if (softKey == 1) {
                    if (!homeChosen) {
                        groupIndex = levelOptions[optionColumn + menuIndex << 1];
                        if (gameMode == 8 && competitionType >= 0) {
                            competitionType = 5;
                        }
                    } else {
                        awayGroup = levelOptions[optionColumn + menuIndex << 1];
                    }
                    nextScreen = 30;
                }
            } else if (screen == 30) {
                // Team selection: the first pick is home and the second away. In a competition the
                // home pick leads straight to the draw (23).
                drawHeader(titleTextId);
                drawSelectionHeader(16);
                graphics.setColor(3226161);
                graphics.fillRect(37, 32, 55, 32);
                graphics.setColor(7042411);
                graphics.drawRect(37, 32, 54, 31);
                drawImage(kitPreview, 65, 51, 3);
                drawText(text[3], 65, 43, 33);
                drawText(text[8], 80, 53, 33);
                drawText(text[4], 80, 64, 33);
                drawText(text[6], 50, 64, 33);
                drawText(text[7], 50, 53, 33);
                if (!homeChosen) {
                    drawTeamCard(0, 17, true, true, false);
                } else {
                    drawTeamCard(0, 17, true, false, false);
                    drawTeamCard(1, 17, true, true, false);
                }
                drawDivider(71, true);
                drawTeamGrid(2);
                drawSoftKeys(false);
                if (softKey == 2) {
                    if (gameMode != 10 && gameMode != 8) {
                        if (gameMode == 9) {
                            if (competitionType >= 7) {
                                nextScreen = 21;
                            } else if (competitionType >= 5) {
                                nextScreen = 29;
                            } else {
                                nextScreen = 22;
                            }
                        } else {
                            nextScreen = 29;
                        }
                    } else if (competitionType != 7) {
                        nextScreen = 29;
                    } else {
                        nextScreen = 19;
                    }
                } else if (softKey == 1) {
                    if (!homeChosen) {
                        homeTeam = menuIndex;
                        homeTeamId = teamTable[(menuIndex << 1) + 1];
                        // homeColor packs the team's RGB bytes as 0xRRGGBB.
                        homeColor = ((teamColors[homeTeam][0] & 0xFF) << 16) + ((teamColors[homeTeam][1] & 0xFF) << 8) + (teamColors[homeTeam][2] & 0xFF);
                        homeFlag = images[homeTeam];
                        (matchTeamNames = new String[2])[0] = teamNames[homeTeam];
                        homeChosen = true;
                        titleTextId = 137;
                        if (competitionType >= 0) {
                            nextScreen = 23;
                        } else {
                            nextScreen = 29;
                        }
                    } else {
                        awayTeam = menuIndex;
                        awayFlag = images[awayTeam];
                        matchTeamNames[1] = teamNames[awayTeam];
                        awayTeamId = teamTable[(menuIndex << 1) + 1];
                        nextScreen = 31;
                    }
                } else {
                    drawPageDots(teamTotal, 8, pageCount);
                }
            } else if (screen == 31) {
                drawHeader(139);
                drawSelectionHeader(20);
                drawTeamCard(0, 21, false, false, true);
                drawTeamCard(1, 21, false, false, true);
                drawDivider(59, true);
                drawBanner(46);
                drawText(text[156], 65, 51, 3);
                graphics.setColor(13421772);
                graphics.fillRect(0, 62, 130, 41);
                drawDivider(103, false);
                graphics.setColor(12297313);
                graphics.fillRect(0, 72, 37, 13);
                graphics.fillRect(93, 72, 37, 13);
                // kitChoice bit 1 selects the home kit and bit 0 the away kit; keys 0x8 and 0x4
                // step through 0-3 with wrap.
                int homeKitIndex = (kitChoice & 2) >> 1;
                drawText(text[152 - homeKitIndex], 4, 78, 6);
                drawText(text[152 - (kitChoice & 1)], 128, 78, 10);
                graphics.setColor(15980275);
                graphics.fillRect(0, 85, 36, 1);
                graphics.fillRect(94, 85, 37, 1);
                graphics.setColor(10725237);
                graphics.fillRect(41, 69, 16, 27);
                graphics.fillRect(73, 69, 16, 27);
                drawSideArrows(64, 67, 81);
                graphics.drawImage(homeKitImages[homeKitIndex], 53, 74, 24);
                graphics.drawImage(awayKitImages[kitChoice & 1], 77, 74, 20);
                drawSoftKeys(false);
                if (softKey == 2) {
                    players = null;
                    System.gc();
                    if (competitionType >= 0) {
                        awayTeam = -1;
                        nextScreen = 27;
                    } else {
                        nextScreen = 30;
                    }
                } else if (softKey == 1) {
                    homeChosen = false;
                    nextScreen = 6;
                } else if ((keys & 0xc) != 0) {
                    if ((keys & 8) != 0) {
                        kitChoice = ++kitChoice % 4;
                    } else if ((keys & 4) != 0 && --kitChoice < 0) {
                        kitChoice = 3;
                    }
                }
            } else if (screen == 33) {
                // Between periods: selecting the first item enters play, loading the shoot-out
                // images first when heading for penalties (message 144).
                drawHeader(periodTitle);
                drawScoreboard();
                drawDivider(35, true);
                drawMenuList();
                drawSoftKeys(false);
                if (softKey == 1 && menuIndex == 0) {
                    freeMenuResources();
                    System.gc();
                    if (periodMessage == 144) {
                        openResources();
                        penaltyMarks = loadImage(28242, 126);
                        penaltyBoard = loadImage(28368, 123);
                        suddenDeathBoard = loadImage(28491, 122);
                        closeResources();
                    }
                    refreshHud();
                    nextScreen = 45;
                    break frame;
                }
                handleMenu();
            } else if (screen == 35) {
                drawHeader(109);
                drawScoreboard();
                drawDivider(35, true);
                // After a shoot-out the penalty totals appear with brackets; in period 5 the
                // sudden-death goals are added to them.
                if (period > 3) {
                    graphics.setColor(10529952);
                    graphics.fillRect(0, 34, 130, 15);
                    int homePenalties = scores[2] & 0xff;
                    int awayPenalties = scores[3] & 0xff;
                    if (period == 5) {
                        homePenalties += scores[4];
                        awayPenalties += scores[5];
                    }
                    String homeText = String.valueOf(homePenalties);
                    String awayText = String.valueOf(awayPenalties);
                    drawText("-", 65, 35, 17);
                    drawText(homeText, 44, 35, 24);
                    drawText(awayText, 86, 35, 20);
                    drawText("( ", 44 - textWidth(homeText), 35, 24);
                    drawText(new StringBuffer().append(" ) ").append(text[127]).toString(), 86 + textWidth(awayText), 35, 20);
                }
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
                // With cheats on, key 0x40 jumps a competition to its last round, or to the last
                // group round during a cup group stage.
                if (cheatsEnabled && (keys & 0x40) != 0) {
                    if (gameMode == 9) {
                        if (groupStage) {
                            round = 2;
                        } else {
                            if ((matchFlags & 1) == 0) {
                                round = roundCount - 1;
                                if (competitionType > 5) {
                                    results[0] = (byte) (round - 3);
                                } else {
                                    results[0] = (byte) round;
                                }
                            }
                            menuItems[2] = 38;
                        }
                    } else {
                        round = roundCount - 1;
                        menuItems[2] = 38;
                    }
                }
            } else if (screen == 42) {
                drawHeader(62);
                drawDivider(35, true);
                drawTextPanel(text[132], 38);
                drawMenuList();
                drawSoftKeys(false);
                handleMenu();
            }
            // Screen 43 shows a message for 27 frames and then returns to options; 46 ends the
            // application; 47 shows an option bar until back is pressed.
            if (screen == 43) {
                drawFrame(0, 65, 6);
                drawTextBlock(text[56], '|', 65, 65, 3);
                if (timer != 0) {
                    timer--;
                } else {
                    nextScreen = 11;
                }
            } else if (screen == 46) {
                midlet.notifyDestroyed();
            } else if (screen == 47) {
                drawHeader(72);
                drawDivider(32, true);
                drawOptionBar(35, 76);
                drawSoftKeys(false);
                if (softKey == 2) {
                    nextScreen = prevScreen;
                }
            }
            // The key state for the next frame is latched only here, after all screens have run.
            keys = pressedKeys;
            lastRawKeys = rawKeys;
        }
        // callSerially queues this Runnable's run method on the display's serial queue, which
        // keeps frames coming; Thread.yield then lets other threads run.
        SoundEngine.display.callSerially(this);
        Thread.yield();
    }
}
