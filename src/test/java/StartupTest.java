import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** J1: the start-up path through the real MIDlet, driven by keys. */
public class StartupTest {
    static final int FIRE = -5;
    static final int DOWN = -2;

    static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 1500 && Game.subKind != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, Game.subKind);
        Thread.sleep(120);
    }

    static MusicMidlet midlet;

    /** Starts the MIDlet with the properties of game.jad, as the README's command does. */
    static MusicMidlet start() throws Exception {
        java.io.BufferedReader jad = new java.io.BufferedReader(new java.io.FileReader("game.jad"));
        for (String line; (line = jad.readLine()) != null;) {
            int colon = line.indexOf(':');
            MidpHost.setAppProperty(line.substring(0, colon), line.substring(colon + 1).trim());
        }
        jad.close();
        return midlet = MidpHost.startMidlet(MusicMidlet.class);
    }

    /** Ends a MIDlet that a failed test left running: state 62, then the host's destroyApp. */
    @After
    public void stop() throws Exception {
        stopMidlet();
    }

    static void stopMidlet() throws Exception {
        if (midlet != null && Game.subKind != 62) {
            Game.stepTimer = 62;
            Thread.sleep(300);
        }
        if (midlet != null) {
            midlet.destroyApp(true);
        }
        midlet = null;
    }

    /** Ends the MIDlet's own frame loop: from here the test runs the frames, with no sleeping. */
    static void takeOver() throws Exception {
        java.lang.reflect.Field running = Game.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, false);
        Thread.sleep(200);
    }

    /** After takeOver: runs frames until the state is reached, at most max of them. */
    static void runTo(int state, int max) {
        for (int i = 0; i < max && Game.subKind != state; i++) {
            Game.frame();
        }
        assertEquals(state, Game.subKind);
    }

    /** After takeOver: a key, then the frame that reads it. */
    static void press(MusicMidlet m, int code) throws InterruptedException {
        MidpHost.key(m, code);
        // the host hands keys to the canvas on its event thread, in order with serial calls
        java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
        MusicMidlet.display.callSerially(delivered::countDown);
        delivered.await();
        Game.frame();
    }

    /** Presses down until the cursor is on the given item, then fire. */
    static void choose(MusicMidlet m, int item) throws InterruptedException {
        for (int i = 0; i < 20 && Game.menuItems[Game.cursor] != item; i++) {
            MidpHost.key(m, DOWN);
            Thread.sleep(120);
        }
        assertEquals(item, Game.menuItems[Game.cursor]);
        MidpHost.key(m, FIRE);
    }

    static boolean drawn(Image img) {
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int i = 1; i < rgb.length; i++) {
            if (rgb[i] != rgb[0]) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 60000)
    public void firstStartReachesMainMenuAndSecondSkipsLanguage() throws Exception {
        MidpHost.init();
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("set");
        } catch (Exception e) {
        }
        MusicMidlet m = start();
        waitFor(0);
        MidpHost.key(m, FIRE);
        waitFor(1);
        MidpHost.key(m, FIRE);
        waitFor(3);
        MidpHost.key(m, FIRE);
        waitFor(4);
        assertTrue(drawn(MidpHost.snapshot(m)));
        choose(m, 12);
        waitFor(62);
        stopMidlet();

        m = start();
        for (int i = 0; i < 600 && Game.subKind != 1; i++) {
            assertTrue(Game.subKind != 0);
            Thread.sleep(10);
        }
        waitFor(1);
        MidpHost.key(m, FIRE);
        waitFor(3);
        MidpHost.key(m, FIRE);
        waitFor(4);
        choose(m, 12);
        waitFor(62);
    }
}
