import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Record tables (fkc, fgc) and the team rule of the saved stage-challenge run (fkcp). */
public class RecordsTest {
    // the program as it starts, no records stored, the first team of the team grid picked
    @Before
    public void setUp() throws Exception {
        StartupTest.program();
        Game.clearRecords();
        Game.enterTeamGrid();
        Game.loadBadge(0, 0);
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    private static int[] scores() {
        return new int[] {Game.records[2], Game.records[5], Game.records[8], Game.records[11], Game.records[14]};
    }

    // saveScores ranks the new score into the table loaded from the store, and the stored
    // table reads back the same
    private static void assertRanked(int screen, int row, boolean times, int[] expected) {
        Game.screenId = screen;
        GameScreens.saveScores();
        assertEquals(row, Game.highlightRow);
        Game.records = new int[15];
        Game.loadRecords(times);
        assertArrayEquals(expected, scores());
        assertEquals(5, Game.records[row * 3]);
        assertEquals(Game.teamTable[0], Game.records[row * 3 + 1]);
    }

    @Test
    public void pointsRankHigherFirstTimesLowerFirstEachInItsStore() {
        Match.totalPoints = 350;
        assertRanked(3, 2, false, new int[] {500, 400, 350, 300, 200});
        Match.timeScore = 500;
        assertRanked(4, 0, true, new int[] {500, 600, 900, 1200, 1500});
    }

    @Test
    public void savedRunGoesOnOnlyWithItsTeam() {
        // the 9 bytes drawTimerScreen saves: stage 2, position 3, 1234 points, category 1,
        // the first team, player 9, level 2; then the second team is picked
        int t = Game.teamTable[0];
        Game.saveRecord("fkcp", new byte[] {2, 3, 4, (byte) 210, 1, (byte) (t >> 8), (byte) t, 9, 2}, 9);
        Game.screenId = 3;
        Game.resumeRun();
        Game.loadBadge(0, 1);
        Game.loadSession(7);
        assertNull(Game.resumeData);
    }
}
