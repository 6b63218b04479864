import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Record upload (state 54) refused or unreachable, against the stand-in server stubs/RecordServer.java. */
public class UploadTest {
    private static Process server;
    static int port;

    private static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/RecordServer.java", Integer.toString(port)).redirectErrorStream(true).start();
        // the server prints one line once it listens
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // the program as MusicMidlet starts it, the first team of the team grid picked, a stage challenge
    @Before
    public void setUp() throws Exception {
        StartupTest.program();
        Game.clearRecords();
        Game.enterTeamGrid();
        Game.loadBadge(0, 0);
        Game.screenId = 3;
    }

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    // A new points record, then the upload screen's frames until the answer is shown.
    private static void upload(String server, int points) throws Exception {
        MidpHost.setAppProperty("Record-Server", server);
        Match.totalPoints = points;
        GameScreens.saveScores();
        Game.uploadFrame();
        assertTrue(Game.splashLeft > 0);
        for (int i = 0; i < 400 && Game.uploadThread != null; i++) {
            Thread.sleep(25);
            Game.uploadFrame();
        }
        assertEquals(0, Game.splashLeft);
    }

    @Test(timeout = 20000)
    public void implausibleRecordIsRefused() throws Exception {
        upload("http://127.0.0.1:" + port + "/", 0);
        assertTrue(Game.connected);
        assertFalse(Game.flagF);
        assertEquals("Score not possible", Game.serverMessage);
    }

    @Test(timeout = 20000)
    public void noServerMeansNotConnected() throws Exception {
        upload("http://127.0.0.1:" + freePort() + "/", 900);
        assertFalse(Game.connected);
        assertEquals(302, Game.menuHeader);
    }
}
