/*
 * Drives the running MIDlet through its menus with key codes and checks Game's static fields after
 * each step, while the MIDlet's own frame loop does the work. toMainMenu starts the program and
 * steps through the opening states to state 4. exit backs out to state 4 and picks item 12 to
 * reach state 62. key pauses after each key so the loop has time to read it. The tests share
 * Game's statics and StartupTest's midlet, so the @After method stops whatever a test leaves
 * running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Menus, options kept, help and info, jukebox, reset, links and exit. */
public class MenuTest {
    /**
     * Key codes handed to MidpHost.key, the same values the other test classes use.
     */
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int RIGHT = -4;
    static final int LEFT = -3;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    static MusicMidlet toMainMenu() throws Exception {
        MusicMidlet m = StartupTest.start();
        // Waits at most 600 × 10 ms for state 0 or 1; state 0 comes up only on some starts, so it
        // is handled by the extra FIRE below.
        for (int i = 0; i < 600 && Game.currentState != 0 && Game.currentState != 1; i++) {
            Thread.sleep(10);
        }
        if (Game.currentState == 0) {
            MidpHost.key(m, FIRE);
            StartupTest.waitFor(1);
        }
        // From state 1, two FIREs pass state 3 and reach the main menu, state 4.
        StartupTest.waitFor(1);
        MidpHost.key(m, FIRE);
        StartupTest.waitFor(3);
        MidpHost.key(m, FIRE);
        StartupTest.waitFor(4);
        return m;
    }

    static void key(MusicMidlet m, int code) throws InterruptedException {
        MidpHost.key(m, code);
        // Gives the MIDlet's own frame loop time to read the key, since these tests never take the
        // frames over.
        Thread.sleep(150);
    }

    static void exit(MusicMidlet m) throws Exception {
        // At most 10 BACKs, stopping as soon as state 4 is reached; item 12 then leads to state
        // 62, so stopMidlet has no state to force.
        for (int i = 0; i < 10 && Game.currentState != 4; i++) {
            key(m, BACK);
        }
        StartupTest.choose(m, 12);
        StartupTest.waitFor(62);
        StartupTest.stopMidlet();
    }

    @Test(timeout = 90000)
    public void optionsAreKeptAndMenusReturn() throws Exception {
        MusicMidlet m = toMainMenu();
        StartupTest.choose(m, 5);
        StartupTest.waitFor(14);
        int level = Game.settings[1];
        // the level is the first row: right steps its value
        key(m, RIGHT);
        // The value cycles through three settings: level 2 steps to (2 + 1) % 3 = 0.
        assertEquals((level + 1) % 3, Game.settings[1]);
        key(m, BACK);
        StartupTest.waitFor(4);
        exit(m);
        // Spoils the value in memory before the restart, so the assertion only holds if the
        // restart reads the stepped value back.
        Game.settings[1] = 7;
        m = toMainMenu();
        assertEquals((level + 1) % 3, Game.settings[1]);
        exit(m);
    }

    @Test(timeout = 90000)
    public void helpPagesPageThroughAndAboutShowsTheVersion() throws Exception {
        MusicMidlet m = toMainMenu();
        StartupTest.choose(m, 6);
        StartupTest.waitFor(16);
        StartupTest.choose(m, 21);
        StartupTest.waitFor(18);
        key(m, RIGHT);
        // One RIGHT gives cursor 1 with helpPages[2] shown, so each page takes two entries; two
        // LEFTs from 1 wrap to the last page, e.g. 4 for 10 entries.
        assertEquals(1, Game.cursor);
        assertEquals(Game.helpPages[2], Game.textLayout[0]);
        key(m, LEFT);
        key(m, LEFT);
        assertEquals(Game.helpPages.length / 2 - 1, Game.cursor);
        key(m, BACK);
        StartupTest.waitFor(16);
        StartupTest.choose(m, 23);
        StartupTest.waitFor(19);
        // page 0 pages through the entries by their keys, then page 1 (credits) follows
        for (int i = 0; i < 5 && Game.subState == 0; i++) {
            key(m, RIGHT);
        }
        assertEquals(1, Game.subState);
        key(m, BACK);
        StartupTest.waitFor(16);
        exit(m);
    }

    @Test(timeout = 90000)
    public void jukeboxPlaysOnlyUnlockedTracks() throws Exception {
        MusicMidlet m = toMainMenu();
        StartupTest.choose(m, 8);
        StartupTest.waitFor(11);
        StartupTest.choose(m, 9);
        StartupTest.waitFor(56);
        // the menu music (segment 6, tab 4) has been heard, so it is unlocked
        assertTrue((Game.unlockedTracks & 1 << 4) != 0);
        // Clearing bit 1 must make RIGHT skip track 3; three more RIGHTs then have to land on
        // track 6.
        Game.unlockedTracks &= ~(1 << 1);
        key(m, RIGHT);
        assertTrue(MusicMidlet.getCurrentTrack() != 3);
        for (int i = 0; i < 3; i++) {
            key(m, RIGHT);
        }
        assertEquals(6, MusicMidlet.getCurrentTrack());
        exit(m);
    }

    @Test(timeout = 90000)
    public void resetClearsUnlocksAndReturns() throws Exception {
        MusicMidlet m = toMainMenu();
        // Progress and an "fkc" store are set up first so the reset has something to clear; items
        // 28 and 11 pass states 58 and 57.
        Game.progress = 1;
        Game.saveRecord("fkc", new byte[25], 25);
        StartupTest.choose(m, 5);
        StartupTest.waitFor(14);
        StartupTest.choose(m, 28);
        StartupTest.waitFor(58);
        StartupTest.choose(m, 11);
        StartupTest.waitFor(57);
        assertEquals(0, Game.progress);
        // itemData holds three values per item, so this is the third value of item 74, expected
        // negative after the reset.
        assertTrue(Game.itemData[74 * 3 + 2] < 0);
        assertEquals(-1, java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).indexOf("fkc"));
        StartupTest.waitFor(14);
        exit(m);
    }

    @Test(timeout = 90000)
    public void linkItemRequestsTheConfiguredUrlAndEnds() throws Exception {
        MusicMidlet m = toMainMenu();
        // Cleared so only a request made by this test can match; the host's platformRequest
        // records it, and the @After method ends the MIDlet in state 62.
        MidpHost.lastPlatformRequest = null;
        StartupTest.choose(m, 0);
        StartupTest.waitFor(62);
        assertEquals(Game.midlet.getAppProperty("Link-1"), MidpHost.lastPlatformRequest);
    }
}
