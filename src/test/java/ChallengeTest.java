import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Stage challenge, time trial, records and their upload through the real MIDlet, each attempt played by the engine's frames. */
public class ChallengeTest {
    static final int FIRE = -5;
    static final int BACK = -7;
    static final int UP = -1;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    private static Process server;

    // a start is a new program: no match left over from the engine tests
    @Before
    public void noMatch() {
        Game.endMatch(true);
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
        if (server != null) {
            server.destroy();
            server = null;
        }
    }

    // a first start (no settings, progress or records stored) with the engine's random source
    // seeded, up to the challenge menu of the mode; from here the test runs the frames
    static MusicMidlet firstStart(int mode, long seed) throws Exception {
        MidpHost.init();
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("set");
        } catch (Exception e) {
        }
        Game.clearRecords();
        Match.random = new java.util.Random(seed);
        MusicMidlet m = TournamentTest.toMode(mode);
        StartupTest.runTo(65, 5);
        return m;
    }

    // from the team-category grid: the first team of the team grid, the first player (mode 3)
    // or play (mode 4); returns the team
    static int toAttempt(MusicMidlet m) throws Exception {
        StartupTest.press(m, FIRE, 38);
        int team = Game.teamTable[0];
        if (Game.gameMode == 3) {
            StartupTest.press(m, FIRE, 66);
            StartupTest.press(m, FIRE, 10);
            StartupTest.press(m, FIRE, 60);
        } else {
            StartupTest.press(m, FIRE, 40);
            PlayTest.choose(m, 18, 60);
        }
        return team;
    }

    // the attempt: fire held for the given frames (12 or more: full power), left or right held
    // to aim, until the attempt ends by itself
    static void shoot(int aim, int hold) {
        for (int i = 0; i < 5 && (Game.currentState != 60 || Match.finished); i++) {
            Game.frame();
        }
        MusicMidlet.engine.keyPressed(aim);
        MusicMidlet.engine.keyPressed(FIRE);
        for (int i = 0; i < hold; i++) {
            Game.frame();
        }
        MusicMidlet.engine.keyReleased(FIRE);
        TournamentTest.play();
        MusicMidlet.engine.keyReleased(aim);
    }

    // Record-Server at a free port, the stand-in server of stubs/ listening there or not
    static void recordServer(boolean listening) throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        if (listening) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            server = new ProcessBuilder(java, "stubs/RecordServer.java", Integer.toString(port)).redirectErrorStream(true).start();
            // the server prints one line once it listens
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        MidpHost.setAppProperty("Record-Server", "http://127.0.0.1:" + port + "/");
    }

    // the upload screen's frames until the answer is shown
    static void upload(MusicMidlet m) throws Exception {
        StartupTest.press(m, FIRE, 54);
        Game.frame();
        assertTrue(Game.splashLeft > 0);
        for (int i = 0; i < 400 && Game.uploadThread != null; i++) {
            Thread.sleep(25);
            Game.frame();
        }
        assertEquals(0, Game.splashLeft);
    }

    static int[] scores() {
        return new int[] {Game.records[2], Game.records[5], Game.records[8], Game.records[11], Game.records[14]};
    }

    @Test(timeout = 120000)
    public void stageChallengeRunIsSavedResumedAndEndsWithARecord() throws Exception {
        // with this seed the run has goals, saves and a shot wide, and ends with a new record
        MusicMidlet m = firstStart(3, 1);
        // the time trial waits for a finished run
        assertTrue(Game.itemData[74 * 3 + 2] < 0);
        PlayTest.choose(m, 37, 37);
        toAttempt(m);
        assertEquals(0, Match.stage);
        shoot(RIGHT, 1);
        StartupTest.press(m, FIRE, 67);
        assertEquals(14, Match.shotDistance >> 8);
        assertEquals(140, Match.distancePoints);
        int points = Match.totalPoints;
        assertTrue(points > 0);
        StartupTest.press(m, FIRE, 60);
        Game.frame();
        assertEquals(1, Match.stage);
        assertFalse(Match.finished);

        // three retries, then the item is grey
        for (int i = 1; i <= 3; i++) {
            StartupTest.press(m, BACK, 59);
            PlayTest.choose(m, 75, 60);
            assertEquals(i + 1, Match.position);
        }
        StartupTest.press(m, BACK, 59);
        assertTrue(Game.itemData[75 * 3 + 2] < 0);
        // saved from the pause menu, then quit
        StartupTest.pick(m, 79);
        for (int i = 0; i < 28; i++) {
            Game.frame();
        }
        PlayTest.choose(m, 51, 21);
        PlayTest.choose(m, 45, 4);
        PlayTest.choose(m, 12, 62);
        StartupTest.stopMidlet();

        // after a restart, which reads the stored records anew, the saved run goes on at its
        // stage, position and points, with its team
        Game.timeRecordNames = null;
        m = TournamentTest.toMode(3);
        StartupTest.runTo(65, 5);
        PlayTest.choose(m, 37, 25);
        PlayTest.choose(m, 26, 37);
        // another team of the grid drops it; back to the question, the first team takes it up
        StartupTest.press(m, FIRE, 38);
        StartupTest.press(m, RIGHT);
        StartupTest.press(m, FIRE, 66);
        assertNull(Game.resumeData);
        for (int i = 0; i < 6 && Game.currentState != 25; i++) {
            StartupTest.press(m, BACK);
        }
        PlayTest.choose(m, 26, 37);
        int team = toAttempt(m);
        assertEquals(1, Match.stage);
        assertEquals(4, Match.position);
        assertEquals(points, Match.totalPoints);

        // each stage's result leads to the next stage, up to the last; a slow shot from 20 m
        // with no keeper stops short and ends its attempt
        recordServer(true);
        for (int s = 1; s < Match.stageCount; s++) {
            assertEquals(s, Match.stage);
            shoot(s % 2 == 0 ? LEFT : RIGHT, s == 2 ? 1 : 12);
            if (s == 2) {
                assertEquals(0, Match.goalCounts[0]);
                assertTrue(Match.attemptFrames < 100);
            }
            StartupTest.press(m, FIRE, 67);
            if (s < Match.stageCount - 1) {
                StartupTest.press(m, FIRE, 60);
                Game.frame();
            }
        }
        // the run's end: a new record is stored, sent and ranked into the points table
        StartupTest.press(m, FIRE, 69);
        assertEquals(1, Game.progress & 1);
        // the finished run is no longer stored
        assertEquals(-1, java.util.Arrays.asList(javax.microedition.rms.RecordStore.listRecordStores()).indexOf("fkcp"));
        upload(m);
        assertTrue(Game.connected);
        assertTrue(Game.screenFlag);
        assertTrue(Game.serverMessage, Game.serverMessage.startsWith("Rank "));
        StartupTest.press(m, FIRE);
        assertEquals(1, Game.subState);
        StartupTest.press(m, FIRE, 71);
        // higher points first; the row of the new record is highlighted
        int row = Game.highlightRow;
        int[] table = scores();
        assertEquals(Match.totalPoints, table[row]);
        assertEquals(5, Game.records[row * 3]);
        assertEquals(team, Game.records[row * 3 + 1]);
        for (int i = 1; i < 5; i++) {
            assertTrue(table[i - 1] > table[i]);
        }
        // the menu after a challenge, back to the challenge menu: the time trial is open
        StartupTest.press(m, FIRE, 70);
        PlayTest.choose(m, 36, 65);
        assertTrue(Game.itemData[74 * 3 + 2] >= 0);

        // after a restart the table, reached from the menus, reads back from the store
        for (int i = 0; i < 5 && Game.currentState != 4; i++) {
            StartupTest.press(m, BACK);
        }
        PlayTest.choose(m, 12, 62);
        StartupTest.stopMidlet();
        Game.records = new int[15];
        m = MenuTest.toMainMenu();
        StartupTest.takeOver();
        PlayTest.choose(m, 8, 11);
        PlayTest.choose(m, 50, 55);
        PlayTest.choose(m, 77, 71);
        assertEquals(-1, Game.highlightRow);
        assertArrayEquals(table, scores());
        assertEquals(5, Game.records[row * 3]);
    }

    @Test(timeout = 90000)
    public void timeTrialShowsFailureThenTheTimeAndItsRecord() throws Exception {
        // with this seed the run at the goal gets past the opponents
        MusicMidlet m = firstStart(4, 4);
        // as a finished run does (see the stage-challenge test)
        Game.unlockTrial();
        PlayTest.choose(m, 74, 37);
        int team = toAttempt(m);
        // no key: the attempt's time runs out without a goal of the user's side
        TournamentTest.play();
        assertEquals(0, Match.goalCounts[0]);
        StartupTest.press(m, FIRE, 68);
        StartupTest.press(m, FIRE, 70);
        PlayTest.choose(m, 61, 40);
        PlayTest.choose(m, 18, 60);
        // the user runs at the goal with the ball and shoots from close, aiming left
        MusicMidlet.engine.keyPressed(UP);
        for (int i = 0; i < 300 && Match.py[Match.control[0]] > -Match.HALF_L + 3600; i++) {
            Game.frame();
        }
        MusicMidlet.engine.keyPressed(LEFT);
        StartupTest.press(m, FIRE);
        TournamentTest.play();
        MusicMidlet.engine.keyReleased(LEFT);
        MusicMidlet.engine.keyReleased(UP);
        assertEquals(1, Match.goalCounts[0]);
        assertTrue(Match.timeScore > 0);
        StartupTest.press(m, FIRE, 68);
        assertTrue(StartupTest.drawn(MidpHost.snapshot(m)));
        // a new record: the upload finds no server, then the time table, best time first, read
        // from its own store
        recordServer(false);
        StartupTest.press(m, FIRE, 69);
        upload(m);
        assertFalse(Game.connected);
        assertEquals(302, Game.menuHeader);
        StartupTest.press(m, FIRE, 72);
        assertEquals(0, Game.highlightRow);
        assertEquals(team, Game.records[1]);
        assertArrayEquals(new int[] {Match.timeScore, 600, 900, 1200, 1500}, scores());
    }
}
