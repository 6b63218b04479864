import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Record tables (fkc, fgc) and the saved stage-challenge run (fkcp). */
public class RecordsTest {
    @Before
    public void setUp() {
        MidpHost.init();
        Game.clearRecords();
        Game.grid[0] = new int[] {40, 0, 0, 0};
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
        assertEquals(40, Game.records[row * 3 + 1]);
    }

    @Test
    public void pointsRankHigherFirstTimesLowerFirstEachInItsStore() {
        Match.totalPoints = 350;
        assertRanked(3, 2, false, new int[] {500, 400, 350, 300, 200});
        Match.timeScore = 500;
        assertRanked(4, 0, true, new int[] {500, 600, 900, 1200, 1500});
    }

    @Test
    public void savedRunComesBackAfterARestart() {
        // the 9 bytes drawTimerScreen saves: stage 2, position 3, 1234 points, category 1,
        // team 40, player 9, level 2
        Game.saveRecord("fkcp", new byte[] {2, 3, 4, (byte) 210, 1, 0, 40, 9, 2}, 9);
        Game.timeRecordNames = null;
        Game.resumeState = 0;
        Game.initRecords();
        assertEquals(1, Game.resumeState);

        Game.screenId = 3;
        Game.resumeRun();
        assertEquals(1, Game.savedTeam);
        assertEquals(2, Game.settings[1]);
        Game.loadSession(7);
        // drawMenuG starts the run over, then the loading of the attempt puts it back
        Match.stage = 0;
        Match.position = 1;
        Match.totalPoints = 0;
        Game.initRecords();
        assertEquals(2, Match.stage);
        assertEquals(3, Match.position);
        assertEquals(1234, Match.totalPoints);
        assertEquals(9, Match.selectedSlot);

        // the next stage result (startGame: resumeState 0) drops the saved run
        Game.resumeState = 0;
        Game.persist();
        Game.timeRecordNames = null;
        Game.initRecords();
        assertEquals(0, Game.resumeState);
    }

    @Test
    public void savedRunGoesOnOnlyWithItsTeam() {
        Game.saveRecord("fkcp", new byte[] {2, 3, 4, (byte) 210, 1, 0, 40, 9, 2}, 9);
        Game.screenId = 3;
        Game.resumeRun();
        Game.grid[0] = new int[] {41, 0, 0, 0};
        Game.loadSession(7);
        assertNull(Game.resumeData);
    }
}
