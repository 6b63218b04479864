import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Menu items open their own pages; the top scorers of the tournament last played. */
public class ScreensTest {
    static final int FIRE = -5;
    static final int BACK = -7;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    @Test(timeout = 60000)
    public void fullVersionAndMoreGamesOpenTheirOwnPages() throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.choose(m, 8);
        StartupTest.waitFor(11);
        StartupTest.choose(m, 10);
        StartupTest.waitFor(20);
        assertEquals(131, Game.textLayout[0]);
        MenuTest.key(m, BACK);
        MenuTest.key(m, BACK);
        StartupTest.waitFor(4);
        StartupTest.choose(m, 6);
        StartupTest.waitFor(16);
        StartupTest.choose(m, 67);
        StartupTest.waitFor(22);
        assertEquals(133, Game.textLayout[0]);
    }

    static void toTopScorers(MusicMidlet m) throws Exception {
        StartupTest.choose(m, 8);
        StartupTest.waitFor(11);
        StartupTest.choose(m, 50);
        StartupTest.waitFor(55);
    }

    @Test(timeout = 240000)
    public void topScorersListTheRoundsScorersAlsoAfterARestart() throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        for (int mode = 6; mode <= 8; mode++) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore("fkt" + mode);
            } catch (Exception e) {
            }
        }
        toTopScorers(m);
        assertTrue(Game.itemData[43 * 3 + 2] < 0);
        MenuTest.exit(m);
        // a league round: the user's match played by the engine's frames, the others simulated
        m = TournamentTest.newTournament(6, 33);
        TournamentTest.playRound(m, 33);
        // the list holds every goal of the round but the user's match's own goals
        int goals = 0;
        for (int t = 0; t < 8; t++) {
            goals += Game.values[(t << 3) + 4];
        }
        for (int i = 0; i < Match.goalCounts[0] + Match.goalCounts[1]; i++) {
            if (Match.scorers[i].team != Match.goalTimes[(i << 1) + 1]) {
                goals--;
            }
        }
        // from the table back to the main menu, Extras, Records, Top scorers
        StartupTest.press(m, BACK, 4);
        StartupTest.pick(m, 8);
        StartupTest.runTo(11, 50);
        StartupTest.pick(m, 50);
        StartupTest.runTo(55, 50);
        assertTrue(Game.itemData[43 * 3 + 2] >= 0);
        StartupTest.pick(m, 43);
        StartupTest.runTo(43, 50);
        int[] list = Game.sortedList;
        int sum = 0;
        for (int i = 0; i < list.length; i++) {
            sum += list[i] >>> 23;
            assertTrue(i == 0 || list[i] >>> 23 <= list[i - 1] >>> 23);
        }
        assertTrue(goals > 0);
        assertEquals(goals, sum);
        // the user's match's scorers by their names in the team data
        for (int i = 0; i < Match.goalCounts[0] + Match.goalCounts[1]; i++) {
            boolean found = false;
            for (int k = 0; k < list.length && list[k] >>> 23 != 0; k++) {
                found |= Match.scorers[i].name.equals(Game.readName(Game.read16((list[k] >> 4 & 0xffff) + 116 + ((list[k] & 15) << 1))));
            }
            assertTrue(found || Match.scorers[i].team != Match.goalTimes[(i << 1) + 1]);
        }
        // a new start, with no list in memory, shows it again
        StartupTest.stopMidlet();
        Game.sortedList = null;
        m = MenuTest.toMainMenu();
        toTopScorers(m);
        StartupTest.choose(m, 43);
        StartupTest.waitFor(43);
        assertArrayEquals(list, Game.sortedList);
    }
}
