/*
 * Plays matches through the MIDlet after StartupTest has taken the frames over, advancing by
 * frames until each expected state is reached. One test plays a penalty shoot-out and checks that
 * the two sides' totals differ. The other fouls until one player is sent off and another hurt,
 * then checks that both miss only the next league round, also after a restart. Match and Game
 * statics are set and read directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Penalties and a suspension, played through the real MIDlet by running its frames. */
public class PlayTest {
    static final int FIRE = -5;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    /**
     * Frame-driven, unlike StartupTest.choose, so it only works after takeOver; at most 100
     * frames.
     */
    static void choose(MusicMidlet m, int item, int state) throws InterruptedException {
        StartupTest.pick(m, item);
        StartupTest.runTo(state, 100);
    }

    @Test(timeout = 120000)
    public void penaltiesPlayAShootOut() throws Exception {
        MusicMidlet m = TournamentTest.toMode(5);
        StartupTest.runTo(65, 5);
        choose(m, 76, 37);
        // Each FIRE has to reach the next listed state within 100 frames, in this order.
        for (int state : new int[] {38, 37, 38, 39, 10, 60}) {
            StartupTest.press(m, FIRE, state);
        }
        // One more frame so Match has moved to period 4 before the check.
        Game.frame();
        assertEquals(4, Match.period);
        TournamentTest.play();
        StartupTest.press(m, FIRE, 49);
        // Each side's total is the low 8 bits of entry 2 or 3 plus entry 4 or 5; the totals must
        // differ, and entries 0 and 1 must sum to zero.
        int a = (Match.goalCounts[2] & 255) + Match.goalCounts[4];
        int b = (Match.goalCounts[3] & 255) + Match.goalCounts[5];
        assertTrue(a != b);
        assertEquals(0, Match.goalCounts[0] + Match.goalCounts[1]);
    }

    // players of the user's sent off or hurt in a league round miss the next one, also after a
    // restart, and play again in the round after
    @Test(timeout = 180000)
    public void sentOffAndHurtPlayersMissOnlyTheNextRound() throws Exception {
        // A fixed seed makes the fouls and the simulated results repeat on every run.
        Match.random = new java.util.Random(3);
        MusicMidlet m = TournamentTest.newTournament(6, 33);
        StartupTest.press(m, FIRE, 27);
        StartupTest.press(m, FIRE, 39);
        StartupTest.press(m, FIRE, 40);
        choose(m, 18, 60);
        Game.frame();
        Player p = Match.slotList[3];
        Player q = Match.slotList[5];
        // At most 200 fouls: while p lacks bit 0x10 the owner is 12 and foul(3) runs, otherwise
        // the owner is 5 and the foul goes to 12 + i % 9, so i = 0 gives 12 and i = 8 gives 20.
        for (int i = 0; i < 200 && ((p.statusFlags & 0x10) == 0 || (q.statusFlags & 1) == 0); i++) {
            Match.owner = (p.statusFlags & 0x10) == 0 ? 12 : 5;
            Match.foul(Match.owner == 12 ? 3 : 12 + i % 9);
        }
        assertTrue(p.inactive);
        TournamentTest.play();
        StartupTest.press(m, FIRE, 41);
        choose(m, 47, 27);
        // Roster positions are kept so the checks after the next round and after the restart look
        // up the same slots.
        java.util.List<Player> roster = java.util.Arrays.asList(Game.roster);
        int k = roster.indexOf(p);
        int j = roster.indexOf(q);
        for (int state : new int[] {33, 27, 39, 40}) {
            StartupTest.press(m, FIRE, state);
        }
        assertTrue(Game.roster[k].inactive);
        assertEquals(4, Game.roster[k].statusFlags);
        assertTrue(Game.roster[j].inactive);
        // The restart ends this MIDlet; marks that survive into the next round must come from what
        // was saved, not from memory.
        StartupTest.stopMidlet();

        m = TournamentTest.toMode(6);
        StartupTest.runTo(24, 5);
        StartupTest.press(m, FIRE, 26);
        choose(m, 80, 31);
        StartupTest.press(m, FIRE, 33);
        TournamentTest.playRound(m, 33);
        StartupTest.press(m, FIRE, 27);
        StartupTest.press(m, FIRE, 39);
        StartupTest.press(m, FIRE, 40);
        assertTrue(!Game.roster[k].inactive && !Game.roster[j].inactive);
    }
}
