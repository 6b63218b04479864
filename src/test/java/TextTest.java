import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Fonts, text drawing, the shipped text set and the resources of "/0" and "/j" as the program loads them. */
public class TextTest {
    static Image screen;

    // the program as MusicMidlet starts it (its texts are set 1), its frames left to the tests
    @BeforeClass
    public static void host() throws Exception {
        StartupTest.start();
        StartupTest.takeOver();
        screen = Image.createImage(240, 320);
        Game.graphics = screen.getGraphics();
    }

    @AfterClass
    public static void stop() throws Exception {
        StartupTest.stopMidlet();
    }

    // rows [first, last] holding pixels that differ from the background colour bg, in the column range
    static int[] inkRows(int x0, int x1, int bg) {
        int[] row = new int[240];
        int first = -1, last = -1;
        for (int y = 0; y < 320; y++) {
            screen.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = x0; x < x1; x++) {
                if ((row[x] & 0xffffff) != bg) {
                    if (first < 0) {
                        first = y;
                    }
                    last = y;
                }
            }
        }
        return new int[] {first, last};
    }

    @Test
    public void introLoadsTitleFontMusicAndMenuPieces() {
        Game.timer = 8;
        GameScreens.drawIntroFade();
        assertEquals(16, Game.bigFont.getHeight(0, 0));
        assertEquals(240, Game.backdrop.getWidth());
        assertEquals(48, Game.iconSheetBig.getWidth());
        assertEquals(18, Match.helpIcons.getHeight());
        assertEquals(null, Game.resourceStream);
        // lower case falls back to the title font's capitals
        Game.setFont(Game.bigFont, Game.bigFontTable);
        assertEquals(Game.stringWidth("GOAL"), Game.stringWidth("Goal"));
        assertEquals(16, Game.lineHeight);
    }

    @Test
    public void disclaimerWrapsAndIsCentredOnBlack() {
        GameScreens.loadDisclaimer();
        assertEquals(14, Game.lineHeight);
        String[] lines = Game.pendingText.split("\\|");
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], Game.stringWidth(lines[i]) <= 225);
        }
        Game.dirty = 1;
        GameScreens.drawDisclaimer();
        int[] ink = inkRows(0, 240, 0);
        int h = Game.textBlockHeight(Game.pendingText);
        assertEquals(lines.length * 14, h);
        assertTrue(ink[0] >= 160 - h / 2 && ink[0] <= 160 - h / 2 + 3);
        assertTrue(ink[1] < 160 + h / 2 && ink[1] >= 160 + h / 2 - 3);
        // a character the font lacks advances by a space
        assertEquals(Game.stringWidth("a b"), Game.stringWidth("a\u20acb"));
    }

    @Test
    public void preparedTextScrollsAfterTheDelay() {
        GameScreens.loadDisclaimer();
        // text 103 (a formation's description) has four lines, more than the panel shows
        Game.prepareText(0, 103, 81, 36, 0, true);
        assertEquals(36, Game.textHeight);
        int y = Game.textLayout[2];
        Game.keyState[4] = 0;
        for (int i = 0; i < 45; i++) {
            Game.scrollText(0);
        }
        assertEquals(y, Game.textLayout[2]);
        Game.scrollText(0);
        assertEquals(y - 1, Game.textLayout[2]);
        Game.keyState[4] = 0x2;
        Game.scrollText(0);
        assertEquals(y - 1 - 14, Game.textLayout[2]);
        Game.keyState[4] = 0;
        // slot 0 clips to the panel: nothing is drawn above its top
        Game.graphics.setColor(0xffffff);
        Game.graphics.fillRect(0, 0, 240, 320);
        Game.drawPreparedText();
        int[] ink = inkRows(0, 240, 0xffffff);
        assertTrue(ink[0] >= Game.textLayout[5] && ink[1] < Game.textLayout[5] + Game.textLayout[6]);
    }

    @Test
    public void textSetIsOneLinePerId() throws Exception {
        java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("src/main/resources/1"));
        String[] t = Game.loadTexts('1', 340);
        for (int i = 0; i < 340; i++) {
            assertEquals(lines.get(i), t[i]);
        }
    }
}
