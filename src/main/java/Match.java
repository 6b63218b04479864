/*
 * Runs a football match engine: each update reads keys, moves the 22 players and the ball in
 * fixed-point pitch coordinates, applies the rules for goals, restarts, fouls and saves, and
 * records the frame for replay, and drawScene then renders the view around the ball. Normal play,
 * the stage shooting challenge (gameMode 3), the time trial (4) and penalties (5) share one set of
 * static state: positions in px/py, the ball in bx/by/bz with its velocity, possession in owner,
 * and the phases in ballState and period. initMotion and initTactics must have run before a match
 * is started or played; initReplay turns on recording. update calls startMatch itself while
 * matchState is -1, then passes control to updatePlay or updateShootout. Those run movePlayers and
 * moveBall, whose rule checks call restart, goal, shotOver and endAttempt to choose the next phase
 * and set its countdown in timer.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The match engine. Lengths are in 1/256 m; side 0 (the user's team) attacks the goal at
 * y = -HALF_L (top of the screen), side 1 the goal at y = +HALF_L. Slots 0 to 10 are side 0's
 * players on the pitch, 11 to 21 side 1's; slot 0 and 11 are the keepers.
 */
public final class Match {
    /**
     * -1 until startMatch runs (update then starts the match), 0 before the first kick-off, 16
     * before later kick-offs and before each penalty, and 1 once the first kick-off has been taken
     * and after finish.
     */
    public static int matchState = -1;
    public static boolean paused;
    /**
     * Set by update when pause or '*' is pressed; update then skips the frame, and startMatch is
     * what clears it here.
     */
    public static boolean pauseRequested;
    public static boolean finished;
    /**
     * In play, 0 waits for a kick-off, 1 is a live ball, 2 waits for a restart and 3 is the pause
     * after a goal; in the shoot-out, 0 is aiming, 1 the ball in flight and 2 the pause after a
     * kick. Each waiting state counts timer down.
     */
    public static int ballState;
    /**
     * Bits 1 and 2 mark the ball out over the left or right touchline, 4 and 8 a goal for side 1
     * or side 0, 0x10 and 0x20 the top or bottom end line, and 0x100 a foul; they are cleared when
     * the ball comes back into play.
     */
    public static int eventFlags;
    /**
     * 0 and 1 are the halves, 2 and 3 extra time, 4 the five-kick shoot-out and 5 sudden death.
     */
    public static int period;
    /**
     * [0] and [1] hold the match goals of side 0 and side 1. [2] and [3] pack a side's first-five
     * shoot-out goals into the low byte, with two result bits per kick above it. [4] and [5] count
     * sudden-death goals.
     */
    public static int[] goalCounts = new int[6];
    /**
     * Holds one (minute, side) pair per goal in scoring order, at 2n and 2n+1, so its 128 bytes
     * match the 64 entries of scorers.
     */
    public static byte[] goalTimes = new byte[128];
    public static Player[] scorers = new Player[64];
    /**
     * Holds triples of side 0's count, side 1's count and a third value that startMatch leaves
     * untouched: possession frames (0), shots (3), on target (6), corners (9), throw-ins (12) and
     * tackles won (15).
     */
    public static int[] matchStats = {0, 0, 245, 0, 0, 246, 0, 0, 247, 0, 0, 248, 0, 0, 249, 0, 0, 250};
    public static Player[] slotList;
    /**
     * The slot that control[0] points at; update copies it back after each frame.
     */
    public static int selectedSlot;
    public static Player activePlayer;
    /**
     * When set, the next update carries out planned substitutions and hands control to
     * selectedSlot.
     */
    public static boolean squadChanged;
    /**
     * A short[] ring buffer made by initReplay; while it is null, record stores nothing.
     */
    public static Object replayData;
    public static int replayLength;
    public static Image helpIcons;
    // stage challenge
    public static int stage;
    public static int stageCount = 8;
    // per stage: start x and distance from the goal line in metres, two defenders (0/1), keeper (0/1)
    public static int[][] stageRules = {{0, 14, 0, 0}, {-6, 16, 0, 1}, {8, 18, 1, 0}, {0, 20, 1, 1},
        {-12, 12, 0, 1}, {14, 10, 1, 1}, {4, 24, 1, 1}, {-18, 6, 1, 1}};
    /**
     * Divides the stage score: it is 1 on the first try and retryStage raises it, so a second try
     * scores half.
     */
    public static int position = 1;
    public static int retryCount;
    /**
     * Adds up stagePoints over the stages; the fields below keep the breakdown of the last
     * attempt.
     */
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
    /**
     * The attempt time as attemptFrames / 2, which formatTime reads as tenths of a second; 0 means
     * no shot or goal has stamped it yet.
     */
    public static int timeScore;
    // a replay of the last moves is showing
    public static boolean replaying;
    /**
     * Used by layout when a side has no formation.
     */
    public static int[] defaultFormation;

    // ---- geometry -------------------------------------------------------------------------
    static final int HALF_L = 13440;
    static final int HALF_W = 8704;
    static final int GOAL_HW = 937;
    static final int BAR = 625;
    static final int BOX_L = 4224;
    static final int BOX_HW = 5161;
    static final int SPOT = 2816;
    // pitch markings as (x, y, w, h) rectangles, built by initPitch
    static int[] markings;
    // shirt colours: side 0 by homeKit, side 1 by 2 + awayKit; keepers [4], [5]
    static int[] kitColors = {0xd01010, 0xf0f0f0, 0x1030d0, 0xf0d000, 0x202020, 0x30c030};

    // ---- players and ball -----------------------------------------------------------------
    public static int[] px;
    public static int[] py;
    /**
     * Formation positions from layout, used at kick-off and as the anchor for off-ball movement.
     */
    static int[] homeX;
    static int[] homeY;
    /**
     * The facing direction scaled to length 256 and set by moveTo; it places the ball at a
     * player's feet and aims the user's passes.
     */
    static int[] faceX;
    static int[] faceY;
    /**
     * Frames left during which a player can neither pick up a loose ball, tackle nor save; it is
     * set after kicks, tackles and save attempts.
     */
    static int[] cool;
    /**
     * False for players sent off, those kept out at the start and everyone a stage leaves out;
     * movement, pick-up and drawing all skip such slots.
     */
    static boolean[] onPitch;
    /**
     * The ball's position and per-frame velocity; bz is its height above the grass.
     */
    public static int bx;
    public static int by;
    public static int bz;
    static int bvx;
    static int bvy;
    static int bvz;
    /**
     * The slot with the ball at his feet, or -1 while the ball is loose or dead.
     */
    public static int owner = -1;
    // the team-mate a pass is meant for
    static int receiver = -1;
    /**
     * The slot that kicked or held the ball last; it decides corner against goal kick and who gets
     * a throw-in, and it is credited as the scorer.
     */
    static int lastTouch = -1;
    // the ball is a shot of this side until someone controls it, -1 otherwise
    static int shotSide = -1;
    static boolean setPiece;
    /**
     * Counts the frames the current owner has kept the ball; takeBall resets it.
     */
    static int holdTime;
    // user-controlled slot per side, -1 none
    public static int[] control = {-1, -1};
    /**
     * Counts the frames the user on the ball has held fire, up to 12; that value is the kick
     * power.
     */
    static int charge;
    /**
     * A countdown in frames for the waiting ball states; while a penalty is in flight it holds the
     * x that the computer keeper moves to instead.
     */
    static int timer;
    /**
     * The side that kicks off after a goal.
     */
    static int restartSide;
    /**
     * The slot that takes the next kick-off, restart or penalty.
     */
    static int taker;
    static int kickoffSide;

    // ---- clock ----------------------------------------------------------------------------
    public static int clock;
    /**
     * periodFrames is the regular length of the current period, and addedFrames is the stoppage
     * time allowed before endPeriod.
     */
    static int periodFrames;
    static int addedFrames;
    static int halfFrames;
    /**
     * Frames since startMatch; this times a stage attempt and the time trial.
     */
    static int attemptFrames;
    /**
     * When set, a draw after the second half goes on to extra time and a shoot-out instead of
     * ending the match.
     */
    static boolean winnerNeeded;
    /**
     * Set once a stage attempt has been scored; the next update then moves on to the next stage.
     */
    static boolean stageDone;
    /**
     * Penalties taken so far in the shoot-out; its low bit is the side to kick next.
     */
    static int kicks;
    static int aimX;
    static Random random = new Random();

    // ---- difficulty, by Game.settings[1] --------------------------------------------------
    // speed of side 1, tackle chance per frame in %, keeper save chance in %, shot error in cm
    static int[] aiSpeed;
    static int[] aiTackle;
    static int[] aiKeeper;
    static int[] aiError;

    // ---- replay ---------------------------------------------------------------------------
    static final int REPLAY_FRAMES = 100;
    static final int FRAME_SIZE = 47;
    static int replayHead;
    static int replayPos;
    /**
     * Positions drawn this frame: slots 0 to 21, then the ball at 22, taken from the live state or
     * from a replay frame.
     */
    static int[] viewX = new int[23];
    static int[] viewY = new int[23];

    // ---- keys -----------------------------------------------------------------------------
    // up, down, left, right, fire: one player (arrows or digits), side 0 and side 1 of two players
    static final int[][] KEYS = {{0x201, 0x8002, 0x804, 0x2008, 0x1010},
        {0x1, 0x2, 0x4, 0x8, 0x10}, {0x200, 0x8000, 0x800, 0x2000, 0x1000}};
    // '*' as the canvas reports it
    public static final int KEY_STAR = 0x20000;

    /**
     * Order matters. Slots are refreshed from Game.squad before substitutions are applied, so the
     * engine sees squad edits. activePlayer and selectedSlot follow control[0] after play, because
     * takeBall, passes and restarts move control. record runs last, so the replay holds the frame
     * as it is drawn.
     */
    public static final void update() {
        if (matchState == -1) {
            startMatch();
        }
        if (finished) {
            return;
        }
        int pressed = Game.keyState[4];
        if (replaying) {
            // A replay ends at its last frame or on any key in 0x1070; the match itself does not
            // move while the replay plays.
            if (++replayPos >= replayLength || (pressed & 0x1070) != 0) {
                replaying = false;
            }
            return;
        }
        // Returning here means the paused frame is neither played nor recorded.
        if ((pressed & (0x40 | KEY_STAR)) != 0) {
            pauseRequested = true;
            return;
        }
        if (Game.gameMode == 3 && stageDone) {
            // the stage result has been shown: the next attempt plays the next stage
            stageDone = false;
            loadStage(stage + 1);
            startMatch();
        }
        // Copying every frame means a change to Game.squad shows on the pitch without a restart.
        syncSlots();
        if (squadChanged) {
            applyLinks();
            control[0] = selectedSlot;
            activePlayer = slotList[selectedSlot];
            squadChanged = false;
        }
        // Periods 4 and 5 belong to the shoot-out, which has its own key handling and ball flow.
        if (period >= 4) {
            updateShootout();
        } else {
            updatePlay();
        }
        if (control[0] >= 0) {
            activePlayer = slotList[control[0]];
            selectedSlot = control[0];
        }
        record();
    }

    /**
     * Advances the clock, then the ball phase: the waiting phases count timer down and bring the
     * ball into play, and a live ball moves everyone. Last, it checks the attempt limits of modes
     * 3 and 4 or the end of the period.
     */
    static void updatePlay() {
        if (Game.gameMode != 3 && Game.gameMode != 4) {
            clock++;
        }
        attemptFrames++;
        if (ballState == 0) {
            if (--timer <= 0) {
                ballState = 1;
                matchState = 1;
                eventFlags = 0;
                sound(2);
                // The ball is still on the centre spot; moveBall brings it to the taker's feet on
                // the next live frame.
                takeBall(taker);
                // the time trial starts with the ball at the user's feet
                setPiece = Game.gameMode != 4;
            }
        } else if (ballState == 2) {
            if (--timer <= 0) {
                ballState = 1;
                eventFlags = 0;
                // The taker is moved to the spot where the ball went out before he takes it, so
                // corners and throw-ins start from the line.
                px[taker] = bx;
                py[taker] = by;
                takeBall(taker);
                setPiece = true;
            }
        } else if (ballState == 3) {
            if (--timer <= 0) {
                // && binds before ||: in mode 3 every goal pause ends the attempt, and in mode 4
                // only one after side 0 has scored; otherwise the side that conceded kicks off.
                if (Game.gameMode == 3 || Game.gameMode == 4 && goalCounts[0] > 0) {
                    endAttempt();
                } else {
                    kickoff(restartSide);
                }
            }
            return;
        } else {
            if (owner >= 0) {
                // Possession is counted per frame in which a side owns the ball.
                matchStats[owner < 11 ? 0 : 1]++;
            }
            movePlayers();
            moveBall();
        }
        // A stage attempt lasts at most 600 frames and the time trial 1200. In play, the period
        // ends once clock passes regular time plus stoppage, but never during a goal pause.
        if (Game.gameMode == 3 && attemptFrames >= 600 && ballState != 3) {
            endAttempt();
        } else if (Game.gameMode == 4 && attemptFrames >= 1200) {
            endAttempt();
        } else if (Game.gameMode != 3 && Game.gameMode != 4 && clock >= periodFrames + addedFrames
                && ballState != 3) {
            endPeriod();
        }
    }

    // stays false in the engine: the match is never suspended while its state is entered
    public static final void setPaused(boolean b) {
        paused = b;
    }

    // ---- set-up ---------------------------------------------------------------------------
    public static final void startMatch() {
        // Resets everything for a new match or attempt. slotList must exist before onPitch is
        // filled and control is set, and control must be set before placeStage or kickoff, since
        // both read and move it.
        finished = false;
        pauseRequested = false;
        paused = false;
        replaying = false;
        matchState = 0;
        period = 0;
        eventFlags = 0;
        clock = 0;
        attemptFrames = 0;
        replayLength = 0;
        replayHead = 0;
        for (int i = 0; i < 6; i++) {
            goalCounts[i] = 0;
        }
        for (int i = 0; i < 18; i += 3) {
            matchStats[i] = 0;
            matchStats[i + 1] = 0;
        }
        for (int i = 0; i < scorers.length; i++) {
            scorers[i] = null;
        }
        // Level 0 to 3 from settings[3] gives halves of 1200 to 4800 frames. Stoppage is 0, 1 or 2
        // of the half's 45 minutes; for example, 2 x 2400 / 45 = 106 frames at level 1.
        int level = Game.settings[3] & 3;
        halfFrames = (level + 1) * 1200;
        periodFrames = halfFrames;
        addedFrames = random.nextInt(3) * periodFrames / 45;
        // a knockout match of the cup needs a winner
        winnerNeeded = Game.knockout();
        // shirts in the colours of the chosen kits
        Game.updateKitColors();
        // Side 0's shirt goes to entry 0 or 1 by the low bit of homeKit, and side 1's to entry 2
        // or 3, the same indices drawScene picks.
        kitColors[Game.homeKit & 1] = Game.kitColors[0];
        kitColors[2 + (Game.awayKit & 1)] = Game.kitColors[2];
        slotList = new Player[22];
        syncSlots();
        layout(0, Game.formation);
        layout(1, Game.opponentFormation);
        for (int i = 0; i < 22; i++) {
            // a player suspended or injured in a tournament's last round misses this one
            onPitch[i] = Game.gameMode <= 5 || !slotList[i].inactive;
            cool[i] = 0;
        }
        Game.linkCount = 0;
        // The user starts on slot 9, the kick-off taker, except in the stage, which keeps the
        // chosen slot. Side 1 is user-controlled only in two-player mode 2, on slot 20.
        control[0] = Game.gameMode == 3 ? selectedSlot : 9;
        control[1] = Game.gameMode == 2 && Game.twoPlayer ? 20 : -1;
        selectedSlot = control[0];
        activePlayer = slotList[selectedSlot];
        if (Game.gameMode == 3) {
            placeStage();
        } else {
            kickoff(0);
            if (Game.gameMode == 4) {
                // A timer of 1 lets the time trial skip the kick-off wait and go live on the first
                // frame.
                timer = 1;
            } else if (Game.gameMode == 5) {
                // penalties: the match starts at the shoot-out
                period = 4;
                kicks = 0;
                setupKick();
            }
        }
    }

    /**
     * Slots 0 to 10 take squad entries 0 to 10, and slots 11 to 21 take entries 16 to 26; entries
     * 11 to 15 are not on the pitch, and linkPartner swaps them in.
     */
    static void syncSlots() {
        for (int i = 0; i < 11; i++) {
            slotList[i] = Game.squad[i];
            slotList[11 + i] = Game.squad[16 + i];
        }
    }

    // home positions of a side from a formation of 11 x (dx, dy, tier)
    static void layout(int side, int[] f) {
        if (f == null) {
            f = defaultFormation;
        }
        // sign flips the along values when a formation's first value is positive. For example,
        // along 24 for side 0 gives homeY = -24 x 13440 / 48 = -6720, towards the goal it attacks,
        // and across 30 reaches the touchline. Side 1 is mirrored in both axes.
        int sign = f[0] <= 0 ? 1 : -1;
        for (int k = 0; k < 11; k++) {
            int along = f[3 * k] * sign;
            int across = f[3 * k + 1];
            int i = side * 11 + k;
            if (side == 0) {
                homeY[i] = -along * HALF_L / 48;
                homeX[i] = across * HALF_W / 30;
            } else {
                homeY[i] = along * HALF_L / 48;
                homeX[i] = -across * HALF_W / 30;
            }
        }
    }

    /**
     * Puts everyone at home positions pulled back into their own half, puts the taker 200 units
     * from the centre spot and leaves the ball dead at the centre for 30 frames. Control goes to
     * the taker only when side 0 kicks off, and planned substitutions happen here because the ball
     * is dead.
     */
    static void kickoff(int side) {
        for (int i = 0; i < 22; i++) {
            px[i] = homeX[i];
            int y = homeY[i];
            // everyone in the own half, at least 1 m from the line
            py[i] = i < 11 ? Math.max(y, 256) : Math.min(y, -256);
            faceX[i] = 0;
            faceY[i] = i < 11 ? -256 : 256;
        }
        taker = side * 11 + 9;
        px[taker] = 0;
        py[taker] = side == 0 ? 200 : -200;
        placeBall(0, 0);
        ballState = 0;
        // 0 only for the very first kick-off of the match.
        matchState = period == 0 && clock == 0 ? 0 : 16;
        timer = 30;
        kickoffSide = side;
        if (side == 0) {
            control[0] = taker;
        }
        applyLinks();
    }

    /**
     * Stops the ball on the ground at (x, y) with no owner and no shot running; callers set owner
     * afterwards where needed.
     */
    static void placeBall(int x, int y) {
        bx = x;
        by = y;
        bz = 0;
        bvx = 0;
        bvy = 0;
        bvz = 0;
        owner = -1;
        shotSide = -1;
    }

    /**
     * Possession changes when an opponent holds the ball, or, for a loose ball, when an opponent
     * touched it last; the losing side's user then moves to the team-mate nearest the ball.
     * placeBall clears the velocity and shotSide before owner is set, so a collected shot stops
     * counting as a shot.
     */
    static void takeBall(int i) {
        if (owner >= 0 && owner / 11 != i / 11 || owner < 0 && lastTouch >= 0 && lastTouch / 11 != i / 11) {
            // a change of possession hands the user the team-mate nearest the ball
            if (control[0] >= 0 && i >= 11) {
                control[0] = nearest(0, false);
            }
            if (control[1] >= 0 && i < 11) {
                control[1] = nearest(1, false);
            }
        }
        placeBall(bx, by);
        owner = i;
        lastTouch = i;
        receiver = -1;
        holdTime = 0;
        setPiece = false;
        int side = i / 11;
        if (control[side] >= 0) {
            control[side] = i;
        }
        if (Game.gameMode == 3 && side == 1) {
            // a defender or the keeper has won the ball: the attempt is over
            endAttempt();
        }
    }

    // the player of a side nearest the ball; keepers only when allowed
    static int nearest(int side, boolean keeper) {
        // Ties go to the lower slot, and -1 comes back when the side has nobody eligible.
        int best = -1;
        int bestD = Integer.MAX_VALUE;
        for (int i = side * 11; i < side * 11 + 11; i++) {
            if (!onPitch[i] || !keeper && i % 11 == 0) {
                continue;
            }
            int d = Tables.length(px[i] - bx, py[i] - by);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    // ---- players --------------------------------------------------------------------------
    static void movePlayers() {
        int level = Game.settings[1] & 3;
        // A side that owns the ball has no chaser (-1).
        int chaser0 = owner >= 0 && owner < 11 ? -1 : nearest(0, false);
        int chaser1 = owner >= 11 ? -1 : nearest(1, false);
        for (int i = 0; i < 22; i++) {
            if (!onPitch[i]) {
                continue;
            }
            if (cool[i] > 0) {
                cool[i]--;
            }
            int side = i / 11;
            // Units per frame: side 0 runs at 76 and side 1 at aiSpeed for the level, each plus
            // the speed stat minus 8; for example, level 2 with stat 8 gives 74.
            int speed = (side == 1 ? aiSpeed[level] : 76) + stat(i, 0) - 8;
            int tx;
            int ty;
            if (i == control[side]) {
                // Side 1 uses key set 2; side 0 uses set 1 in two-player games and set 0
                // otherwise.
                userPlayer(i, side == 1 ? 2 : control[1] >= 0 ? 1 : 0);
                continue;
            }
            if (i == owner) {
                aiOwner(i, level);
                continue;
            }
            // goalY here is the goal the side defends.
            int goalY = side == 0 ? HALF_L : -HALF_L;
            if (i % 11 == 0) {
                // the keeper keeps between the ball and the goal, and comes out for a loose ball
                // in his area
                tx = bx * GOAL_HW / HALF_W;
                // The x line above scales the ball's x to the goal's width, so a ball on the
                // touchline (8704) puts him at the post (937); he stands 1 m off his line.
                ty = goalY - (side == 0 ? 256 : -256);
                // The product is positive when the ball moves towards his line; (goalY - by) / bvy
                // is the number of frames until it gets there. For example, 3440 away at 300 a
                // frame gives 11 frames, so he goes to bx + 11 x bvx, kept between the posts.
                if (shotSide == 1 - side && (goalY - by) * bvy > 0) {
                    // a shot at his goal: he goes to where it crosses the line
                    tx = clamp(bx + bvx * ((goalY - by) / bvy), GOAL_HW);
                } else if (owner < 0 && Math.abs(by - goalY) < BOX_L && Math.abs(bx) < BOX_HW && shotSide < 0) {
                    tx = bx;
                    ty = by;
                }
                // A keeper's speed comes from 60 plus his keeping stat instead of the outfield
                // speed.
                speed = 60 + stat(i, 5);
            } else if (i == chaser0 || i == chaser1 || i == receiver && owner < 0) {
                // Chasers, and the intended receiver of a loose pass, run at the ball. Within 300
                // units of an opponent on the ball they try a tackle, side 0's at a base of 25%.
                tx = bx;
                ty = by;
                if (owner >= 0 && Tables.length(px[i] - bx, py[i] - by) < 300) {
                    tackle(i, side == 1 ? aiTackle[level] : 25);
                }
            } else {
                // keep the shape, drawn towards the ball, further up when the team has it
                tx = homeX[i] * 3 / 4 + bx / 4;
                // The target blends 3/4 home with 1/4 ball across the pitch, and 3/5 home with 2/5
                // ball along it; for example, home y 6720 with the ball at 0 gives 4032. It sits 6
                // m (1536) further towards the goal attacked when the side has the ball.
                ty = homeY[i] * 3 / 5 + by * 2 / 5;
                if (owner >= 0 && owner / 11 == side) {
                    ty += side == 0 ? -1536 : 1536;
                }
            }
            moveTo(i, tx, ty, speed);
        }
    }

    /**
     * Steps slot i towards (tx, ty) by at most speed units; within 32 units (1/8 m) he stands and
     * keeps his facing. For example, a target 1000 away at speed 76 gives a step of 76 along that
     * line. Players can go up to 2 m (512) past the lines, and facing is rebuilt at length 256
     * from the step taken.
     */
    static void moveTo(int i, int tx, int ty, int speed) {
        int dx = tx - px[i];
        int dy = ty - py[i];
        int d = Tables.length(dx, dy);
        if (d < 32) {
            return;
        }
        if (d > speed) {
            dx = dx * speed / d;
            dy = dy * speed / d;
        }
        px[i] = clamp(px[i] + dx, HALF_W + 512);
        py[i] = clamp(py[i] + dy, HALF_L + 512);
        faceX[i] = dx * 256 / Math.max(1, Tables.length(dx, dy));
        faceY[i] = dy * 256 / Math.max(1, Tables.length(dx, dy));
    }

    static int clamp(int v, int limit) {
        // Limits v to the range from -limit to limit.
        return v < -limit ? -limit : v > limit ? limit : v;
    }

    /**
     * With the ball, fire charges a kick, and release or 12 frames of charge kicks with that
     * power. A set piece held over 100 frames kicks itself at power 0, and a set-piece taker
     * cannot run with the ball. Without the ball, fire tackles or switches player.
     */
    static void userPlayer(int i, int keys) {
        int held = Game.keyState[0];
        int pressed = Game.keyState[4];
        int[] k = KEYS[keys];
        int side = i / 11;
        // Each of dx and dy is -1, 0 or 1 from the direction keys held down.
        int dx = ((held & k[3]) != 0 ? 1 : 0) - ((held & k[2]) != 0 ? 1 : 0);
        int dy = ((held & k[1]) != 0 ? 1 : 0) - ((held & k[0]) != 0 ? 1 : 0);
        if (i == owner) {
            holdTime++;
            // Charge grows on the first press and while fire stays down after it. Returning keeps
            // him standing while he charges, and at 12 the code falls through and kicks at once.
            if ((held & k[4]) != 0 && charge > 0 || (pressed & k[4]) != 0) {
                // held longer kicks harder
                if (++charge < 12) {
                    return;
                }
            }
            if (charge > 0 || setPiece && holdTime > 100) {
                userKick(i, dx, charge);
                charge = 0;
                return;
            }
            if (setPiece) {
                return;
            }
        } else {
            charge = 0;
            // Tackles need to be within 400 units and use a 60% base chance.
            if ((pressed & k[4]) != 0) {
                // fire without the ball: tackle when close, else switch to the nearest team-mate
                if (owner >= 0 && owner / 11 != side && Tables.length(px[i] - bx, py[i] - by) < 400) {
                    tackle(i, 60);
                } else {
                    control[side] = nearest(side, false);
                }
                return;
            }
        }
        if (dx != 0 || dy != 0) {
            // The target 4 m ahead only sets the direction; moveTo caps the step at 76 plus the
            // speed stat, 8 more than a computer team-mate.
            moveTo(i, px[i] + dx * 1024, py[i] + dy * 1024, 76 + stat(i, 0));
        }
    }

    /**
     * Within 6400 (25 m) of the goal attacked in open play, and always in the stage challenge,
     * fire shoots. Otherwise it passes to the best-placed team-mate, or, with nobody in range,
     * kicks the ball ahead.
     */
    static void userKick(int i, int dx, int power) {
        int side = i / 11;
        int goalY = side == 0 ? -HALF_L : HALF_L;
        int dist = Tables.length(px[i], py[i] - goalY);
        if (Game.gameMode == 3 || dist < 6400 && !setPiece) {
            // near the goal fire shoots: left / right held aim at that side of the goal
            shoot(i, dx * GOAL_HW * 7 / 10, 300 + power * 12, power * 7);
            return;
        }
        int best = -1;
        int bestScore = Integer.MIN_VALUE;
        for (int j = side * 11; j < side * 11 + 11; j++) {
            if (j == i || !onPitch[j]) {
                continue;
            }
            int ddx = px[j] - px[i];
            int ddy = py[j] - py[i];
            int d = Math.max(1, Tables.length(ddx, ddy));
            // the team-mate most in the facing direction, nearer ones first
            int score = (ddx * faceX[i] + ddy * faceY[i]) / d - d / 40;
            // Facing has length 256, so the first term of the score is 256 times the cosine
            // towards the mate, and distance costs 1 per 40 units. For example, a mate straight
            // ahead at 20 m (5120) scores 256 - 128 = 128, while one at 45 degrees and 5 m scores
            // about 181 - 32 = 149 and wins. Only mates within 40 m (10240) count.
            if (d < 10240 && score > bestScore) {
                bestScore = score;
                best = j;
            }
        }
        if (best >= 0) {
            // Power 6 or more lofts the pass, and control follows the ball to the receiver.
            pass(i, best, power >= 6);
            if (control[side] >= 0) {
                control[side] = best;
            }
        } else {
            // Facing has length 256, so this target lies about 40 m ahead.
            kick(i, px[i] + faceX[i] * 40, py[i] + faceY[i] * 40, 200, 60);
        }
    }

    /**
     * Computer play on the ball. Keepers and set-piece takers wait and then pass. Others shoot
     * when in range, clear under pressure in their own half, pass under pressure or after holding
     * the ball long, and otherwise dribble at goal.
     */
    static void aiOwner(int i, int level) {
        holdTime++;
        int side = i / 11;
        int goalY = side == 0 ? -HALF_L : HALF_L;
        if (i % 11 == 0 || setPiece) {
            if (holdTime > (setPiece ? 12 : 20)) {
                // A keeper lofts the ball to a random slot 6 to 10 after 20 frames; a set-piece
                // taker plays a ground pass to his nearest mate after 12.
                int j = i % 11 == 0 ? side * 11 + 6 + random.nextInt(5) : nearestMate(i);
                pass(i, j, i % 11 == 0);
            }
            return;
        }
        int dist = Tables.length(px[i], py[i] - goalY);
        // Shooting range is 4608 (18 m) at level 0 and grows by 2 m per level.
        if (dist < 4608 + level * 512) {
            // The aim is random between the posts plus a spread of err, which converts aiError
            // from cm to units; for example, 150 cm gives 384.
            int err = aiError[level] * 256 / 100;
            shoot(i, random.nextInt(GOAL_HW * 2) - GOAL_HW + random.nextInt(2 * err + 1) - err, 320, random.nextInt(40));
            return;
        }
        boolean press = opponentNear(i, 640);
        // Being more than HALF_L from the goal attacked means he is in his own half; this
        // clearance has a 1 in 6 chance per pressured frame.
        if (press && Math.abs(py[i] - goalY) > HALF_L && random.nextInt(6) == 0) {
            // under pressure in his own half: cleared long and wide
            kick(i, (random.nextInt(2) * 2 - 1) * (HALF_W + 1024), (py[i] + goalY) / 2, 300, 90);
            return;
        }
        // The pass comes with a 1 in 10 chance per pressured frame, or after 60 frames whatever
        // the pressure.
        if (press && random.nextInt(10) == 0 || holdTime > 60) {
            pass(i, forwardMate(i), false);
            return;
        }
        // The target x is pulled a quarter of the way towards the centre line each frame, and ty
        // is the goal line.
        moveTo(i, px[i] * 3 / 4, goalY, aiSpeed[level] - 14 + stat(i, 0));
    }

    static int nearestMate(int i) {
        int best = -1;
        int bestD = Integer.MAX_VALUE;
        // The search starts one past the side's first slot, so the keeper is never picked; -1
        // comes back when no team-mate is on the pitch.
        for (int j = i / 11 * 11 + 1; j < i / 11 * 11 + 11; j++) {
            int d = Tables.length(px[j] - px[i], py[j] - py[i]);
            if (j != i && onPitch[j] && d < bestD) {
                bestD = d;
                best = j;
            }
        }
        return best;
    }

    // a team-mate further up the pitch with no opponent close, else the nearest one
    static int forwardMate(int i) {
        // dir is -1 for side 0, which attacks negative y. There are four random picks among slots
        // 1 to 10; the first mate ahead with no opponent within 768 (3 m) wins.
        int dir = i < 11 ? -1 : 1;
        for (int n = 0; n < 4; n++) {
            int j = i / 11 * 11 + 1 + random.nextInt(10);
            if (j != i && onPitch[j] && (py[j] - py[i]) * dir > 0 && !opponentNear(j, 768)) {
                return j;
            }
        }
        return nearestMate(i);
    }

    static boolean opponentNear(int i, int r) {
        // True when any player of the other side on the pitch is within r of slot i.
        int from = i < 11 ? 11 : 0;
        for (int j = from; j < from + 11; j++) {
            if (onPitch[j] && Tables.length(px[j] - px[i], py[j] - py[i]) < r) {
                return true;
            }
        }
        return false;
    }

    // one attempt; a failed tackler is beaten for a moment, a clumsy one fouls
    static void tackle(int i, int chance) {
        if (cool[i] > 0) {
            return;
        }
        // The foul chance is 16 minus the tackling stat, in %: 8% at stat 8 and 1% at 15. Success
        // then needs chance + 2 x tackling - 16 in %, which is the base chance at stat 8. The
        // beaten owner cools for 10 frames so he cannot win the ball straight back, and a failed
        // tackler sits out 15 frames.
        if (random.nextInt(100) < 16 - stat(i, 3)) {
            foul(i);
        } else if (random.nextInt(100) < chance + 2 * stat(i, 3) - 16) {
            cool[owner] = 10;
            matchStats[i < 11 ? 15 : 16]++;
            takeBall(i);
        } else {
            cool[i] = 15;
        }
    }

    // a free kick to the side of the ball's owner; a yellow card (0x08), a second yellow or a
    // straight red (0x10) sends the fouler off; the player fouled may be injured (0x01)
    static void foul(int i) {
        Player p = slotList[i];
        int side = i / 11;
        // r runs from 0 to 19: 0 is a straight red, and 1 to 4 is a yellow, or on a booked player
        // the second that sends him off, so a card comes 25% of the time. The player fouled is
        // hurt one time in eight.
        int r = random.nextInt(20);
        if (r == 0 || r < 5 && (p.statusFlags & 8) != 0) {
            p.statusFlags |= 0x10;
            p.inactive = true;
            onPitch[i] = false;
            if (control[side] == i) {
                control[side] = nearest(side, false);
            }
        } else if (r < 5) {
            p.statusFlags |= 8;
        }
        if (random.nextInt(8) == 0) {
            slotList[owner].statusFlags |= 1;
        }
        eventFlags |= 0x100;
        // The free kick goes to the other side at the ball's spot.
        restart(1 - side, bx, by);
    }

    // passing (stats[1]) decides how near the receiver the ball goes
    static void pass(int i, int j, boolean lofted) {
        if (j < 0) {
            return;
        }
        int d = Tables.length(px[j] - px[i], py[j] - py[i]);
        // The scatter on each axis is (16 - passing) x 24: 384 (1.5 m) at passing 0 and 24 at 15.
        // A ground pass runs at d/14 + 40, capped at 300, so 1280 (5 m) gives 131; a lofted pass
        // runs at d/26 + 40, capped at 280, with lift 80.
        int e = (16 - stat(i, 1)) * 24;
        int tx = px[j] + random.nextInt(2 * e + 1) - e;
        int ty = py[j] + random.nextInt(2 * e + 1) - e;
        if (lofted) {
            kick(i, tx, ty, Math.min(280, d / 26 + 40), 80);
        } else {
            kick(i, tx, ty, Math.min(300, d / 14 + 40), 0);
        }
        // Set after kick, so that while the ball is loose movePlayers sends this mate after it.
        receiver = j;
    }

    // a shot at the goal the kicker's side attacks, aimed at x; shooting (stats[2]) adds power
    // and takes off the error
    static void shoot(int i, int x, int speed, int lift) {
        int side = i / 11;
        // the shoot-out uses the goal at the top
        int goalY = side == 0 || period >= 4 ? -HALF_L : HALF_L;
        // Shots are counted only before the shoot-out.
        if (period < 4) {
            matchStats[3 + side]++;
        }
        // For the stage score, distance and angle are taken from the goal's centre at the moment
        // of striking, and the time is stamped.
        if (side == 0 && Game.gameMode == 3) {
            shotDistance = Tables.length(bx, by - goalY);
            shotAngle = Tables.angle(Math.abs(bx), Math.abs(by - goalY));
            timeScore = attemptFrames / 2;
        }
        // The scatter is (16 - shooting) x 32, and the speed gains 4 x shooting - 32, so stat 8
        // leaves the speed as passed.
        int e = (16 - stat(i, 2)) * 32;
        kick(i, x + random.nextInt(2 * e + 1) - e, goalY, speed + 4 * stat(i, 2) - 32, lift);
        // Set after kick, because kick clears it.
        shotSide = side;
    }

    /**
     * Sends the ball from where it lies towards (tx, ty) at speed units per frame, split by
     * direction; for example, a target 3000 right and 4000 up at speed 300 gives bvx 180 and bvy
     * -240. The kicker's 6 frames of cool stop moveBall handing the ball straight back to him.
     */
    static void kick(int i, int tx, int ty, int speed, int lift) {
        int dx = tx - bx;
        int dy = ty - by;
        int d = Math.max(1, Tables.length(dx, dy));
        bvx = dx * speed / d;
        bvy = dy * speed / d;
        bvz = lift;
        owner = -1;
        lastTouch = i;
        cool[i] = 6;
        setPiece = false;
        shotSide = -1;
    }

    // ---- ball -----------------------------------------------------------------------------
    static void moveBall() {
        // An owned ball sits half a metre ahead of its owner (facing 256, halved), on the ground,
        // with no physics.
        if (owner >= 0) {
            // the ball runs at the owner's feet
            bx = px[owner] + faceX[owner] / 2;
            by = py[owner] + faceY[owner] / 2;
            bz = 0;
            return;
        }
        bx += bvx;
        by += bvy;
        bz += bvz;
        // In the air, gravity takes 7 a frame and drag 1/64 of the speed. On the grass, a ball
        // falling faster than 20 bounces up at half speed, and rolling loses 1/16 a frame, so 160
        // becomes 150.
        if (bz > 0) {
            bvz -= 7;
            bvx -= bvx >> 6;
            bvy -= bvy >> 6;
        } else {
            bz = 0;
            bvz = bvz < -20 ? -bvz / 2 : 0;
            bvx -= bvx >> 4;
            bvy -= bvy >> 4;
        }
        // A ball over a line ends the frame before saves or pick-up.
        if (checkLines()) {
            return;
        }
        // keepers save shots within reach
        for (int k = 0; k < 22; k += 11) {
            int side = k / 11;
            // A save needs a shot by the other side, the keeper out of cooldown, the ball under
            // 700 high and within 380 units.
            if (onPitch[k] && shotSide == 1 - side && cool[k] == 0 && bz < 700
                    && Tables.length(px[k] - bx, py[k] - by) < 380) {
                // The base is 45 for side 0's keeper and aiKeeper by level for side 1's, plus 2 x
                // keeping - 16. The 20 frames of cool apply whether he saves or not, so he gets
                // one try per approach.
                int chance = (side == 1 ? aiKeeper[Game.settings[1] & 3] : 45) + 2 * stat(k, 5) - 16;
                cool[k] = 20;
                if (random.nextInt(100) < chance) {
                    if (period < 4) {
                        matchStats[6 + shotSide]++;
                    }
                    // One save in three outside the stage and the shoot-out goes over: the ball is
                    // lifted to bar height and rising with the keeper as last toucher, so
                    // checkLines gives a corner when it crosses the end line.
                    if (period < 4 && Game.gameMode != 3 && random.nextInt(3) == 0) {
                        // tipped over the bar: a corner
                        lastTouch = k;
                        shotSide = -1;
                        bz = BAR;
                        bvz = 40;
                        return;
                    }
                    takeBall(k);
                    // In the shoot-out a caught penalty is recorded as missed.
                    if (period >= 4 || Game.gameMode == 3) {
                        shotOver(false);
                    }
                    return;
                }
            }
        }
        // In these modes nobody collects a loose ball; the shot ends once the ball nearly stops on
        // the ground.
        if (period >= 4 || Game.gameMode == 3 && shotSide >= 0) {
            // the friction above (v >> 4) leaves a positive speed below 16 as it is
            if (Math.abs(bvx) + Math.abs(bvy) < 32 && bz == 0) {
                shotOver(false);
            }
            return;
        }
        // a loose ball goes to the nearest player within reach
        if (bz < 384) {
            int best = -1;
            // Picks the nearest player on the pitch and out of cooldown within 220 units (under 1
            // m), while the ball is below 384 (1.5 m).
            int bestD = 220;
            for (int i = 0; i < 22; i++) {
                int d = Tables.length(px[i] - bx, py[i] - by);
                if (onPitch[i] && cool[i] == 0 && d < bestD) {
                    bestD = d;
                    best = i;
                }
            }
            if (best >= 0) {
                takeBall(best);
            }
        }
    }

    // goal and ball out of play; true when play stopped
    static boolean checkLines() {
        if (Math.abs(by) > HALF_L) {
            // End 0 is the top line, which side 0 attacks, so a ball in the top goal counts for
            // side 0 and one in the bottom goal for side 1, whoever kicked it.
            int end = by < 0 ? 0 : 1;
            int attacker = end == 0 ? 0 : 1;
            int endY = end == 0 ? -HALF_L : HALF_L;
            if (Math.abs(bx) < GOAL_HW && bz < BAR) {
                goal(attacker);
                return true;
            }
            eventFlags |= end == 0 ? 0x10 : 0x20;
            if (period >= 4 || Game.gameMode == 3) {
                shotOver(false);
            } else if (lastTouch / 11 != attacker) {
                matchStats[9 + attacker]++;
                restart(attacker, bx < 0 ? -HALF_W : HALF_W, endY);
            } else {
                restart(1 - attacker, bx < 0 ? -1400 : 1400, endY + (end == 0 ? 1408 : -1408));
                taker = (1 - attacker) * 11;
            }
            return true;
        }
        if (Math.abs(bx) > HALF_W) {
            eventFlags |= bx < 0 ? 1 : 2;
            if (Game.gameMode == 3) {
                shotOver(false);
            } else {
                // The throw-in goes to the side that did not touch the ball last, or to side 0 if
                // nobody has.
                int side = lastTouch < 0 ? 0 : 1 - lastTouch / 11;
                matchStats[12 + side]++;
                restart(side, bx < 0 ? -HALF_W : HALF_W, by);
            }
            return true;
        }
        return false;
    }

    /**
     * Leaves the ball dead at (x, y) for 20 frames. The side's nearest outfield player takes it,
     * the user's control moves to him, and planned substitutions happen.
     */
    static void restart(int side, int x, int y) {
        sound(3);
        placeBall(x, y);
        ballState = 2;
        timer = 20;
        restartSide = side;
        taker = nearest(side, false);
        if (control[side] >= 0) {
            control[side] = taker;
        }
        applyLinks();
    }

    static void goal(int side) {
        eventFlags |= side == 0 ? 8 : 4;
        if (period >= 4) {
            shotOver(true);
            return;
        }
        if (shotSide == side) {
            matchStats[6 + side]++;
        }
        // n counts goals before this one and indexes goalTimes and scorers, which stop filling
        // after 64 goals. The scorer is the last toucher from either side, or slot 9 or 20 of the
        // scoring side if there is none.
        int n = goalCounts[0] + goalCounts[1];
        goalCounts[side]++;
        if (Game.gameMode == 4 && side == 0) {
            timeScore = attemptFrames / 2;
        }
        if (n < scorers.length) {
            goalTimes[2 * n] = (byte) minute();
            goalTimes[2 * n + 1] = (byte) side;
            scorers[n] = slotList[lastTouch < 0 ? side * 11 + 9 : lastTouch];
        }
        placeBall(bx, by);
        ballState = 3;
        timer = 40;
        // After the 40-frame pause, the side that conceded kicks off.
        restartSide = 1 - side;
    }

    // the shown minute: 1 to 90 over the halves, 91 to 120 in extra time, 128 + the period's
    // last minute once its time is up
    static int minute() {
        // For example, halfway through the second half gives 45 + 22 + 1 = 68; once clock passes
        // periodFrames in that half it gives 128 + 90 = 218, which drawScene shows as 90.
        int base = period < 2 ? period * 45 : 90 + (period - 2) * 15;
        int span = period < 2 ? 45 : 15;
        if (clock >= periodFrames) {
            return 128 + base + span;
        }
        return base + clock * span / periodFrames + 1;
    }

    // the clock stays at full time (90' or 120') when the match is over
    static void endPeriod() {
        boolean draw = goalCounts[0] == goalCounts[1];
        // && binds before ||: the second half ends the match unless a winner is needed and the
        // score is level, and extra time ends it unless drawn. A draw then goes on to the
        // shoot-out (period 4).
        if (period == 1 && (!winnerNeeded || !draw) || period == 3 && !draw) {
            finish();
            return;
        }
        clock = 0;
        sound(4);
        period++;
        if (period == 4) {
            kicks = 0;
            setupKick();
            return;
        }
        // Extra-time periods last a third of a half, 15 of 45 minutes. Side 0 kicks off periods 0
        // and 2, side 1 periods 1 and 3.
        periodFrames = period < 2 ? halfFrames : halfFrames / 3;
        addedFrames = random.nextInt(3) * periodFrames / 45;
        kickoff(period & 1);
    }

    static void finish() {
        // Clearing owner means nobody keeps the ball; modes 3 and 4 end without the closing sound.
        finished = true;
        matchState = 1;
        owner = -1;
        if (Game.gameMode != 3 && Game.gameMode != 4) {
            sound(9);
        }
    }

    // an event's sound takes over from the match music, which MusicMidlet.play does not cut
    static void sound(int track) {
        MusicMidlet.stopPlayer();
        MusicMidlet.playOnce(track);
    }

    // value k (0 to 15) of the player in slot i: 0 speed, 1 passing, 2 shooting, 3 tackling,
    // 5 keeping
    static int stat(int i, int k) {
        return slotList[i].stats[k];
    }

    // ---- stage challenge and time trial ---------------------------------------------------
    static void placeStage() {
        int[] rules = stageRules[stage];
        for (int i = 0; i < 22; i++) {
            onPitch[i] = false;
        }
        int u = selectedSlot;
        onPitch[u] = true;
        px[u] = rules[0] * 256;
        py[u] = -HALF_L + rules[1] * 256 + 128;
        faceX[u] = 0;
        faceY[u] = -256;
        // Setting lastTouch first means takeBall sees no change of possession.
        lastTouch = u;
        placeBall(px[u], py[u] - 128);
        takeBall(u);
        if (rules[3] == 1) {
            onPitch[11] = true;
            px[11] = 0;
            // Slot 11 is side 1's keeper, placed 1 m off his line.
            py[11] = -HALF_L + 256;
        }
        if (rules[2] == 1) {
            // two defenders 5 m towards the goal
            for (int k = 0; k < 2; k++) {
                int i = 14 + k;
                onPitch[i] = true;
                // For stage 2 (x 8 m, 18 m out), the user is at x 2048 and the defenders at 2048 -
                // 512 plus or minus 384, that is 1152 and 1920, 5 m nearer the goal.
                px[i] = px[u] - px[u] / 4 + (k == 0 ? -384 : 384);
                py[i] = py[u] - 1280;
            }
        }
        ballState = 1;
        // the stage result (enterStageResult places the stage again) still shows the last shot
        if (!stageDone) {
            timeScore = 0;
            shotDistance = 0;
            shotAngle = 0;
        }
        control[0] = u;
    }

    static void endAttempt() {
        if (finished) {
            return;
        }
        if (Game.gameMode == 3) {
            if (timeScore == 0) {
                timeScore = attemptFrames / 2;
            }
            distancePoints = 0;
            anglePoints = 0;
            timePoints = 0;
            if (goalCounts[0] > 0) {
                // Only a goal scores. For example, a goal from 16 m (4096) gives 160, an angle
                // value of 30 gives 60 and timeScore 90 gives 70, a subtotal of 290. On a second
                // try (position 2) that becomes 145, with the keeper only 101, and at level 0 it
                // ends at 80.
                distancePoints = 10 * (shotDistance >> 8);
                anglePoints = 2 * shotAngle;
                timePoints = Math.max(0, 300 - timeScore) / 3;
            }
            subtotal = distancePoints + anglePoints + timePoints;
            positionPoints = subtotal / position;
            int[] rule = stageRules[stage];
            // factor 1.0, 0.7, 0.5, 0.3 as drawStageResult shows it
            int f = rule[3] == 1 ? (rule[2] == 1 ? 10 : 7) : (rule[2] == 1 ? 5 : 3);
            ruleBonus = positionPoints * f / 10;
            // Difficulty 0 to 3 from settings[1] multiplies the score by 0.8, 1.0, 1.2 or 1.4.
            stagePoints = ruleBonus * (8 + 2 * (Game.settings[1] & 3)) / 10;
            totalPoints += stagePoints;
            stageDone = true;
        }
        finish();
    }

    // loading step 21 (n = 0) keeps the stage and position drawKickOffSetup or a continued run set
    public static final void loadStage(int n) {
        if (n > 0) {
            // Stages past the last one replay the last stage.
            stage = Math.min(n, stageRules.length - 1);
            position = 1;
        }
        stageCount = stageRules.length;
        retryCount = 0;
        stageDone = false;
    }

    // item 75 of the stage menu: play the stage again for fewer points
    public static final void retryStage() {
        retryCount++;
        position++;
        startMatch();
    }

    public static final String formatElapsed() {
        return formatTime(timeScore);
    }

    public static final String formatTime(int t) {
        // t is in tenths: t / 600 gives minutes, t / 10 mod 60 gives two-digit seconds, and then
        // the tenth; 1234 gives "2:03.4".
        int s = t / 10 % 60;
        return Integer.toString(t / 600) + (s < 10 ? ":0" : ":") + s + '.' + t % 10;
    }

    // ---- shoot-out ------------------------------------------------------------------------
    static void setupKick() {
        int side = kicks & 1;
        for (int i = 0; i < 22; i++) {
            px[i] = (i % 11 - 5) * 420 + (i < 11 ? -150 : 150);
            py[i] = i < 11 ? 300 : -300;
        }
        taker = side * 11 + 10 - (kicks >> 1) % 10;
        int keeper = (1 - side) * 11;
        px[taker] = 0;
        py[taker] = -HALF_L + SPOT + 200;
        px[keeper] = 0;
        py[keeper] = -HALF_L + 64;
        cool[keeper] = 0;
        placeBall(0, -HALF_L + SPOT);
        lastTouch = taker;
        aimX = 0;
        ballState = 0;
        matchState = 16;
        timer = 25;
    }

    static void updateShootout() {
        int side = kicks & 1;
        int keeper = (1 - side) * 11;
        int held = Game.keyState[0];
        if (ballState == 2) {
            if (--timer <= 0) {
                // Side 0 has taken (kicks + 1) / 2 of its five and side 1 kicks / 2. If a side
                // cannot catch up with the kicks it has left, the match ends; for example, at
                // kicks 7 with s0 1 and s1 3, 1 + 1 < 3. In sudden death, a difference after a
                // completed pair ends it, and a level score after 10 kicks moves to period 5.
                int s0 = goalCounts[2] & 255;
                int s1 = goalCounts[3] & 255;
                if (period == 4 && (s0 + 5 - (kicks + 1 >> 1) < s1 || s1 + 5 - (kicks >> 1) < s0)
                        || period == 5 && (kicks & 1) == 0 && goalCounts[4] != goalCounts[5]) {
                    finish();
                    return;
                }
                if (period == 4 && kicks == 10) {
                    period = 5;
                }
                setupKick();
            }
            return;
        }
        // A user keeper moves 64 units a frame and stays between the posts.
        if (control[keeper / 11] >= 0) {
            // the user moves his keeper along the line
            int[] k = KEYS[keySet(keeper / 11)];
            int dx = ((held & k[3]) != 0 ? 1 : 0) - ((held & k[2]) != 0 ? 1 : 0);
            px[keeper] = clamp(px[keeper] + dx * 64, GOAL_HW);
        }
        if (ballState == 0) {
            if (control[side] >= 0) {
                int[] k = KEYS[keySet(side)];
                int dx = ((held & k[3]) != 0 ? 1 : 0) - ((held & k[2]) != 0 ? 1 : 0);
                // The aim moves 40 a frame and can reach 1 m past either post, so a wide aim
                // misses. Fire shoots, and timer dropping below -60 forces the kick about 85
                // frames after setup.
                aimX = clamp(aimX + dx * 40, GOAL_HW + 256);
                if ((Game.keyState[4] & k[4]) != 0 || --timer < -60) {
                    shoot(taker, aimX, 330, 20);
                    ballState = 1;
                }
            } else if (--timer <= 0) {
                // The computer taker shoots after 25 frames, at a random point between the posts
                // with lift 0 to 29.
                aimX = random.nextInt(GOAL_HW * 2) - GOAL_HW;
                shoot(taker, aimX, 330, random.nextInt(30));
                ballState = 1;
            }
            // timer now holds the keeper's target x: the true aim with aiKeeper% chance, otherwise
            // a random point between the posts.
            if (ballState == 1 && control[keeper / 11] < 0) {
                // the keeper guesses the side, right more often at higher levels
                timer = random.nextInt(100) < aiKeeper[Game.settings[1] & 3] ? aimX
                        : random.nextInt(GOAL_HW * 2) - GOAL_HW;
            }
            return;
        }
        if (control[keeper / 11] < 0) {
            // The computer keeper slides at most 60 units a frame towards that target.
            int dx = clamp(timer - px[keeper], 60);
            px[keeper] += dx;
        }
        moveBall();
    }

    static int keySet(int side) {
        // With one player, both sides read key set 0; with two, side 0 uses set 1 and side 1 set
        // 2.
        return control[1] < 0 ? 0 : side + 1;
    }

    static void shotOver(boolean scored) {
        // In the stage challenge, a finished shot ends the attempt.
        if (period < 4) {
            endAttempt();
            return;
        }
        int side = kicks & 1;
        int result = scored ? 1 : 2;
        if (period == 4) {
            // The shift is 8 + 2k, where k = kicks >> 1 is the round, and the result is 1 for
            // scored and 2 for missed; side 0's third kick (k 2) lands in bits 10 and 11, with
            // goals counted in the low byte.
            goalCounts[2 + side] |= result << 8 + 2 * (kicks >> 1);
            if (scored) {
                goalCounts[2 + side]++;
            }
        } else {
            // Sudden death keeps only the latest result in bits 18 and 19 and counts its goals in
            // [4] and [5].
            goalCounts[2 + side] = goalCounts[2 + side] & ~(3 << 18) | result << 18;
            if (scored) {
                goalCounts[4 + side]++;
            }
        }
        kicks++;
        placeBall(bx, by);
        ballState = 2;
        timer = 30;
    }

    // ---- squad ----------------------------------------------------------------------------
    public static final void linkPartner(Player p) {
        // Swaps p and his partner within Game.squad 0 to 15, and does nothing if either is not
        // there. Only slotList at s changes here; the next syncSlots refreshes the rest. Both link
        // fields are cleared, so a planned swap happens once, and p becomes inactive.
        Player q = p.partner;
        int s = -1;
        int j = -1;
        for (int i = 0; i < 16; i++) {
            if (Game.squad[i] == p) {
                s = i;
            } else if (Game.squad[i] == q) {
                j = i;
            }
        }
        if (s < 0 || j < 0) {
            return;
        }
        // the newcomer takes the slot, the player going off cannot come back
        Game.squad[s] = q;
        Game.squad[j] = p;
        if (slotList != null) {
            slotList[s] = q;
        }
        p.partner = null;
        q.partner = null;
        p.linkRole = 0;
        q.linkRole = 0;
        p.inactive = true;
    }

    // planned substitutions (drawSquad) take place at a dead ball
    static void applyLinks() {
        // Only side 0's slots are checked; linkRole 2 marks a planned substitution.
        for (int i = 0; i < 11; i++) {
            Player p = slotList[i];
            if (p.linkRole == 2 && p.partner != null) {
                linkPartner(p);
            }
        }
    }

    // ---- replay ---------------------------------------------------------------------------
    static void record() {
        // Writes the frame at replayHead; a slot off the pitch stores x as -32768, which drawScene
        // skips. Player positions stay within 13952 either way, inside the short range.
        if (replayData == null) {
            return;
        }
        short[] r = (short[]) replayData;
        int o = replayHead * FRAME_SIZE;
        for (int i = 0; i < 22; i++) {
            r[o + 2 * i] = (short) (onPitch[i] ? px[i] : -32768);
            r[o + 2 * i + 1] = (short) py[i];
        }
        r[o + 44] = (short) bx;
        r[o + 45] = (short) by;
        r[o + 46] = (short) bz;
        // The head wraps after 100 frames and the length stops at 100, so the oldest frame is
        // overwritten.
        replayHead = (replayHead + 1) % REPLAY_FRAMES;
        if (replayLength < REPLAY_FRAMES) {
            replayLength++;
        }
    }

    // pause menu item 52: the last seconds play back, then the match goes on
    public static final void startReplay() {
        if (replayLength > 0) {
            replaying = true;
            replayPos = 0;
        }
    }

    // ---- drawing --------------------------------------------------------------------------
    public static final void drawScene() {
        Graphics g = Game.graphics;
        g.setClip(0, 0, 240, 320);
        boolean live = matchState != -1 && px != null;
        int ballZ = 0;
        viewX[22] = 0;
        viewY[22] = 0;
        if (live && replaying) {
            short[] r = (short[]) replayData;
            // The oldest stored frame is replayHead - replayLength; adding 2 x 100 keeps the
            // modulus non-negative. At i = 22 the loop reads the ball from 44 and 45.
            int o = (replayHead - replayLength + replayPos + 2 * REPLAY_FRAMES) % REPLAY_FRAMES * FRAME_SIZE;
            for (int i = 0; i < 23; i++) {
                viewX[i] = r[o + 2 * i];
                viewY[i] = r[o + 2 * i + 1];
            }
            ballZ = r[o + 46];
        } else if (live) {
            for (int i = 0; i < 22; i++) {
                viewX[i] = onPitch[i] ? px[i] : -32768;
                viewY[i] = py[i];
            }
            viewX[22] = bx;
            viewY[22] = by;
            ballZ = bz;
        }
        // 8 pixels a metre; the view follows the ball and stays over the pitch
        int cx = clamp(viewX[22] / 32 - 120 + 120, 168) - 120;
        // cx puts the ball at screen x 120 within a clamp: a ball at x 8000 is at 250 px, clamped
        // to 168, so cx is 48 and the view spans 48 to 288, 16 px (2 m) past the touchline at 272.
        // cy works the same way, showing up to 40 px (5 m) past the end line at 420, enough for
        // the goals.
        int cy = clamp(viewY[22] / 32 - 160 + 160, 300) - 160;
        // Grass stripes are 40 px (5 m) deep, start at or above the screen top in line with the
        // world stripes, and alternate colour by stripe.
        for (int y = -(cy % 40 + 40) % 40 - 40; y < 320; y += 40) {
            g.setColor(((y + cy) / 40 & 1) == 0 ? 0x3a8c2c : 0x43992f);
            g.fillRect(0, y, 240, 40);
        }
        g.setColor(0xffffff);
        if (markings != null) {
            for (int i = 0; i < markings.length; i += 4) {
                g.drawRect(markings[i] / 32 - cx, markings[i + 1] / 32 - cy, markings[i + 2] / 32, markings[i + 3] / 32);
            }
        }
        // The centre circle has a radius of 73 px, about 9.1 m.
        g.drawArc(-73 - cx, -73 - cy, 146, 146, 0, 360);
        if (!live) {
            return;
        }
        for (int i = 0; i < 22; i++) {
            if (viewX[i] != -32768) {
                // Keepers use colours 4 and 5 by side, and outfield players their side's kit
                // entry.
                int kit = i % 11 == 0 ? 4 + i / 11 : i < 11 ? Game.homeKit & 1 : 2 + (Game.awayKit & 1);
                drawPlayer(g, viewX[i] / 32 - cx, viewY[i] / 32 - cy, kitColors[kit],
                        !replaying && (i == control[0] || i == control[1]));
            }
        }
        int x = viewX[22] / 32 - cx;
        int y = viewY[22] / 32 - cy;
        // The shadow stays at the ball's ground position, and the ball is drawn its height / 32 px
        // higher.
        g.setColor(0x1f5f1f);
        g.fillArc(x - 3, y - 1, 7, 4, 0, 360);
        drawBall(g, x, y - ballZ / 32);
        // score and clock
        g.setColor(0);
        g.fillRect(0, 0, 240, 18);
        Game.drawText(goalCounts[0] + " - " + goalCounts[1], 120, 9, 3);
        String time;
        // The label shows the stage number in mode 3, elapsed time in mode 4, nothing in
        // penalties-only mode 5 and 120 for other shoot-outs, and otherwise the minute with the
        // 128 marker removed.
        if (Game.gameMode == 3) {
            time = (stage + 1) + "/" + stageCount;
        } else if (Game.gameMode == 4) {
            time = formatTime(attemptFrames / 2);
        } else if (period >= 4) {
            time = Game.gameMode == 5 ? "" : "120 '";
        } else {
            time = (clock >= periodFrames ? minute() - 128 : minute()) + " '";
        }
        Game.drawText(time, 6, 9, 6);
        if (period >= 4) {
            // Shoot-out totals add the first-five goals from the low byte to the sudden-death
            // goals.
            Game.drawText("( " + ((goalCounts[2] & 255) + goalCounts[4]) + " - "
                    + ((goalCounts[3] & 255) + goalCounts[5]) + " )", 234, 9, 10);
        }
        if (replaying && (Game.tick & 4) == 0) {
            // The red dot blinks with bit 4 of Game.tick.
            g.setColor(0xff0000);
            g.fillArc(222, 24, 10, 10, 0, 360);
        }
    }

    static void drawPlayer(Graphics g, int x, int y, int color, boolean active) {
        // A 10 px disc in the shirt colour with a black rim, and a white triangle above it when
        // active.
        g.setColor(color);
        g.fillArc(x - 5, y - 5, 10, 10, 0, 360);
        g.setColor(0);
        g.drawArc(x - 5, y - 5, 10, 10, 0, 360);
        if (active) {
            g.setColor(0xffffff);
            g.fillTriangle(x - 4, y - 13, x + 4, y - 13, x, y - 8);
        }
    }

    static void drawBall(Graphics g, int x, int y) {
        g.setColor(0xffffff);
        g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
        g.setColor(0);
        g.drawArc(x - 3, y - 3, 6, 6, 0, 360);
    }

    // help page: the user's player as the match marks him
    public static final void drawMarker(int x, int y) {
        drawPlayer(Game.graphics, x + 8, y + 14, kitColors[Game.homeKit & 1], true);
    }

    // help page: kind 0 the ball
    public static final void drawIcon(int x, int y, int kind) {
        drawBall(Game.graphics, x + 8, y + 6);
    }

    public static final byte[] readStream(int off, int len) {
        return Game.readBytes(off, len);
    }

    /**
     * The goal areas reach 2345 either side (about 9.2 m) and 1408 (5.5 m) deep, the goals are 512
     * (2 m) boxes outside the end lines, and the halfway line is a rectangle of height 0.
     */
    public static final void initPitch() {
        // lines, halfway line, penalty areas, goal areas, goals, as (x, y, w, h)
        markings = new int[] {-HALF_W, -HALF_L, 2 * HALF_W, 2 * HALF_L, -HALF_W, 0, 2 * HALF_W, 0,
            -BOX_HW, -HALF_L, 2 * BOX_HW, BOX_L, -BOX_HW, HALF_L - BOX_L, 2 * BOX_HW, BOX_L,
            -2345, -HALF_L, 4690, 1408, -2345, HALF_L - 1408, 4690, 1408,
            -GOAL_HW, -HALF_L - 512, 2 * GOAL_HW, 512, -GOAL_HW, HALF_L, 2 * GOAL_HW, 512};
    }

    public static final void initSquads() {
        // matchState -1 makes the next update call startMatch, and a null slotList keeps
        // linkPartner from writing into it before then.
        matchState = -1;
        slotList = null;
        // the last match's end does not carry over to the first frame of this one
        finished = false;
        // modes 2 and 5 come from menu 10, past the pre-match screen that builds the squad
        Game.loadSquad(true);
    }

    public static final void initMotion() {
        // One entry per slot; these must exist before startMatch fills them.
        px = new int[22];
        py = new int[22];
        homeX = new int[22];
        homeY = new int[22];
        faceX = new int[22];
        faceY = new int[22];
        cool = new int[22];
        onPitch = new boolean[22];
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
        // Difficulty tables for levels 0 to 3, indexed by settings[1] & 3: side 1's run speed,
        // tackle chance in %, keeper chance in % and shot spread in cm.
        aiSpeed = new int[] {62, 68, 74, 80};
        aiTackle = new int[] {20, 30, 40, 50};
        aiKeeper = new int[] {30, 40, 50, 60};
        aiError = new int[] {150, 100, 60, 30};
    }

    public static final void initShots() {
    }

    public static final void initReplay() {
        // 100 frames x 47 shorts, 4700 in all.
        replayData = new short[REPLAY_FRAMES * FRAME_SIZE];
        replayLength = 0;
    }

    public static final void initEffects() {
    }

    public static final void initHud() {
    }
}
