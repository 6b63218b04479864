/*
 * Each test starts from a fresh program with Game.random seeded to 3 and the team grid entered,
 * then drives the league code directly: start sets the mode and enters team state 31, record
 * writes fixture results, sortTable orders the table, and draw enters state 33 and renders the
 * standings so sortedList can be checked. The second test checks the simulated fixture scores from
 * goals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** League table order and the simulated results of the other fixtures. */
public class CompetitionTest {

    @Before
    public void setUp() throws Exception {
        StartupTest.program();
        Game.random = new Random(3);
        Game.screenValue = 0;
        Game.enterTeamGrid();
        Game.loadBadge(0, 2);
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    static void start(int mode) {
        Game.gameMode = mode;
        Game.previousState = 38;
        Game.enterTeamState(31);
    }

    // the table rows as the league screen draws them
    static void draw() {
        Game.enterTeamState(33);
        Game.drawStandings(Game.screenValue, 40);
    }

    static int[] order() {
        int[] o = new int[Game.sortedList.length];
        for (int i = 0; i < o.length; i++) {
            // Only the low four bits of each sortedList entry are kept here; the tests read them
            // as the team index of that row.
            o[i] = Game.sortedList[i] & 15;
        }
        return o;
    }

    @Test
    public void tableOrdersByPointsGoalDifferenceAndGoals() {
        start(6);
        Game.record(1, 3, 2, 0, 0);
        Game.record(2, 4, 3, 1, 0);
        Game.record(5, 6, 3, 0, 0);
        Game.record(7, 0, 1, 1, 0);
        Game.sortTable();
        draw();
        assertArrayEquals(new int[] {5, 2, 1, 0, 7, 4, 3, 6}, order());
        assertEquals(4, Game.sortedList[0] >>> 23);
        // Bits 4 to 19 of the leader's entry must equal cells[15], so the sort keeps that value
        // inside each packed entry.
        assertEquals(Game.cells[15], Game.sortedList[0] >> 4 & 0xffff);
    }

    @Test
    public void resultsDependOnStrengthAndVary() {
        start(6);
        // The test expects cells[2] at 70 and cells[5] at 5 to favour team 0, so that over 200
        // calls goals(0, 1) totals more than twice goals(1, 0).
        Game.cells[2] = 70;
        Game.cells[5] = 5;
        int strong = 0;
        int weak = 0;
        for (int i = 0; i < 200; i++) {
            strong += Game.goals(0, 1);
            weak += Game.goals(1, 0);
        }
        assertTrue(strong > 2 * weak);
        // Two seeds, 20 draws each: the same call must give at least one different score, so
        // results come from the random source and not only from strength.
        Game.random = new Random(4);
        int[] first = new int[20];
        for (int i = 0; i < 20; i++) {
            first[i] = Game.goals(0, 1);
        }
        Game.random = new Random(5);
        boolean differ = false;
        for (int i = 0; i < 20; i++) {
            differ |= first[i] != Game.goals(0, 1);
        }
        assertTrue(differ);
    }
}
