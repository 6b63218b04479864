import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Team data, the team grid, squads, formations and the squad rules before kick-off. */
public class TeamsTest {

    // the team grid of the category picked in the category grid, both sides picked, squads built
    static void pickTeams(int home, int away) {
        Game.screenValue = 2;
        Game.enterTeamGrid();
        Game.homeBadge = Game.loadBadge(0, home);
        Game.awayBadge = Game.loadBadge(1, away);
        Game.buildSquad();
    }

    // the program as it starts, with no match
    @Before
    public void setUp() throws Exception {
        StartupTest.program();
        Game.endMatch(true);
        Game.gameMode = 1;
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    @Test
    public void trialBuildKeepsCategoryZeroAndSquadsComeFromTheData() {
        pickTeams(3, 5);
        // stage slot 2 is chosen, but the trial build stays on category 0
        for (int i = 0; i < Game.teamCount; i++) {
            assertEquals(0, Game.teamInfo[Game.teamTable[i * 5] + 1]);
        }
        assertEquals(Game.teamTable[15], Game.sideTeams[0][0]);
        assertEquals(Game.labels[7], Game.menuLabels[1]);
        assertEquals(21, Game.homeBadge.getWidth());
        Player keeper = Game.squad[16];
        assertEquals(1, keeper.team);
        assertEquals(1, keeper.tier);
        assertTrue(keeper.name.length() > 3);
        assertNotEquals(Game.squad[0].name + Game.squad[1].name, keeper.name + Game.squad[17].name);
    }

    @Test
    public void formationFollowsTheVariantAndOption() {
        pickTeams(0, 1);
        Game.sideTeams[0][2] = 2 << 2 | 1;
        int[] f = Game.buildFormation(0);
        int[] perTier = new int[5];
        for (int i = 0; i < 11; i++) {
            ++perTier[f[i * 3 + 2]];
        }
        // variant 2 is 3-5-2
        assertEquals(1, perTier[1]);
        assertEquals(3, perTier[2]);
        assertEquals(5, perTier[3]);
        assertEquals(2, perTier[4]);
        Game.sideTeams[0][2] = 2 << 2 | 2;
        assertEquals(f[3] + 4, Game.buildFormation(0)[3]);
    }

    static void press(int slot) {
        Game.cursor = slot;
        Game.keyState[4] = 0x10;
        GameScreens.drawSquad();
    }

    @Test
    public void squadSwapsBeforeAndDuringTheMatch() {
        pickTeams(0, 1);
        Game.markedSlot = -1;
        Game.linkCount = 0;
        Player bench = Game.squad[12];
        // before the match a field and a bench player simply change places
        press(2);
        press(12);
        assertSame(bench, Game.squad[2]);
        assertEquals(2, bench.number);
        // an inactive player is refused
        Game.squad[3].inactive = true;
        press(3);
        press(13);
        assertTrue(Game.squad[3].inactive);
        Game.squad[3].inactive = false;
        Game.markedSlot = -1;
        // in the match (the loading steps, then its first frame) the pair is linked instead,
        // three links at most
        for (Game.loadStep = 0; Game.loadStep < 25;) {
            GameScreens.drawLoadingStep();
        }
        Match.update();
        for (int i = 0; i < 4; i++) {
            press(4 + i);
            press(11 + i);
        }
        assertEquals(3, Game.linkCount);
        assertSame(Game.squad[11], Game.squad[4].partner);
        assertEquals(null, Game.squad[7].partner);
    }

    @Test
    public void tournamentMatchNeedsSevenFitPlayers() {
        pickTeams(0, 1);
        Game.gameMode = 6;
        for (int i = 0; i < 4; i++) {
            Game.squad[i].inactive = true;
        }
        GameScreens.enterPreMatch();
        assertEquals(18, Game.menuItems[0]);
        Game.squad[4].inactive = true;
        GameScreens.enterPreMatch();
        assertEquals(65, Game.menuItems[0]);
    }
}
