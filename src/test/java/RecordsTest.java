import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The team rule of the saved stage-challenge run (fkcp). */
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
