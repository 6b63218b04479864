import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** League table, groups, bracket, simulated results and the saved tournament. */
public class CompetitionTest {

    @Before
    public void setUp() {
        TeamsTest.load();
        Game.initTeamMenus();
        Game.random = new Random(3);
        Game.timer2 = 0;
        Game.enterTeamGrid();
        Game.loadBadge(0, 2);
    }

    static void start(int mode) {
        Game.screenId = mode;
        Game.previousState = 38;
        Game.enterTeamState(31);
    }

    // the next round from the table, the user's match ends ga:gb
    static void play(int ga, int gb) {
        Game.elapsedTime = 1L;
        Game.enterTeamState(27);
        assertEquals(0, Game.pairs[0]);
        Match.goalCounts = new int[6];
        Match.goalCounts[0] = ga;
        Match.goalCounts[1] = gb;
        Game.roundPlayed();
    }

    // the table and bracket rows as the league, group and bracket screens draw them
    static void draw() {
        Game.enterTeamState(33);
        if (Game.knockout()) {
            Game.drawBar(83, 160, 0, 0, Game.rangeCount, false);
            Game.drawBar(157, 160, 0, 0, Game.rangeCount, true);
        } else {
            Game.drawLabel(Game.timer2, 40);
        }
    }

    static int[] order() {
        int[] o = new int[Game.sortedList.length];
        for (int i = 0; i < o.length; i++) {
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
        assertEquals(Game.cells[15], Game.sortedList[0] >> 4 & 0xffff);
    }

    @Test
    public void resultsDependOnStrengthAndVary() {
        start(6);
        Game.cells[2] = 70;
        Game.cells[5] = 5;
        int strong = 0;
        int weak = 0;
        for (int i = 0; i < 200; i++) {
            strong += Game.goals(0, 1);
            weak += Game.goals(1, 0);
        }
        assertTrue(strong > 2 * weak);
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

    @Test
    public void groupsThenBracketUntilTheUserIsOut() {
        start(7);
        assertTrue(Game.demoFlag);
        for (int r = 0; r < 3; r++) {
            draw();
            play(5, 0);
            assertEquals(8, Game.selectedCount);
        }
        assertFalse(Game.listDone);
        int[] groups = order();
        assertEquals(0, groups[0]);
        for (int g = 0; g < 16; g += 4) {
            for (int i = g + 1; i < g + 4; i++) {
                assertTrue(Game.above(groups[i - 1], groups[i]));
            }
        }
        Game.stopTimers();
        Game.setFlags(true);
        draw();
        assertArrayEquals(new int[] {groups[0], groups[5], groups[8], groups[13], groups[4], groups[1], groups[12], groups[9]}, order());
        play(0, 1);
        assertEquals(4, Game.selectedCount);
        assertTrue(Game.listDone);
        assertEquals(1, Game.values[(Game.pairs[1] << 1)]);
        Game.finishTournament();
        assertEquals(6, Game.listIndex);
        int winner = Game.teamAt(0, 8, 3);
        assertTrue(winner > 0);
        assertEquals(Game.labels[winner], Game.texts[298]);
        assertEquals(235, Game.menuHeader);
    }

    @Test
    public void tournamentIsSavedAfterEachRoundAndContinued() {
        Game.screenId = 8;
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("fkt8");
        } catch (Exception e) {
        }
        Game.enterTeamState(26);
        assertTrue(Game.itemData[80 * 3 + 2] < 0);
        Game.loadBadge(0, 2);
        start(8);
        play(2, 1);
        play(0, 0);
        int[] values = Game.values;
        int[] cells = Game.cells;
        Game.cells = null;
        Game.values = null;
        Game.grid[0] = null;
        Game.listIndex = 0;
        Game.enterTeamState(26);
        assertEquals(0, Game.itemData[80 * 3 + 2] & 0x8000);
        assertEquals(29, Game.itemData[81 * 3 + 2] >> 4 & 127);
        Game.previousState = 26;
        Game.enterTeamState(31);
        assertEquals(2, Game.listIndex);
        assertArrayEquals(cells, Game.cells);
        assertArrayEquals(values, Game.values);
        assertEquals(Game.cells[0], Game.grid[0][0]);
        assertEquals(4, values[6]);
        Game.finishTournament();
        assertFalse(Game.hasTournament());
    }
}
