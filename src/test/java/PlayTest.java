import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** J5, J9, J14, J15: matches played through the real MIDlet by running its frames. */
public class PlayTest {
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int DOWN = -2;
    static final int RIGHT = -4;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    // a key, then the frames up to the state and a few more for the screen to settle
    static void press(MusicMidlet m, int code, int state) {
        StartupTest.press(m, code);
        StartupTest.runTo(state, 300);
        for (int i = 0; i < 5; i++) {
            Game.frame();
        }
    }

    static void choose(MusicMidlet m, int item, int state) {
        for (int i = 0; i < 20 && Game.menuItems[Game.cursor] != item; i++) {
            StartupTest.press(m, DOWN);
        }
        press(m, FIRE, state);
    }

    // the main menu's mode list stepped to `mode` and confirmed, the frames run by the test
    static MusicMidlet toMode(int mode, int state) throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.takeOver();
        choose(m, 4, 9);
        for (int i = 1; i < mode; i++) {
            StartupTest.press(m, RIGHT);
        }
        press(m, FIRE, state);
        return m;
    }

    // the match runs to its end, the user passing and shooting now and then
    static void play(MusicMidlet m) {
        for (int i = 0; i < 20000 && Game.subKind != 61; i++) {
            if (i % 25 == 0) {
                MusicMidlet.engine.keyPressed(FIRE);
                MusicMidlet.engine.keyReleased(FIRE);
            }
            Game.frame();
        }
        assertEquals(61, Game.subKind);
    }

    @Test(timeout = 120000)
    public void matchEndsAtNinetyMinutesAndUnlocksItsSounds() throws Exception {
        Match.random = new java.util.Random(1);
        MusicMidlet m = toMode(1, 7);
        Game.flags &= ~0xc7;
        press(m, FIRE, 24);
        press(m, FIRE, 37);
        press(m, FIRE, 38);
        press(m, FIRE, 37);
        press(m, FIRE, 38);
        press(m, FIRE, 39);
        press(m, FIRE, 40);
        choose(m, 18, 60);
        // a substitution planned from the pause menu takes place at the next dead ball
        press(m, BACK, 59);
        choose(m, 31, 53);
        Player off = Game.squad[3];
        Player on = Game.squad[11];
        for (int i = 0; i < 12; i++) {
            StartupTest.press(m, i == 3 ? FIRE : DOWN);
        }
        StartupTest.press(m, FIRE);
        assertSame(on, off.partner);
        press(m, BACK, 59);
        choose(m, 40, 60);
        play(m);
        assertSame(on, Match.slotList[3]);
        assertEquals(128 + 90, Match.minute());
        assertTrue(Match.matchStats[9] + Match.matchStats[10] + Match.matchStats[12] + Match.matchStats[13] > 0);
        // kick-off, whistle, half time, stadium and finale have been heard
        assertEquals(0xc7, Game.flags & 0xc7);
        press(m, FIRE, 49);
        choose(m, 47, 4);
        choose(m, 8, 11);
        choose(m, 9, 56);
        StartupTest.press(m, RIGHT);
        assertEquals(3, MusicMidlet.getCurrentTrack());
    }

    @Test(timeout = 120000)
    public void penaltiesPlayAShootOut() throws Exception {
        MusicMidlet m = toMode(5, 65);
        choose(m, 76, 37);
        press(m, FIRE, 38);
        press(m, FIRE, 37);
        press(m, FIRE, 38);
        press(m, FIRE, 39);
        press(m, FIRE, 10);
        press(m, FIRE, 60);
        assertEquals(4, Match.period);
        play(m);
        press(m, FIRE, 49);
        int a = (Match.goalCounts[2] & 255) + Match.goalCounts[4];
        int b = (Match.goalCounts[3] & 255) + Match.goalCounts[5];
        assertTrue(a != b);
        assertEquals(0, Match.goalCounts[0] + Match.goalCounts[1]);
    }

    // a player of the user's sent off in a league round misses the next one, also after a restart
    @Test(timeout = 180000)
    public void sentOffPlayerMissesTheNextRound() throws Exception {
        MusicMidlet m = toMode(6, 24);
        press(m, FIRE, 26);
        choose(m, 81, Game.hasTournament() ? 29 : 37);
        if (Game.subKind == 29) {
            choose(m, 82, 37);
        }
        press(m, FIRE, 38);
        press(m, FIRE, 31);
        press(m, FIRE, 33);
        press(m, FIRE, 27);
        press(m, FIRE, 39);
        press(m, FIRE, 40);
        choose(m, 18, 60);
        Player p = Match.slotList[3];
        for (int i = 0; i < 200 && (p.statusFlags & 0x10) == 0; i++) {
            Match.owner = 12;
            Match.foul(3);
        }
        assertTrue(p.inactive);
        play(m);
        press(m, FIRE, 41);
        choose(m, 47, 27);
        int k = java.util.Arrays.asList(Game.roster).indexOf(p);
        press(m, FIRE, 33);
        press(m, FIRE, 27);
        press(m, FIRE, 39);
        press(m, FIRE, 40);
        assertTrue(Game.roster[k].inactive);
        assertEquals(4, Game.roster[k].statusFlags);
        StartupTest.stopMidlet();

        m = toMode(6, 24);
        press(m, FIRE, 26);
        choose(m, 80, 31);
        press(m, FIRE, 33);
        press(m, FIRE, 27);
        press(m, FIRE, 39);
        press(m, FIRE, 40);
        assertTrue(Game.roster[k].inactive);
        assertSame(Game.roster[k], Game.squad[k]);
    }
}
