import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** J14, J15: the other match modes and the tournaments through the real MIDlet. */
public class TournamentTest {
    static final int FIRE = -5;
    static final int RIGHT = -4;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    static void key(MusicMidlet m, int code, int state) throws InterruptedException {
        MidpHost.key(m, code);
        StartupTest.waitFor(state);
    }

    // main menu, Play, the mode list stepped to `mode`, confirmed
    static MusicMidlet toMode(int mode) throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.choose(m, 4);
        StartupTest.waitFor(9);
        for (int i = 1; i < mode; i++) {
            MenuTest.key(m, RIGHT);
        }
        MidpHost.key(m, FIRE);
        return m;
    }

    // the match runs until the end of its second half; the user's side has scored ga, the other gb
    static void endMatch(int ga, int gb) throws InterruptedException {
        StartupTest.waitFor(60);
        Match.goalCounts[0] = ga;
        Match.goalCounts[1] = gb;
        Match.period = 1;
        Match.clock = 1 << 20;
    }

    static int[] pixels(MusicMidlet m) {
        int[] rgb = new int[240 * 320];
        MidpHost.snapshot(m).getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    // a new tournament of `mode` up to its first table, with team 0 of the grid
    static MusicMidlet newTournament(int mode, int hub) throws Exception {
        MusicMidlet m = toMode(mode);
        StartupTest.waitFor(24);
        key(m, FIRE, 26);
        StartupTest.choose(m, 81);
        StartupTest.waitFor(Game.hasTournament() ? 29 : 37);
        if (Game.subKind == 29) {
            StartupTest.choose(m, 82);
            StartupTest.waitFor(37);
        }
        key(m, FIRE, 38);
        key(m, FIRE, 31);
        key(m, FIRE, hub);
        return m;
    }

    // from a table: the round's fixtures, kits, pre-match, the match ga:gb, the results, the next table
    static void playRound(MusicMidlet m, int ga, int gb, int hub) throws Exception {
        int round = Game.listIndex;
        key(m, FIRE, 27);
        assertEquals(0, Game.pairs[0]);
        key(m, FIRE, 39);
        key(m, FIRE, 40);
        StartupTest.choose(m, 18);
        endMatch(ga, gb);
        StartupTest.waitFor(61);
        key(m, FIRE, 41);
        StartupTest.choose(m, 47);
        StartupTest.waitFor(27);
        assertEquals(round + 1, Game.listIndex);
        key(m, FIRE, hub);
    }

    @Test(timeout = 240000)
    public void leagueIsPlayedToItsEnd() throws Exception {
        MusicMidlet m = newTournament(6, 33);
        playRound(m, 3, 0, 33);
        assertEquals(3, Game.values[6]);
        assertEquals(3, Game.values[4]);
        for (int r = 1; r < 7; r++) {
            playRound(m, 0, 1, 33);
        }
        key(m, FIRE, 35);
        assertEquals(Game.labels[Game.sortedList[0] & 15], Game.texts[298]);
        StartupTest.choose(m, 84);
        StartupTest.waitFor(4);
        assertTrue(!Game.hasTournament());
    }

    @Test(timeout = 240000)
    public void groupWinnerGoesThroughTheBracketToTheFinal() throws Exception {
        MusicMidlet m = newTournament(7, 34);
        // right pages to group B, and the screen shows it
        int[] a = pixels(m);
        MenuTest.key(m, RIGHT);
        assertEquals(4, Game.rangeStart);
        assertTrue(!java.util.Arrays.equals(a, pixels(m)));
        for (int r = 0; r < 3; r++) {
            playRound(m, 5, 0, 34);
        }
        assertEquals(9, Game.values[6]);
        key(m, FIRE, 32);
        assertTrue(Game.knockout());
        // a drawn quarter-final goes on into extra time
        key(m, FIRE, 27);
        key(m, FIRE, 39);
        key(m, FIRE, 40);
        StartupTest.choose(m, 18);
        endMatch(1, 1);
        for (int i = 0; i < 100 && Match.period != 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, Match.period);
        Match.goalCounts[0] = 2;
        Match.period = 3;
        Match.clock = 1 << 20;
        StartupTest.waitFor(61);
        key(m, FIRE, 41);
        StartupTest.choose(m, 47);
        StartupTest.waitFor(27);
        assertEquals(1, Game.values[0]);
        key(m, FIRE, 32);
        playRound(m, 1, 0, 32);
        playRound(m, 1, 0, 32);
        key(m, FIRE, 35);
        assertEquals(234, Game.menuHeader);
        assertEquals(Game.labels[0], Game.texts[298]);
    }

    @Test(timeout = 240000)
    public void leagueInTwoPartsIsContinuedAfterARestart() throws Exception {
        MusicMidlet m = newTournament(8, 33);
        playRound(m, 2, 2, 33);
        int[] values = Game.values;
        MenuTest.exit(m);
        m = toMode(8);
        StartupTest.waitFor(24);
        key(m, FIRE, 26);
        StartupTest.choose(m, 80);
        StartupTest.waitFor(31);
        key(m, FIRE, 33);
        assertEquals(1, Game.listIndex);
        assertTrue(Game.flagF);
        org.junit.Assert.assertArrayEquals(values, Game.values);
        playRound(m, 1, 0, 33);
        assertEquals(4, Game.values[6]);
    }

    @Test(timeout = 120000)
    public void modesTwoAndFiveReachKickOff() throws Exception {
        MusicMidlet m = toMode(2);
        StartupTest.waitFor(7);
        key(m, FIRE, 24);
        key(m, FIRE, 37);
        key(m, FIRE, 38);
        key(m, FIRE, 10);
        assertEquals(Game.firstTeam, Game.blockIndex);
        key(m, FIRE, 5);
        endMatch(1, 0);
        StartupTest.waitFor(61);
        key(m, FIRE, 49);
        StartupTest.choose(m, 47);
        StartupTest.waitFor(4);
        StartupTest.choose(m, 4);
        StartupTest.waitFor(9);
        for (int i = 1; i < 5; i++) {
            MenuTest.key(m, RIGHT);
        }
        key(m, FIRE, 65);
        StartupTest.choose(m, 76);
        StartupTest.waitFor(37);
        key(m, FIRE, 38);
        key(m, FIRE, 37);
        key(m, FIRE, 38);
        key(m, FIRE, 39);
        key(m, FIRE, 10);
        key(m, FIRE, 5);
        StartupTest.waitFor(60);
        assertEquals(5, Game.screenId);
    }
}
