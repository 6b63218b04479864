/*
 * Runs the match engine without the canvas: setUp calls the engine's initialisers, loads the first
 * and sixth teams of the grid as the two kits, builds the squads, fixes single-match mode with
 * seed 0 and starts a match. Tests then call Match.update frame by frame through step, or place
 * the ball and set its speed by hand so one update resolves a goal, a restart, a substitution or a
 * shoot-out kick. Several tests call setUp again inside a loop or halfway through to reset this
 * shared static state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The match engine's rules, driven frame by frame without the canvas. */
public class MatchTest {

    @Before
    public void setUp() {
        // Preloader's constructor fills Match.defaultFormation, the 4-4-2 a side falls back on
        // when it has no formation.
        Match.initPitch();
        Match.initMotion();
        Tables.init();
        new Preloader();
        Match.initTactics();
        Match.initReplay();
        Match.stage = 0;
        Match.loadStage(0);
        // the first two teams of the team grid, from the team data as the MIDlet loads it; the
        // loading step builds their squads
        MidpHost.init();
        Game.initTeams();
        Game.enterTeamGrid();
        Game.loadKit(0, Game.teamTable[0]);
        Game.loadKit(1, Game.teamTable[5]);
        Game.squad = null;
        Match.initSquads();
        Game.gameMode = 1;
        Game.settings[1] = 1;
        Game.settings[3] = 0;
        Game.keyState[0] = 0;
        Game.keyState[4] = 0;
        Match.selectedSlot = 9;
        // the same play in every test: no foul stops the first frames
        Match.random = new java.util.Random(0);
        Match.startMatch();
    }

    /**
     * frames is an upper bound: the loop stops at the first frame that finds the match finished.
     */
    private static void step(int frames) {
        for (int i = 0; i < frames && !Match.finished; i++) {
            Match.update();
        }
    }

    // a loose ball from the given toucher heading for the top end line at x
    private static void ballTowardsTop(int x, int toucher) {
        // The kick-off plays for 31 frames first; many tests here wait the same 31 frames before
        // touching state.
        step(31);
        // The ball starts 100 units inside the top end line at -HALF_L, and a vertical speed of
        // -300 carries it over in the single update below.
        Match.placeBall(x, -Match.HALF_L + 100);
        Match.bvy = -300;
        Match.lastTouch = toucher;
        // Slots 0 to 10 are side 0 and 11 to 21 side 1, so toucher 9 gives side 0 and toucher 12
        // gives side 1.
        Match.shotSide = toucher / 11;
        // All 22 players are put on the halfway line so none can reach the ball before it crosses.
        for (int i = 0; i < 22; i++) {
            Match.py[i] = 0;
        }
        Match.update();
    }

    @Test
    public void goalBetweenThePostsIsRecorded() {
        // The goal spans -GOAL_HW to GOAL_HW, so this point is 100 units inside the post.
        ballTowardsTop(Match.GOAL_HW - 100, 9);
        assertEquals(1, Match.goalCounts[0]);
        assertEquals(3, Match.ballState);
        assertEquals(8, Match.eventFlags & 0xc);
        assertEquals(2, Match.goalTimes[0]);
        assertEquals(0, Match.goalTimes[1]);
        assertSame(Game.squad[9], Match.scorers[0]);
        assertEquals(null, Match.scorers[1]);
        assertEquals(1, Match.matchStats[6]);
        // after the stoppage side 1 kicks off
        step(40);
        assertEquals(0, Match.ballState);
        assertEquals(16, Match.matchState);
    }

    @Test
    public void ownGoalIsCreditedToTheOtherSide() {
        ballTowardsTop(0, 12);
        assertEquals(1, Match.goalCounts[0]);
        assertSame(Game.squad[17], Match.scorers[0]);
        assertEquals(0, Match.goalTimes[1]);
    }

    @Test
    public void wideOfThePostIsAGoalKickOrACorner() {
        // 100 units outside the post, last touched by side 0: the ball goes to slot 11, the first
        // slot of side 1.
        ballTowardsTop(Match.GOAL_HW + 100, 9);
        assertEquals(0, Match.goalCounts[0]);
        assertEquals(2, Match.ballState);
        assertEquals(11, Match.taker);
        assertEquals(0x10, Match.eventFlags);
        // setUp again resets the match, so the second case starts from the same kick-off as the
        // first.
        setUp();
        // Wide of the other post and last touched by side 1, the restart belongs to side 0 and the
        // ball is moved out to -HALF_W.
        ballTowardsTop(-Match.GOAL_HW - 100, 12);
        assertEquals(0, Match.restartSide);
        assertEquals(-Match.HALF_W, Match.bx);
        assertEquals(1, Match.matchStats[9]);
        // the taker plays it after the restart delay
        step(20);
        assertEquals(1, Match.ballState);
        assertEquals(Match.taker, Match.owner);
        assertEquals(0, Match.eventFlags);
    }

    @Test
    public void overTheTouchLineIsAThrowInForTheOtherSide() {
        step(31);
        // The ball sits 50 units inside the right touch line; a speed of 200 takes it out in one
        // update, and slot 5 of side 0 touched it last.
        Match.placeBall(Match.HALF_W - 50, 0);
        Match.bvx = 200;
        Match.lastTouch = 5;
        Match.update();
        assertEquals(2, Match.ballState);
        assertEquals(1, Match.restartSide);
        assertEquals(2, Match.eventFlags);
        assertEquals(1, Match.matchStats[13]);
    }

    @Test
    public void twoHalvesEndTheMatch() {
        // 1300 frames reach the second half (period 1), and 2000 more are enough to finish the
        // match.
        step(1300);
        assertEquals(1, Match.period);
        step(2000);
        assertTrue(Match.finished);
        assertTrue(Match.matchStats[0] + Match.matchStats[1] > 0);
        // The copy lets the test check that an update after the final whistle adds nothing to the
        // statistics.
        int[] stats = (int[]) Match.matchStats.clone();
        Match.update();
        assertEquals(stats[0], Match.matchStats[0]);
    }

    @Test
    public void aDrawThatNeedsAWinnerGoesToExtraTimeAndPenalties() {
        // a knockout match of the cup
        Game.gameMode = 7;
        Game.groupStage = false;
        Match.startMatch();
        Match.period = 1;
        // The fresh match is goalless, so with the clock one frame short of the end plus added
        // time and the ball in play, this update closes a drawn second half.
        Match.clock = Match.periodFrames + Match.addedFrames - 1;
        Match.ballState = 1;
        Match.update();
        assertFalse(Match.finished);
        assertEquals(2, Match.period);
        // Periods 2 and 3 of extra time last a third of halfFrames each.
        assertEquals(Match.halfFrames / 3, Match.periodFrames);
        Match.period = 3;
        Match.clock = Match.periodFrames + Match.addedFrames;
        Match.update();
        assertEquals(4, Match.period);
        // five kicks each all scored, then sudden death: side 0 scores, side 1 misses
        for (int k = 0; k < 10; k++) {
            kick(true);
        }
        assertEquals(5, Match.period);
        // 0x155 << 8 sets bits 8, 10, 12, 14 and 16 above the count of 5 in the low byte.
        assertEquals(5 | 0x155 << 8, Match.goalCounts[2]);
        kick(true);
        kick(false);
        assertTrue(Match.finished);
        assertEquals(1, Match.goalCounts[4]);
        assertEquals(0, Match.goalCounts[5]);
        assertEquals(2, Match.goalCounts[3] >> 18 & 3);
    }

    private static void kick(boolean scored) {
        Match.shotOver(scored);
        step(30);
    }

    @Test
    public void shootOutEndsWhenOneSideCannotCatchUp() {
        Match.period = 4;
        Match.kicks = 0;
        // setupKick with period 4 and no kicks taken places the first kick of a shoot-out.
        Match.setupKick();
        // Three rounds of one score and one miss give 3 to 0 with two kicks left for side 1, at
        // most 2, so the shoot-out ends after six kicks.
        for (int k = 0; k < 3; k++) {
            kick(true);
            kick(false);
        }
        assertTrue(Match.finished);
        assertEquals(3 | 0x15 << 8, Match.goalCounts[2]);
        assertEquals(0x2a << 8, Match.goalCounts[3]);
    }

    @Test
    public void plannedSubstitutionTakesPlaceAtADeadBall() {
        // The links are set as Player's fields describe them: role 2 on the field player going
        // off, role 1 on the bench player at slot 12 coming on, each pointing to the other.
        Player off = Game.squad[3];
        Player on = Game.squad[12];
        off.linkRole = 2;
        off.partner = on;
        on.linkRole = 1;
        on.partner = off;
        step(31);
        assertSame(off, Match.slotList[3]);
        // Pushing the ball over the touch line makes a dead ball, and the swap is expected in that
        // same update: squad slots exchanged, the player off marked inactive and the partner
        // cleared.
        Match.placeBall(Match.HALF_W - 50, 0);
        Match.bvx = 200;
        Match.update();
        assertSame(on, Match.slotList[3]);
        assertSame(on, Game.squad[3]);
        assertSame(off, Game.squad[12]);
        assertTrue(off.inactive);
        assertEquals(null, on.partner);
    }

    @Test
    public void stageShotScoresAndTheNextAttemptPlaysTheNextStage() {
        Game.gameMode = 3;
        Match.stage = 0;
        Match.position = 2;
        Match.totalPoints = 0;
        Match.startMatch();
        // A press written straight into keyState for one update only, then cleared, so the shot
        // leaves with the power of a single frame.
        Game.keyState[4] = 0x10;
        Game.keyState[0] = 0x10;
        Match.update();
        Game.keyState[4] = 0;
        Game.keyState[0] = 0;
        step(100);
        assertTrue(Match.finished);
        assertEquals(1, Match.goalCounts[0]);
        // 14 units of distance earn 140 points, ten per unit in this case.
        assertEquals(14, Match.shotDistance >> 8);
        assertEquals(0, Match.shotAngle);
        assertEquals(140, Match.distancePoints);
        // Example: a timeScore of 60 gives (300 - 60) / 3 = 80 time points.
        assertEquals((300 - Match.timeScore) / 3, Match.timePoints);
        assertEquals(Match.subtotal / 2, Match.positionPoints);
        // rules 0 and 0: factor 0.3; level 1: factor 1.0
        assertEquals(Match.positionPoints * 3 / 10, Match.ruleBonus);
        assertEquals(Match.ruleBonus, Match.totalPoints);
        // Starting again after a finished attempt with one update moves on to stage 1 at position
        // 1.
        Match.startMatch();
        Match.update();
        assertEquals(1, Match.stage);
        assertEquals(1, Match.position);
        assertTrue(Match.onPitch[11]);
    }

    @Test
    public void leavingTheMatchRoutesByMode() {
        // Mode 1 routes to state 49 and mode 3 to state 67; leaving also clears matchState and
        // slotList.
        Game.gameMode = 1;
        Game.leaveMatch();
        assertEquals(49, Game.nextState);
        assertEquals(-1, Match.matchState);
        assertEquals(null, Match.slotList);
        assertEquals(4L, Game.history);
        Game.gameMode = 3;
        Game.leaveMatch();
        assertEquals(67, Game.nextState);
        assertEquals(60L, Game.history & 0x7f);
    }

    @Test
    public void sceneDrawsBallAndPlayersWithoutChangingTheMatch() {
        // A 240 by 320 image stands in for the screen so drawScene can run and its pixels can be
        // read back.
        MidpHost.init();
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        Game.graphics = img.getGraphics();
        step(40);
        int owner = Match.owner;
        int bx = Match.bx;
        Match.drawScene();
        assertEquals(owner, Match.owner);
        assertEquals(bx, Match.bx);
        assertEquals(240, Game.graphics.getClipWidth());
        // the view follows the ball: its centre lies near the middle of the screen
        int[] rgb = new int[1];
        // Pitch units are divided by 32 for pixels and the view offset is subtracted; with the
        // ball at 0, and if clamp leaves 0 as it is, x is 0 - (0 - 120) = 120, the middle of 240.
        // The height bz raises the ball on screen.
        int x = Match.bx / 32 - (Match.clamp(Match.bx / 32, 168) - 120);
        int y = Match.by / 32 - (Match.clamp(Match.by / 32, 300) - 160) - Match.bz / 32;
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        assertEquals(0xffffffff, rgb[0]);
    }

    // shots aimed beside the keeper: he goes where they cross the line and saves some
    @Test
    public void keeperReachesAimedShotsAndSavesSome() {
        int saved = 0;
        int scored = 0;
        for (int n = 0; n < 12; n++) {
            setUp();
            step(31);
            // The user's player stands 3800 units from the top end line, opponents on the halfway
            // line, with the ball 128 units ahead of him towards the goal.
            int u = Match.control[0];
            Match.px[u] = 0;
            Match.py[u] = -Match.HALF_L + 3800;
            for (int i = 12; i < 22; i++) {
                Match.py[i] = 0;
            }
            Match.placeBall(0, Match.py[u] - 128);
            Match.takeBall(u);
            Match.random = new java.util.Random(n);
            // Seeds 0 to 11 and aims alternating left and right at power 6 vary the shots.
            Match.userKick(u, n % 2 == 0 ? -1 : 1, 6);
            // Each shot is followed until the ball is dead, owned, or touched by slot 11, side 1's
            // first slot; a touch by slot 11 counts as a save.
            for (int f = 0; f < 40 && Match.ballState == 1 && Match.owner < 0 && Match.lastTouch != 11; f++) {
                Match.update();
            }
            saved += Match.lastTouch == 11 ? 1 : 0;
            scored += Match.goalCounts[0];
        }
        assertTrue(saved > 0);
        assertTrue(scored > 0);
    }

    // a player booked once who is booked again is sent off; the other side has the free kick
    @Test
    public void secondYellowSendsThePlayerOff() {
        Match.random = new java.util.Random(1);
        step(31);
        Player p = Match.slotList[14];
        boolean booked = false;
        // Slot 14 of side 1 is fouled again and again, with side 0's slot 5 as owner, until status
        // bit 0x10 is set; booked keeps bit 8 as it was before that last foul, and 500 tries bound
        // the loop.
        for (int n = 0; n < 500 && (p.statusFlags & 0x10) == 0; n++) {
            booked = (p.statusFlags & 8) != 0;
            Match.owner = 5;
            Match.foul(14);
        }
        assertTrue(booked);
        assertTrue(p.inactive);
        assertFalse(Match.onPitch[14]);
        assertEquals(0, Match.restartSide);
        assertEquals(0x100, Match.eventFlags & 0x100);
    }

    @Test
    public void penaltiesStartAtTheShootOut() {
        // Mode 5 starts straight at the shoot-out: period 4, slot 10 to kick and the ball SPOT
        // units from the top end line.
        Game.gameMode = 5;
        Match.startMatch();
        assertEquals(4, Match.period);
        assertEquals(10, Match.taker);
        assertEquals(-Match.HALF_L + Match.SPOT, Match.by);
    }
}
