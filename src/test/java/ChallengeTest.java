import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J10-J13: stage challenge, time trial, records and their upload through the real MIDlet. */
public class ChallengeTest {
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int RIGHT = -4;

    // a start is a new program: no match left over from the engine tests
    @Before
    public void noMatch() {
        Game.endMatch(true);
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    // an item of the menu, then the state it leads to
    static void go(MusicMidlet m, int item, int state) throws Exception {
        StartupTest.choose(m, item);
        StartupTest.waitFor(state);
    }

    static void fire(MusicMidlet m, int state) throws Exception {
        MenuTest.key(m, FIRE);
        StartupTest.waitFor(state);
    }

    // main menu, Play, the mode list at mode, then the challenge menu
    static void toChallenges(MusicMidlet m, int mode) throws Exception {
        go(m, 4, 9);
        for (int i = 1; i < mode; i++) {
            MenuTest.key(m, RIGHT);
        }
        fire(m, 65);
    }

    // from the team-category grid: the first team, the first player (mode 3) or play (mode 4)
    static void toAttempt(MusicMidlet m) throws Exception {
        fire(m, 38);
        if (Game.screenId == 3) {
            fire(m, 66);
            fire(m, 10);
            fire(m, 60);
        } else {
            fire(m, 40);
            go(m, 18, 60);
        }
    }

    static void pause(MusicMidlet m) throws Exception {
        MenuTest.key(m, BACK);
        StartupTest.waitFor(59);
    }

    // the attempt runs out of time, then a key leaves the match
    static void endAttempt(MusicMidlet m, int result) throws Exception {
        Match.attemptFrames = 1200;
        StartupTest.waitFor(61);
        fire(m, result);
    }

    @Test(timeout = 120000)
    public void stageChallengeRunRetriesIsSavedResumedAndEnds() throws Exception {
        MidpHost.init();
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("set");
        } catch (Exception e) {
        }
        Game.clearRecords();
        MusicMidlet m = MenuTest.toMainMenu();
        toChallenges(m, 3);
        // the time trial waits for a finished run
        assertTrue(Game.itemData[74 * 3 + 2] < 0);
        go(m, 37, 37);
        toAttempt(m);
        assertEquals(0, Match.stage);
        fire(m, 61);
        fire(m, 67);
        assertEquals(14, Match.shotDistance >> 8);
        assertEquals(140, Match.distancePoints);
        int points = Match.totalPoints;
        assertTrue(points > 0);
        fire(m, 60);
        Thread.sleep(200);
        assertEquals(1, Match.stage);
        assertTrue(!Match.finished);

        // three retries, then the item is grey
        for (int i = 1; i <= 3; i++) {
            pause(m);
            go(m, 75, 60);
            assertEquals(i + 1, Match.position);
        }
        pause(m);
        assertTrue(Game.itemData[75 * 3 + 2] < 0);
        StartupTest.choose(m, 79);
        Thread.sleep(1600);
        go(m, 51, 21);
        go(m, 45, 4);

        // after a restart, which reads the stored records anew, the saved run goes on at its
        // stage, position and points
        MenuTest.exit(m);
        Game.timeRecordNames = null;
        m = MenuTest.toMainMenu();
        toChallenges(m, 3);
        go(m, 37, 25);
        go(m, 26, 37);
        toAttempt(m);
        assertEquals(1, Match.stage);
        assertEquals(4, Match.position);
        assertEquals(points, Match.totalPoints);

        // the last stage ends the run: the table, then the menu after a challenge
        Match.stage = Match.stageCount - 1;
        endAttempt(m, 67);
        fire(m, 71);
        assertEquals(-1, Game.highlightRow);
        fire(m, 70);
        assertEquals(1, Game.progress & 1);
        // the finished run is no longer stored
        assertEquals(-1, java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).indexOf("fkcp"));
        go(m, 36, 65);
        assertTrue(Game.itemData[74 * 3 + 2] >= 0);
        MenuTest.exit(m);
    }

    @Test(timeout = 90000)
    public void timeTrialShowsFailureThenTheTime() throws Exception {
        Game.clearRecords();
        MusicMidlet m = MenuTest.toMainMenu();
        // as a finished run does (see the stage-challenge test)
        Game.unlockTrial();
        toChallenges(m, 4);
        go(m, 74, 37);
        toAttempt(m);
        endAttempt(m, 68);
        assertEquals(0, Match.goalCounts[0]);
        fire(m, 70);
        go(m, 61, 40);
        go(m, 18, 60);
        // from the pause menu: a loose ball crossing the goal line, then resume
        pause(m);
        Match.placeBall(0, -Match.HALF_L + 100);
        Match.bvy = -300;
        Match.lastTouch = 9;
        for (int i = 0; i < 22; i++) {
            Match.py[i] = 0;
        }
        go(m, 40, 61);
        fire(m, 68);
        assertEquals(1, Match.goalCounts[0]);
        assertTrue(Match.timeScore > 0);
        assertTrue(StartupTest.drawn(MidpHost.snapshot(m)));
    }

    // from the main menu: a stage-challenge run whose last stage ends with points, up to the
    // new-record screen
    static void newPointsRecord(MusicMidlet m, int points) throws Exception {
        toChallenges(m, 3);
        go(m, 37, 37);
        toAttempt(m);
        Match.stage = Match.stageCount - 1;
        Match.totalPoints = points;
        endAttempt(m, 67);
        fire(m, 69);
        assertEquals(0, Game.highlightRow);
    }

    @Test(timeout = 90000)
    public void newRecordIsKeptAndTheTableOpensFromTheMenus() throws Exception {
        Game.clearRecords();
        MusicMidlet m = MenuTest.toMainMenu();
        MidpHost.setAppProperty("Record-Server", null);
        newPointsRecord(m, 900);
        fire(m, 54);
        fire(m, 71);
        assertEquals(0, Game.highlightRow);
        fire(m, 70);
        go(m, 77, 71);
        assertEquals(-1, Game.highlightRow);
        MenuTest.exit(m);

        Game.records = new int[15];
        m = MenuTest.toMainMenu();
        go(m, 8, 11);
        go(m, 50, 55);
        go(m, 77, 71);
        assertEquals(5, Game.records[0]);
        assertEquals(900, Game.records[2]);
        assertEquals(500, Game.records[5]);
        MenuTest.exit(m);
    }

    @Test(timeout = 90000)
    public void newRecordIsSentAndTheServersAnswerShown() throws Exception {
        UploadTest.startServer();
        try {
            Game.clearRecords();
            MusicMidlet m = MenuTest.toMainMenu();
            MidpHost.setAppProperty("Record-Server", "http://127.0.0.1:" + UploadTest.port + "/");
            newPointsRecord(m, 900);
            fire(m, 54);
            for (int i = 0; i < 200 && (Game.splashLeft > 0 || Game.uploadThread != null); i++) {
                Thread.sleep(25);
            }
            assertTrue(Game.connected);
            assertTrue(Game.flagF);
            assertTrue(Game.serverMessage, Game.serverMessage.startsWith("Rank "));
            MenuTest.key(m, FIRE);
            assertEquals(1, Game.subState);
            fire(m, 71);
            MenuTest.exit(m);
        } finally {
            UploadTest.stopServer();
        }
    }

    // the friction leaves a positive speed below 16 as it is: such a ball ends the attempt
    @Test
    public void slowShotEndsTheAttempt() {
        new MatchTest().setUp();
        Game.screenId = 3;
        Match.startMatch();
        Match.placeBall(0, -Match.HALF_L + 2560);
        Match.bvx = 15;
        Match.shotSide = 0;
        Match.update();
        assertTrue(Match.finished);
    }
}
