import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** A single match set up from the main menu, played, paused and finished. */
public class JourneyTest {
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int DOWN = -2;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    static void confirm(MusicMidlet m, int next) throws Exception {
        MenuTest.key(m, FIRE);
        StartupTest.waitFor(next);
    }

    /** From the main menu to the pre-match menu of a single match: own team 1, opponent 0. */
    static MusicMidlet toPreMatch() throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.choose(m, 4);
        StartupTest.waitFor(9);
        confirm(m, 7);
        assertEquals(1, Game.gameMode);
        confirm(m, 24);
        confirm(m, 37);
        confirm(m, 38);
        // the trial build offers the first eight teams: left from the first wraps to the eighth
        MenuTest.key(m, LEFT);
        assertEquals(7, Game.cursor);
        MenuTest.key(m, RIGHT);
        MenuTest.key(m, RIGHT);
        confirm(m, 37);
        assertEquals(0, Game.cursor);
        confirm(m, 38);
        confirm(m, 39);
        confirm(m, 40);
        assertEquals(1, Game.homeTeam);
        assertEquals(0, Game.awayTeam);
        return m;
    }

    @Test(timeout = 120000)
    public void setUpSwapAndFormationReachKickOff() throws Exception {
        MusicMidlet m = toPreMatch();
        Player first = Game.squad[0];
        Player second = Game.squad[1];
        StartupTest.choose(m, 31);
        StartupTest.waitFor(53);
        assertSame(first, Game.squad[0]);
        MenuTest.key(m, FIRE);
        MenuTest.key(m, DOWN);
        MenuTest.key(m, FIRE);
        assertSame(second, Game.squad[0]);
        assertSame(first, Game.squad[1]);
        MenuTest.key(m, BACK);
        StartupTest.waitFor(40);
        StartupTest.choose(m, 32);
        StartupTest.waitFor(28);
        int[] before = Game.formation;
        MenuTest.key(m, DOWN);
        assertTrue(before != Game.formation);
        MenuTest.key(m, BACK);
        StartupTest.waitFor(40);
        StartupTest.choose(m, 18);
        StartupTest.waitFor(60);
        assertSame(second, Match.slotList[0]);
    }

    @Test(timeout = 120000)
    public void matchPausesEndsAndShowsItsScreens() throws Exception {
        Match.random = new java.util.Random(1);
        MusicMidlet m = toPreMatch();
        StartupTest.takeOver();
        Game.unlockedTracks &= ~0xc7;
        StartupTest.pick(m, 18);
        StartupTest.runTo(60, 100);
        // its first frame starts the match
        Game.frame();
        assertNotNull(Match.activePlayer);
        StartupTest.press(m, BACK);
        StartupTest.runTo(59, 5);
        // a substitution planned from the pause menu takes place at the next dead ball
        StartupTest.pick(m, 31);
        StartupTest.runTo(53, 5);
        Player off = Game.squad[3];
        Player on = Game.squad[11];
        for (int i = 0; i < 12; i++) {
            StartupTest.press(m, i == 3 ? FIRE : DOWN);
        }
        StartupTest.press(m, FIRE);
        assertSame(on, off.partner);
        StartupTest.press(m, BACK, 59);
        StartupTest.press(m, FIRE, 60);
        // the engine's frames play the match to its end
        TournamentTest.play();
        assertSame(on, Match.slotList[3]);
        assertEquals(128 + 90, Match.minute());
        assertTrue(Match.matchStats[9] + Match.matchStats[10] + Match.matchStats[12] + Match.matchStats[13] > 0);
        // kick-off, whistle, half time, stadium and finale have been heard
        assertEquals(0xc7, Game.unlockedTracks & 0xc7);
        StartupTest.press(m, FIRE, 49);
        StartupTest.pick(m, 46);
        StartupTest.runTo(42, 5);
        StartupTest.press(m, FIRE, 48);
        StartupTest.press(m, BACK, 42);
        StartupTest.press(m, BACK, 49);
        StartupTest.pick(m, 47);
        StartupTest.runTo(4, 5);
        assertEquals(-1, Match.matchState);
        // the jukebox plays the whistle heard in the match
        StartupTest.pick(m, 8);
        StartupTest.runTo(11, 5);
        StartupTest.pick(m, 9);
        StartupTest.runTo(56, 5);
        StartupTest.press(m, RIGHT);
        assertEquals(3, MusicMidlet.getCurrentTrack());
    }
}
