import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** J2, J7: menu items open their own pages, through the real MIDlet. */
public class ScreensTest {
    static final int BACK = -7;

    @After
    public void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    @Test(timeout = 60000)
    public void fullVersionAndMoreGamesOpenTheirOwnPages() throws Exception {
        MusicMidlet m = MenuTest.toMainMenu();
        StartupTest.choose(m, 8);
        StartupTest.waitFor(11);
        StartupTest.choose(m, 10);
        StartupTest.waitFor(20);
        assertEquals(131, Game.textLayout[0]);
        MenuTest.key(m, BACK);
        MenuTest.key(m, BACK);
        StartupTest.waitFor(4);
        StartupTest.choose(m, 6);
        StartupTest.waitFor(16);
        StartupTest.choose(m, 67);
        StartupTest.waitFor(22);
        assertEquals(133, Game.textLayout[0]);
    }
}
