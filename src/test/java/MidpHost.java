/*
 * Runs MIDlets inside MicroEmulator with no window. init builds the emulator context once:
 * in-memory record stores, a 240×320 device, and a platformRequest that records its URL in
 * lastPlatformRequest. It then makes an empty MIDlet current. startMidlet, key, flush,
 * setAppProperty and snapshot reach the running MIDlet through MIDletBridge. init has to run
 * before any of them; startMidlet and setAppProperty call it themselves. Later calls return at
 * once, because emulator is set only at the end of the first call.
 */
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.EmulatorContext;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** MicroEmulator's headless host for the tests: the same context as its Headless main. */
public final class MidpHost {
    /**
     * Null until init completes; it is both init's guard and the object whose jad field
     * setAppProperty edits.
     */
    private static Common emulator;
    /**
     * Volatile because the MIDlet's threads write it and the test thread reads it.
     */
    public static volatile String lastPlatformRequest;

    /**
     * Synchronized so that concurrent first calls still build a single emulator.
     */
    public static synchronized void init() {
        if (emulator != null) {
            return;
        }
        // Set before the J2SE display and font classes below are created.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext ctx = new EmulatorContext() {
            private final NoUiDisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return im;
            }

            public DeviceDisplay getDeviceDisplay() {
                return dd;
            }

            public FontManager getDeviceFontManager() {
                return fm;
            }

            // Resources come from the test classpath.
            public java.io.InputStream getResourceAsStream(String n) {
                return MidpHost.class.getResourceAsStream(n);
            }

            public boolean platformRequest(String url) {
                lastPlatformRequest = url;
                // Returning false tells the MIDlet it need not exit for the request to be served.
                return false;
            }
        };
        Common emu = new Common(ctx);
        // Record stores kept in memory are set up once per JVM, so data saved before a MIDlet
        // restart is still there afterwards; the 240×320 size matches snapshot.
        emu.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        // Gives the bridge a current MIDlet before any real one is started.
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean u) {
            }
        });
        emulator = emu;
    }

    public static <T extends MIDlet> T startMidlet(Class<T> c) throws Exception {
        init();
        // A fresh context is set before newInstance, so the MIDlet's constructor already runs
        // inside it; the MIDlet is made current before startApp.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        T m = c.newInstance();
        MIDletBridge.setCurrentMIDlet(m);
        MIDletBridge.getMIDletAccess(m).startApp();
        return m;
    }

    public static void key(MIDlet m, int code) {
        // A full press and release per call; the events are queued, and flush waits for them to be
        // handed on.
        DisplayAccess da = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        da.keyPressed(code);
        da.keyReleased(code);
    }

    /** Waits until the host's event queue has handed on what was put before, keys included. */
    public static void flush(MIDlet m) throws InterruptedException {
        // callSerially runs after the events queued earlier; the wait ends after 5 s even if the
        // runnable never ran.
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(m).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Sets (null: removes) a MIDlet property that getAppProperty returns, as --propertiesjad does. */
    public static void setAppProperty(String name, String value) throws Exception {
        init();
        // Reflects into Common's private jad manifest, which needs the emulator that init sets.
        java.lang.reflect.Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        java.util.jar.Attributes a = ((java.util.jar.Manifest) jad.get(emulator)).getMainAttributes();
        if (value == null) {
            a.remove(new java.util.jar.Attributes.Name(name));
        } else {
            a.putValue(name, value);
        }
    }

    public static Image snapshot(MIDlet m) {
        // Same size as the device set in init; the current displayable paints into the image.
        Image img = Image.createImage(240, 320);
        MIDletBridge.getMIDletAccess(m).getDisplayAccess().paint(img.getGraphics());
        return img;
    }
}
