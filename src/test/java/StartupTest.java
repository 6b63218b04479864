import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** The start-up path through the real MIDlet, driven by keys. */
public class StartupTest {
    static final int FIRE = -5;
    static final int DOWN = -2;

    static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 1500 && Game.currentState != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, Game.currentState);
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
        ownFrames = false;
        return midlet = MidpHost.startMidlet(MusicMidlet.class);
    }

    /** Ends a MIDlet that a failed test left running: state 62, then the host's destroyApp. */
    @After
    public void stop() throws Exception {
        stopMidlet();
    }

    static void stopMidlet() throws Exception {
        if (midlet != null && Game.currentState != 62) {
            Game.nextState = 62;
            if (ownFrames) {
                Game.frame();
            } else {
                Thread.sleep(300);
            }
        }
        if (midlet != null) {
            midlet.destroyApp(true);
        }
        midlet = null;
    }

    // true once the test runs the frames itself
    static boolean ownFrames;

    /** Ends the MIDlet's own frame loop: from here the test runs the frames, with no sleeping. */
    static void takeOver() throws Exception {
        java.lang.reflect.Field running = Game.class.getDeclaredField("running");
        running.setAccessible(true);
        // the loop must have begun, or it would start after this
        for (int i = 0; i < 200 && !running.getBoolean(null); i++) {
            Thread.sleep(10);
        }
        running.setBoolean(null, false);
        Thread.sleep(200);
        ownFrames = true;
    }

    /** The program as MusicMidlet starts it, up to the intro's loads (fonts, music, menu pieces); the frames are the test's. */
    static MusicMidlet program() throws Exception {
        MusicMidlet m = start();
        takeOver();
        runTo(2, 100);
        for (int i = 0; i < 9; i++) {
            Game.frame();
        }
        return m;
    }

    /** After takeOver: runs frames until the state is reached, at most max of them. */
    static void runTo(int state, int max) {
        for (int i = 0; i < max && Game.currentState != state; i++) {
            Game.frame();
        }
        assertEquals(state, Game.currentState);
    }

    /** After takeOver: a key, then the frame that reads it. */
    static void press(MusicMidlet m, int code) throws InterruptedException {
        MidpHost.key(m, code);
        MidpHost.flush(m);
        Game.frame();
    }

    /** After takeOver: a key, then frames until the state is reached. */
    static void press(MusicMidlet m, int code, int state) throws InterruptedException {
        press(m, code);
        runTo(state, 100);
    }

    /** After takeOver: down until the cursor is on the given item, then fire. */
    static void pick(MusicMidlet m, int item) throws InterruptedException {
        for (int i = 0; i < 20 && Game.menuItems[Game.cursor] != item; i++) {
            press(m, DOWN);
        }
        assertEquals(item, Game.menuItems[Game.cursor]);
        press(m, FIRE);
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
        for (int i = 0; i < 600 && Game.currentState != 1; i++) {
            assertTrue(Game.currentState != 0);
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
