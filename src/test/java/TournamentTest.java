import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Mode 2 and the tournaments through the real MIDlet, each match played by the engine's frames. */
public class TournamentTest {
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int RIGHT = -4;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    // main menu, Play, the mode list stepped to `mode`, confirmed; from here the test runs the frames
    static MusicMidlet toMode(int mode) throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.takeOver();
        StartupTest.pick(m, 4);
        StartupTest.runTo(9, 5);
        for (int i = 1; i < mode; i++) {
            StartupTest.press(m, RIGHT);
        }
        StartupTest.press(m, FIRE);
        return m;
    }

    // the engine's frames until the match is over
    static void play() {
        for (int i = 0; i < 20000 && !(Game.currentState == 61 && Match.finished); i++) {
            Game.frame();
        }
        assertEquals(61, Game.currentState);
        assertTrue(Match.finished);
    }

    static int[] pixels(MusicMidlet m) {
        int[] rgb = new int[240 * 320];
        MidpHost.snapshot(m).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    // the user's points, goals for and goals against from the matches played
    static int[] own;

    // a new tournament of `mode` up to its first table, with team 0 of the grid
    static MusicMidlet newTournament(int mode, int hub) throws Exception {
        MusicMidlet m = toMode(mode);
        StartupTest.runTo(24, 5);
        StartupTest.press(m, FIRE, 26);
        StartupTest.pick(m, 81);
        StartupTest.runTo(Game.hasTournament() ? 29 : 37, 5);
        if (Game.currentState == 29) {
            StartupTest.pick(m, 82);
            StartupTest.runTo(37, 5);
        }
        StartupTest.press(m, FIRE, 38);
        StartupTest.press(m, FIRE, 31);
        StartupTest.press(m, FIRE, hub);
        own = new int[3];
        return m;
    }

    // from a table: the round's fixtures, kits, pre-match, the user's match, the results, the next table
    static void playRound(MusicMidlet m, int hub) throws Exception {
        int round = Game.listIndex;
        StartupTest.press(m, FIRE, 27);
        assertEquals(0, Game.fixtures[0]);
        StartupTest.press(m, FIRE, 39);
        StartupTest.press(m, FIRE, 40);
        StartupTest.pick(m, 18);
        play();
        int d = Match.goalCounts[0] - Match.goalCounts[1];
        own[0] += d > 0 ? 3 : d == 0 ? 1 : 0;
        own[1] += Match.goalCounts[0];
        own[2] += Match.goalCounts[1];
        StartupTest.press(m, FIRE, 41);
        StartupTest.pick(m, 47);
        StartupTest.runTo(27, 5);
        assertEquals(round + 1, Game.listIndex);
        StartupTest.press(m, FIRE, hub);
    }

    @Test(timeout = 120000)
    public void leagueIsPlayedToItsEnd() throws Exception {
        MusicMidlet m = newTournament(6, 33);
        for (int r = 0; r < 7; r++) {
            playRound(m, 33);
        }
        // the user's row holds the matches as they were played
        assertEquals(7, Game.values[0]);
        assertEquals(own[1], Game.values[4]);
        assertEquals(own[2], Game.values[5]);
        assertEquals(own[0], Game.values[6]);
        StartupTest.press(m, FIRE, 35);
        assertEquals(Game.labels[Game.sortedList[0] & 15], Game.texts[298]);
        StartupTest.pick(m, 84);
        StartupTest.runTo(4, 5);
        assertTrue(!Game.hasTournament());
    }

    @Test(timeout = 120000)
    public void groupStageThenTheBracketToTheEnd() throws Exception {
        MusicMidlet m = newTournament(7, 34);
        // right pages to group B, and the screen shows it
        int[] a = pixels(m);
        StartupTest.press(m, RIGHT);
        assertEquals(4, Game.rangeStart);
        assertTrue(!java.util.Arrays.equals(a, pixels(m)));
        for (int r = 0; r < 3; r++) {
            playRound(m, 34);
        }
        // each group in table order; the user goes on only as first or second of group A
        int[] g = new int[16];
        for (int i = 0; i < 16; i++) {
            g[i] = Game.sortedList[i] & 15;
            assertTrue(i % 4 == 0 || Game.above(g[i - 1], g[i]));
        }
        assertEquals(g[0] != 0 && g[1] != 0, Game.listDone);
        if (!Game.listDone) {
            StartupTest.press(m, FIRE, 32);
            while (!Game.listDone && Game.listIndex < Game.listCount) {
                playRound(m, 32);
            }
        }
        // the rest is played out in the bracket A1-B2, C1-D2, B1-A2, D1-C2
        StartupTest.press(m, FIRE, 35);
        int[] bracket = {g[0], g[5], g[8], g[13], g[4], g[1], g[12], g[9]};
        for (int i = 0; i < 8; i++) {
            assertEquals(bracket[i], Game.sortedList[i] & 15);
        }
        assertEquals(Game.labels[Game.teamAt(0, 8, 3)], Game.texts[298]);
    }

    @Test(timeout = 120000)
    public void leagueInTwoPartsIsContinuedAfterARestart() throws Exception {
        MusicMidlet m = newTournament(8, 33);
        playRound(m, 33);
        int[] values = Game.values;
        int[] cells = Game.cells;
        for (int i = 0; i < 10 && Game.currentState != 4; i++) {
            StartupTest.press(m, BACK);
        }
        StartupTest.pick(m, 12);
        StartupTest.runTo(62, 5);
        StartupTest.stopMidlet();
        // a new start holds nothing of the tournament but the store
        Game.values = null;
        Game.cells = null;
        m = toMode(8);
        StartupTest.runTo(24, 5);
        StartupTest.press(m, FIRE, 26);
        StartupTest.pick(m, 80);
        StartupTest.runTo(31, 5);
        StartupTest.press(m, FIRE, 33);
        assertEquals(1, Game.listIndex);
        assertTrue(Game.screenFlag);
        assertArrayEquals(values, Game.values);
        assertArrayEquals(cells, Game.cells);
        playRound(m, 33);
        assertEquals(own[0], Game.values[6]);
    }

    @Test(timeout = 60000)
    public void modeTwoPlaysOneTeamOnBothSides() throws Exception {
        MusicMidlet m = toMode(2);
        StartupTest.runTo(7, 5);
        StartupTest.press(m, FIRE, 24);
        StartupTest.press(m, FIRE, 37);
        StartupTest.press(m, FIRE, 38);
        StartupTest.press(m, RIGHT);
        StartupTest.press(m, FIRE, 10);
        assertEquals(1, Game.homeTeam);
        assertEquals(Game.homeTeam, Game.awayTeam);
        assertEquals(Game.sideTeams[0][0], Game.sideTeams[1][0]);
        // menu 10 kicks off; the match has the same players on both sides
        StartupTest.press(m, FIRE, 5);
        play();
        assertEquals(Match.slotList[0].name, Match.slotList[11].name);
        StartupTest.press(m, FIRE, 49);
        StartupTest.pick(m, 47);
        StartupTest.runTo(4, 5);
    }
}
