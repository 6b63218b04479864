/*
 * Each screen state has a draw routine that runs repeatedly, and many also have an enter or setup
 * routine that first fills shared Game fields such as menuItems, cursor, rangeStart and rangeEnd,
 * textHeight and slideStep, which the draw routine then reads. A typical draw routine opens with
 * Game.beginFrame, acts on Game.phase or the key bits in Game.keyState[4], repaints its background
 * only when Game.dirty has bits above bit 0 set, lets ListScreen draw the list and closes with
 * Game.endFrame. Transitions only write Game.nextState and the history stack; Game.phase 1 mostly
 * leads to changeState(-1), which reopens the last state that pushed itself.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Screen routines, one per state. Each draw method renders a frame and moves between states
 * through changeState, pushState and popState, which keep a history of 7-bit state ids in
 * Game.history. Full-screen fills and clip resets assume a 240 x 320 canvas.
 */
public final class GameScreens {

    /**
     * Intro sequence driven by Game.timer. Calls 1 to 7 paint a colour panel behind introTop and
     * return at once, later calls show introBottom, and call 9 loads the shared fonts and images.
     * The routine leaves only when Game.elapsed has reached Game.duration and timer is at least 9,
     * so the loading in call 9 has already run before any exit.
     */
    public static final void drawIntroFade() {
        int r, g, b2;
        Game.graphics.setColor(16777215);
        Game.graphics.fillRect(0, 0, 240, 320);

        // The pre-increment means the first call tests 1, so seven calls fade and the eighth falls
        // through to the finished image.
        if (++Game.timer < 8) {
            // blend each channel from white towards the fade colour
            r = 255 - ((255 - Game.fadeColors[0]) * Game.timer >> 3);
            g = 255 - ((255 - Game.fadeColors[1]) * Game.timer >> 3);
            b2 = 255 - ((255 - Game.fadeColors[2]) * Game.timer >> 3);
            // Worked example: at timer 4 a channel whose fade value is 0 becomes 255 - (255 * 4 >>
            // 3) = 255 - 127 = 128, about halfway; each call moves the channel one eighth of the
            // way.
            Game.graphics.setColor(r, g, b2);
            Game.graphics.fillRect(45, 143, 162, 34);
            Game.graphics.drawImage(Game.introTop, 45, 143, 20);
            return;
        }
        // From timer 8 on, the full-screen white fill above is followed by introBottom alone, at
        // the same 45,143 position the panel used.
        Game.graphics.drawImage(Game.introBottom, 45, 143, 20);
        // Timer only grows in this routine, so this block runs once, on the ninth call, and it
        // finishes before the exit check below, which needs timer of at least 9.
        if (Game.timer == 9) {
            // Each loadResource call is matched by closeResource before the next one opens. The
            // reads in between take offset and length pairs that sit back to back, e.g. 3381 + 55
            // = 3436 and 3436 + 224 = 3660.
            Game.loadResource("/0");
            Game.loadCharTable(Game.bigFontTable, 3381, 55);
            Game.bigFont = new Sprite(1, Match.readStream(3436, 224), null);
            Game.bigFont.setPalette(0, Match.readStream(3660, 1259));
            Game.bigFont.frames[0] = Match.readStream(4919, 216);
            Game.bigFont.prepare(0);
            MusicMidlet.loadMusicData();
            Game.backdrop = Game.loadSegment(21037, 43477);
            Game.closeResource();
            // Header positions are derived from half the big font's height: a 20-pixel font gives
            // headerY 14 + 10 = 24 and raisedHeaderY 8 + 10 = 18, which the screens below pass to
            // drawHeader.
            Game.headerY = 14 + (Game.bigFont.getHeight(0, 0) >> 1);
            Game.raisedHeaderY = 8 + (Game.bigFont.getHeight(0, 0) >> 1);
            // The icon images again follow one another: 0 + 127 = 127, 127 + 174 = 301, and so on
            // up to 1274 + 131 = 1405; each offset equals the previous offset plus its length.
            Game.loadResource("/j");
            Game.iconSheet = Game.loadSegment(0, 127);
            Game.arrowImage = Game.loadSegment(127, 174);
            Game.cursorImage = Game.loadSegment(301, 159);
            Game.capLeft = Game.loadSegment(460, 124);
            Game.capRight = Game.loadSegment(584, 138);
            Game.capLeftHi = Game.loadSegment(722, 106);
            Game.capRightHi = Game.loadSegment(828, 121);
            Game.capLeftMid = Game.loadSegment(949, 102);
            Game.capRightMid = Game.loadSegment(1051, 122);
            Game.headerIcons = Game.loadSegment(1173, 101);
            Game.iconSheetBig = Game.loadSegment(1274, 131);
            Match.helpIcons = Game.loadSegment(1405, 189);
            Game.closeResource();
        }
        if (Game.elapsed >= Game.duration && Game.timer >= 9) {
            // (char) (49 + settings[9]) turns the stored language index into a digit character,
            // '1' for index 0 and '2' for index 1, before the texts are loaded; otherwise state 0
            // is entered without loading texts.
            if (Game.languageChosen == 1) {
                Game.texts = Game.loadTexts((char) (49 + Game.settings[9]), 340);
                changeState(1);
            } else {
                changeState(0);
            }
        }
    }

    /**
     * Language picker. The caption follows the cursor, text 27 for the first entry and 28 for the
     * second, and is drawn every frame, while the gradient is repainted only when dirty has bits
     * above bit 0; bit 0 alone just redraws the list.
     */
    public static final void drawLanguageList() {
        Game.beginFrame();
        Game.handleMenu(false);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(16777215, 12303291);
        }
        ListScreen.drawCaption(27 + Game.cursor);
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Same layout as the language list, but the caption is fixed at text 274, so it is drawn only
     * together with the background, and handleMenu gets true instead of false.
     */
    public static final void drawSoundQuestion() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(16777215, 12303291);
            ListScreen.drawCaption(274);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * No beginFrame or endFrame here: the backdrop is drawn every call, centred on 120,160. The
     * prompt text blinks with Game.tick, shown for 9 of every 18 ticks, and any nonzero value in
     * keyState[4] moves on to state 4.
     */
    public static final void drawTitleOverlay() {
        Game.graphics.drawImage(Game.backdrop, 120, 160, 3);
        if (Game.demo) {
            Game.drawText(Game.texts[115], 10, 10, 20);
        }
        if (Game.tick % 18 < 9) {
            Game.drawText(Game.texts[256], 120, 234, 3);
        }
        if (Game.keyState[4] != 0) {
            changeState(4);
        }
    }

    /**
     * Main menu. On confirm (phase 0) with item 0 under the cursor and url1 set, or item 7 with
     * hasUrl2 and url2 set, the link is handed to platformRequest instead of the menu, any
     * Throwable is dropped, and state 62 follows whether or not the request worked; handleMenu is
     * skipped in that frame.
     */
    public static final void drawMainMenu() {
        Game.beginFrame();
        if (Game.url1 != null && Game.phase == 0 && Game.menuItems[Game.cursor] == 0) {
            try {
                Game.midlet.platformRequest(Game.url1);
            } catch (Throwable throwable) {
            }
            changeState(62);
        } else if (Game.hasUrl2 && Game.url2 != null && Game.phase == 0 && Game.menuItems[Game.cursor] == 7) {
            try {
                Game.midlet.platformRequest(Game.url2);
            } catch (Throwable throwable) {
            }
            changeState(62);
        } else {
            Game.handleMenu(true);
        }
        if ((Game.dirty & ~1) != 0) {
            // Gradient, header and trial ribbon are repainted together only on a full redraw; the
            // list below is drawn every frame.
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(221, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Boot loader spread over frames: each call performs the one init step picked by
     * Game.loadStep, then advances loadStep and redraws the progress bar, so every step gets its
     * own frame. Step 22 has no case and only advances the bar; step 24 leaves with
     * changeState(-1).
     */
    public static final void drawLoadingStep() {
        ListScreen.drawGradientBackground(0, 6715272);
        switch (Game.loadStep) {
            case 0:
                Game.initCore();
                break;
            case 1:
                Game.initScreens();
                Game.initMenus();
                break;
            case 2:
                Match.initPitch();
                break;
            case 3:
                Match.initSquads();
                break;
            case 4:
                Match.setPaused(false);
                Match.initMotion();
                break;
            case 5:
                Match.initCamera();
                break;
            case 6:
                Match.initTimers();
                break;
            case 7:
                Match.initControls();
                break;
            case 8:
                Match.initReferee();
                break;
            case 9:
                Match.initAudio();
                break;
            case 10:
                Tables.init();
                break;
            case 11:
                // Resource /v is opened here and stays open through steps 12 and 13, where
                // closeResource runs after initLeague, so these three steps must keep this order.
                Game.loadResource("/v");
                Match.initVoices();
                break;
            case 12:
                Game.initTeams();
                break;
            case 13:
                Game.initLeague();
                Game.closeResource();
                break;
            case 14:
                Game.initCup();
                break;
            case 15:
                Game.initRecords();
                break;
            case 16:
                new Preloader();
                break;
            case 17:
                Match.initTactics();
                break;
            case 18:
                Match.initShots();
                break;
            case 19:
                Match.initReplay();
                break;
            case 20:
                Match.initEffects();
                break;
            case 21:
                Match.loadStage(0);
                break;
            case 23:
                Match.initHud();
                break;
            case 24:
                changeState(-1);
                break;
            default:
                break;
        }

        // Keys are cleared after every step, before the counter advances and the bar is drawn.
        Game.clearKeys();
        Game.loadStep++;
        Game.drawText(Game.texts[219], 120, 154, 33);
        // Bar width grows 7 pixels per step: after step 24 loadStep is 25, giving 175 pixels,
        // which fits inside the 177-wide frame at x 31 because the fill starts one pixel in, at x
        // 32.
        ListScreen.drawPanelFrame(31, 166, 177, Game.loadingBarHeight);
        int len = Game.barColors.length;
        int y = 167;
        int w = Game.loadStep * 7;
        // One horizontal line per entry of barColors, stacked downwards from y 167, so the bar's
        // thickness equals barColors.length.
        for (int i = 0; i < len; i++) {
            Game.graphics.setColor(Game.barColors[i]);
            Game.graphics.fillRect(32, y++, w, 1);
        }
        if (null != Game.pendingText) {
            Game.drawTextAt(Game.pendingText, '|', 120, Game.textY, 17, -1);
        }
        try {
            // The garbage collection and 20 ms sleep run after every step; an interrupted sleep is
            // ignored.
            System.gc();
            Thread.sleep(20L);
        } catch (Exception exception) {
        }
    }

    /**
     * Game setup list. Confirming leaves for state 26 in modes above 5 and state 37 otherwise. In
     * modes up to 5 a 48-pixel panel sits below the list and shows one 42-pixel frame of optionArt
     * chosen by settings[5].
     */
    public static final void drawGameSetup() {
        Game.beginFrame();
        if (Game.phase == 0) {
            if (Game.gameMode > 5) {
                changeState(26);
            } else {
                changeState(37);
            }
        } else {
            Game.handleMenu(false);
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(128, Game.headerY);
            ListScreen.drawTrialRibbon();
            if (Game.gameMode <= 5) {
                // The panel starts 6 pixels under the last row: with menuTop 90 and cursorLimit 4
                // rows of 15 pixels, y is 90 + 60 + 6 = 156.
                int y = Game.menuTop + Game.cursorLimit * 15 + 6;
                Game.graphics.setColor(13421772);
                Game.graphics.fillRect(0, y, 240, 48);
                ListScreen.drawHeaderBand(y, y + 48, (byte) 3);
                Game.graphics.setClip(84, y + 3, 71, 42);
                // The clip exposes one 71 x 42 frame; settings[5] of 2 shifts the strip up 84
                // pixels to reveal the third frame. The full-screen clip is restored right after
                // so later drawing is not cut off.
                Game.graphics.drawImage(Game.optionArt, 84, y + 3 - Game.settings[5] * 42, 20);
                Game.graphics.setClip(0, 0, 240, 320);
            }
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    public static final void drawExtrasMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(61, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * List with a message box under the header. The box is redrawn whenever dirty is nonzero, not
     * only on a full redraw, since the chosen text depends on the item under the cursor.
     */
    public static final void drawMessageBox() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
        }
        if (Game.dirty != 0) {
            String message;
            // Item 26 shows the text held in Game.pendingText; otherwise the text depends on
            // whether this is mode 3.
            if (Game.menuItems[Game.cursor] == 26) {
                message = Game.pendingText;
            } else if (Game.gameMode == 3) {
                message = Game.texts[36];
            } else {
                message = Game.texts[232];
            }
            // 10 pixels pad the text block; the two lines are drawn just above and just below it.
            Game.textHeight = Game.textBlockHeight(message) + 10;
            Game.graphics.setColor(7829367);
            // Example: a text block 24 pixels high gives textHeight 34, a box from y 170 to 204
            // with the text starting at 175, and dividers at 167 and 204.
            Game.graphics.fillRect(0, 170, 240, Game.textHeight);
            Game.drawTextAt(message, '|', 120, 175, 17, -1);
            ListScreen.drawDivider(167);
            ListScreen.drawDivider(170 + Game.textHeight);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Plain list screen whose header text id comes from Game.menuHeader, as set by whichever
     * routine prepared the menu.
     */
    public static final void drawMenuE() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Prompt list: promptImage is drawn only while the cursor sits on item 33, and the header is
     * text 264 in states 29 and 30 and text 266 in any other state that uses this routine.
     */
    public static final void drawPromptScreen() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            if (Game.menuItems[Game.cursor] == 33) {
                Game.graphics.drawImage(Game.promptImage, 120, 264, 33);
            }
            if (Game.currentState == 30 || Game.currentState == 29) {
                ListScreen.drawHeader(264, Game.headerY);
            } else {
                ListScreen.drawHeader(266, Game.headerY);
            }
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Countdown splash. Once splashLeft has run down to 0 the phase is forced to 0 without calling
     * beginFrame, which acts as a confirm. Phase 0 then leads to state 33 outside mode 7, and in
     * mode 7 to 34 during the group stage or 32 after it; phase 1 goes back.
     */
    public static final void drawSplashTimer() {
        if (Game.splashLeft <= 0) {
            Game.phase = 0;
        } else {
            Game.beginFrame();
        }

        if (Game.phase == 1) {
            changeState(-1);
        } else if (Game.phase == 0) {
            if (Game.gameMode != 7) {
                changeState(33);
            } else {
                if (Game.groupStage) {
                    changeState(34);
                } else {
                    changeState(32);
                }
            }
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
        }
        // Band and splash image are drawn each call so the big-font countdown over them updates;
        // the default font is set back right after, so later text does not use the big font.
        Game.drawBand(0, 160, 6);
        Game.graphics.drawImage(Game.splashImage, 120, 160, 3);
        Game.setFont(Game.bigFont, Game.bigFontTable);
        Game.drawCountdown(160, false);
        Game.setFont(Game.defaultFont, Game.defaultFontTable);
        Game.endFrame();
    }

    /**
     * Bracket view. Confirming goes to state 35 when there is no sorted list, the list index has
     * reached listCount or listDone is set, and to state 27 otherwise. The drawing sizes a box
     * from rangeCount and draws the two bracket halves from the ends of a central bar.
     */
    public static final void drawBracket() {
        Game.beginFrame();

        if (Game.phase == 1) {
            changeState(-1);
        } else if (Game.phase == 0) {
            if (Game.sortedList == null || Game.listIndex >= Game.listCount || Game.listDone) {
                changeState(35);
            } else {
                changeState(27);
            }
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(80, Game.raisedHeaderY);
            // Worked sizes for rangeCount 3: width 3 * 14 + 124 = 166, height 20 + 120 + 60 + 30 =
            // 230, boxX (240 - 166) >> 1 = 37 and barY 43 + 115 = 158. Each round adds half the
            // height of the one before.
            int boxWidth = Game.rangeCount * 14 + 124;
            int boxHeight = 20;
            for (int step = 0; step < Game.rangeCount; step++) {
                boxHeight += 120 >> step;
            }
            int boxX = (240 - boxWidth) >> 1;
            ListScreen.drawPanelFrame(boxX, 43, boxWidth, boxHeight);
            Game.graphics.setColor(2236962);
            Game.graphics.fillRect(boxX, 43, boxWidth, boxHeight);
            int barY = 43 + (boxHeight >> 1);
            Game.graphics.setColor(6710886);
            Game.graphics.fillRect(83, barY, 74, 1);
            // The halves start at the bar's two ends, x 83 and x 83 + 74 = 157, both at barY.
            Game.drawBracketHalf(83, barY, 0, 0, Game.rangeCount, false);
            Game.drawBracketHalf(157, barY, 0, 0, Game.rangeCount, true);
            // artY centres the 55-pixel frame in the box: for height 230 it is 43 + (175 >> 1) =
            // 130. tickPhase picks which 55-pixel frame of selectArt shows through the 48 x 55
            // clip.
            int artY = 43 + (boxHeight - 55 >> 1);
            Game.graphics.setClip(96, artY, 48, 55);
            Game.graphics.drawImage(Game.selectArt, 120, artY - Game.tickPhase() * 55, 17);
            Game.graphics.setClip(0, 0, 240, 320);
        }
        Game.endFrame();
    }

    /**
     * League table. Phase 1 goes back and forgets the away side. Phase 0 continues to state 27
     * while the top entry has points and listIndex is below listCount, and otherwise to state 35,
     * except that mode 8 stays put when listIndex is 15 and selectedCount is 0. Other frames
     * scroll a window of screenValue rows from rangeStart to rangeEnd.
     */
    public static final void drawLeagueTable() {
        int top;
        int arrowY;
        int barBottom;
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
            Game.awayTeam = -1;
            Game.awayBadge = null;
        } else if (Game.phase == 0) {
            // the upper bits of a list entry hold its points
            if (Game.sortedList != null && (Game.sortedList[0] & ~0x7fffff) >>> 23 != 0 && Game.listIndex < Game.listCount) {
                // Example for the test above: an entry of 0x01800005 gives 0x01800000 >>> 23 = 3
                // points; the unsigned shift keeps the result positive even with bit 31 set.
                changeState(27);
            } else if (Game.gameMode != 8 || Game.listIndex != 15 || Game.selectedCount != 0) {
                changeState(35);
            }
        } else if ((Game.keyState[4] & 0x201) != 0 && Game.rangeStart > 0) {
            // Scrolling keeps the window size: with screenValue 10 and rangeStart 3, key bits
            // 0x201 make rangeStart 2 and rangeEnd 12; bits 0x8002 move down only while rangeEnd
            // is below pageLimit.
            Game.rangeEnd = --Game.rangeStart + Game.screenValue;
        } else if ((Game.keyState[4] & 0x8002) != 0 && Game.rangeEnd < Game.pageLimit) {
            Game.rangeEnd = ++Game.rangeStart + Game.screenValue;
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(210, Game.headerY);
            // Mode 8 adds a title row, text 96 followed by 1 or 2 from screenFlag, and moves the
            // table top from 40 to 56, with the scroll arrows and bar adjusted to match.
            if (Game.gameMode == 8) {
                String label = Game.texts[96] + ' ';
                String title;
                if (Game.screenFlag) {
                    title = label + 1;
                } else {
                    title = label + 2;
                }
                ListScreen.drawRowBackground(1, 0, 40, 212, 0, false);
                Game.drawText(title, 120, 48, 3);
                top = 56;
                arrowY = 43;
                barBottom = 273;
            } else {
                top = 40;
                arrowY = 27;
                barBottom = 285;
            }
            Game.drawStandings(Game.screenValue, top);
            ListScreen.drawScrollArrows(Game.pageLimit, 233, arrowY, barBottom, 1);
        }

        Game.endFrame();
    }

    /**
     * Group tables, four rows per group: pages is the number of groups and rangeStart the first
     * row of the shown group, stepped by 4 with wraparound. Confirming at listIndex 3 without
     * listDone starts the knockout round; other indices go to 27 or 35.
     */
    public static final void drawGroupTables() {
        int pages = Game.pageLimit >> 2;
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
            Game.awayTeam = -1;
            Game.awayBadge = null;
        } else if (Game.phase == 0) {
            if (Game.listIndex != 3) {
                if (Game.sortedList != null && Game.listIndex < Game.listCount && !Game.listDone) {
                    changeState(27);
                } else {
                    changeState(35);
                }
            } else {
                // Sets Game.nextState directly instead of calling changeState, so the current
                // state is not recorded; only 4 is pushed. The frame ends without drawing.
                if (!Game.listDone) {
                    Game.seedBracket();
                    Game.setKnockout(true);
                    // Clearing the history first means the knockout screen's way back holds only
                    // state 4, not the group screens.
                    Game.history = 0L;
                    pushState(4);
                    Game.nextState = 32;
                    return;
                }
                changeState(35);
            }
        } else if ((Game.keyState[4] & 0x804) != 0) {
            // Wraparound example with pageLimit 32: pages is 8 and the last group starts at 28;
            // going back from 0 gives -4 and jumps to 28, going forward from 28 gives 32 and jumps
            // to 0.
            if ((Game.rangeStart -= 4) < 0) {
                Game.rangeStart = 4 * (pages - 1);
            }
        } else if ((Game.keyState[4] & 0x2008) != 0 && (Game.rangeStart += 4) > 4 * (pages - 1)) {
            Game.rangeStart = 0;
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(80, Game.headerY);
            ListScreen.drawRowBackground(1, 0, 75, 212, 0, false);
            // 65 plus the group number gives the group letter: rangeStart 0 shows 'A', rangeStart
            // 28 shows 'H'.
            char letter = (char) (65 + (Game.rangeStart >> 2));
            Game.drawText(Game.texts[137] + ' ' + letter, 120, 83, 3);
            ListScreen.drawSelectionMarker(0, 59, 170, 79);
            Game.drawStandings(4, 91);
        }
        Game.endFrame();
    }

    /**
     * Plain list screen with the header from Game.menuHeader, closing a tournament.
     */
    public static final void drawTournamentOver() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Top scorers. Each sortedList entry packs goals in bits 23 and up, a team offset in bits 4 to
     * 19 and a player number in bits 0 to 3; sortedList must not be null when this screen redraws.
     * Phase 1 goes back.
     */
    public static final void drawTopScorers() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(263, Game.headerY);
            int y = 90;
            ListScreen.drawDivider(87);
            int rows;
            // At most five rows are shown. The loop below also stops at the first entry with zero
            // goals.
            if (Game.sortedList.length > 5) {
                rows = 5;
            } else {
                rows = Game.sortedList.length;
            }

            int entry;
            // the upper bits of an entry hold its goals, the lower ones the team and player
            for (int i = 0; i < rows && ((entry = Game.sortedList[i]) & ~0x7fffff) >>> 23 != 0; i++) {
                // team is a byte offset into teamInfo: the badge index sits at teamInfo[team], and
                // two-byte name positions follow from team + 116, one pair per player; for player
                // 3 the pair is read at team + 116 + 6.
                int team = (entry & 0xffff0) >> 4;
                int offset = team + 116 + ((entry & 0xf) << 1);
                // The pair is read big-endian as an unsigned value, and 5 is added to reach the
                // name's length prefix in textData.
                int textPos = ((Game.teamInfo[offset] & 0xff) << 8 | Game.teamInfo[offset + 1] & 0xff) + 5;
                try {
                    // length covers the 2-byte prefix plus the string, which is what readUTF
                    // consumes: it reads the unsigned 16-bit length itself and then that many
                    // modified UTF-8 bytes.
                    int length = ((Game.textData[textPos] & 0xff) << 8 | Game.textData[textPos + 1] & 0xff) + 2;
                    // Any failure in the lookup or decoding is caught, so that entry is skipped
                    // without moving y and the next entry takes its place.
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(Game.textData, textPos, length)));
                    y = ListScreen.drawLabeledRow(y, i + 1, Game.teamInfo[team] & 0xff, name, Integer.toString((entry & ~0x7fffff) >>> 23), 13421772,
                            7829367);
                } catch (Throwable throwable) {
                }
            }
            ListScreen.drawDivider(y - 1);
        }
        Game.endFrame();
    }

    /**
     * Fixture list. Confirming with an empty history jumps into the tournament flow (33, 34 or 32
     * as in the splash timer) and rebuilds the history; otherwise it loads the first pairing's
     * badges and away kit and moves to state 39. Other frames scroll a 10-row window.
     */
    public static final void drawFixtures() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else {
            if (Game.phase == 0) {
                if (Game.history == 0L) {
                    if (Game.gameMode != 7) {
                        changeState(33);
                    } else if (Game.groupStage) {
                        changeState(34);
                    } else {
                        changeState(32);
                    }
                    // changeState has just pushed this screen; clearing the history and pushing 4
                    // replaces that entry, so going back leaves for state 4 instead of returning
                    // here.
                    Game.history = 0L;
                    pushState(4);
                    return;
                }
                // fixtures holds a (home, away) pair per row, so entries 0 and 1 are the first
                // pairing.
                Game.homeTeam = Game.fixtures[0];
                Game.awayTeam = Game.fixtures[1];
                if (Game.homeBadge == null) {
                    Game.homeBadge = Game.loadImage(Game.badgeStrip, Game.sideTeams[0][1], 21, 14, 12);
                }
                // Resource /o is open while the team table and the away kit are read and is closed
                // right after loadKit. cells holds three values per team: the first is passed to
                // loadKit, the second is the badge index used below.
                Game.loadResource("/o");
                Game.readTeamTable(0, 23010);
                Game.releaseData();
                Game.loadKit(1, Game.cells[Game.awayTeam * 3]);
                Game.closeResource();
                Game.awayBadge = Game.loadImage(Game.badgeStrip, Game.sideTeams[1][1], 21, 14, 12);
                changeState(39);
                return;
            }
            if ((Game.keyState[4] & 0x201) != 0 && Game.rangeStart > 0) {
                Game.rangeEnd = --Game.rangeStart + 10;
            } else if ((Game.keyState[4] & 0x8002) != 0 && Game.rangeEnd < Game.selectedCount) {
                Game.rangeEnd = ++Game.rangeStart + 10;
            }
        }
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(223, Game.headerY);
            ListScreen.drawScrollArrows(Game.selectedCount, 233, 39, 280, 1);
            int rows;
            if (Game.selectedCount > 10) {
                rows = 10;
            } else {
                rows = Game.selectedCount;
            }

            int y = 55;
            ListScreen.drawDivider(52);
            for (int row = 0; row < rows; row++) {
                int index = row + Game.rangeStart;
                byte home = Game.fixtures[index << 1];
                byte away = Game.fixtures[(index << 1) + 1];
                // Row colours: odd indices use one colour, index 0, the pairing loaded on confirm,
                // its own colour, and other even indices a third.
                if ((index & 1) != 0) {
                    Game.graphics.setColor(7829367);
                } else if (index == 0) {
                    Game.graphics.setColor(10083822);
                } else {
                    Game.graphics.setColor(13421772);
                }
                Game.graphics.fillRect(0, y, 240, 22);
                ListScreen.drawBadge(30, y + 4, Game.cells[home * 3 + 1], 0);
                Game.drawText(Game.labels[home], 55, y + 11, 6);
                ListScreen.drawBadge(189, y + 4, Game.cells[away * 3 + 1], 0);
                Game.drawText(Game.labels[away], 185, y + 11, 10);
                Game.drawText("-", 120, y + 11, 3);
                // Scores appear only while the history is empty or the list is finished, that is
                // listIndex equals listCount or listDone is set.
                if (Game.history == 0L || Game.listIndex == Game.listCount || Game.listDone) {
                    int homeScore;
                    int awayScore;
                    // values holds 2 entries per team in mode 7 outside the group stage, and 8
                    // otherwise. The last entry of each block is shown: team 3 reads index 7 or
                    // 31.
                    if (Game.gameMode == 7 && !Game.groupStage) {
                        homeScore = (home << 1) + 1;
                        awayScore = (away << 1) + 1;
                    } else {
                        homeScore = (home << 3) + 7;
                        awayScore = (away << 3) + 7;
                    }
                    Game.drawText(String.valueOf(Game.values[homeScore]), 113, y + 11, 10);
                    Game.drawText(String.valueOf(Game.values[awayScore]), 127, y + 11, 6);
                }
                y += 22;
            }
            ListScreen.drawDivider(y);
        }
        Game.endFrame();
    }

    /**
     * Confirming moves to state 5; other frames go to handleMenu(false), and the header is text
     * 128 as on the game setup screen.
     */
    public static final void drawKickOffSetup() {
        Game.beginFrame();
        if (Game.phase == 0) {
            // Mode 3 starts over from stage 0, position 1 and no points.
            if (Game.gameMode == 3) {
                Match.stage = 0;
                Match.position = 1;
                Match.totalPoints = 0;
            }
            changeState(5);
        } else {
            Game.handleMenu(false);
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(128, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Options list; a full redraw repaints either the gradient and header or, outside mode -1, the
     * match scene with the caption and ListScreen.drawBackground on top.
     */
    public static final void drawOptionsMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            // Mode -1 uses the plain background; any other mode draws over the match scene.
            if (Game.gameMode == -1) {
                ListScreen.drawGradientBackground(0, 6715272);
                ListScreen.drawHeader(241, Game.headerY);
                ListScreen.drawTrialRibbon();
            } else {
                Match.drawScene();
                ListScreen.drawCaption(241);
                ListScreen.drawBackground();
            }
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * List screen whose header id is taken from Game.screenValue instead of menuHeader.
     */
    public static final void drawMenuI() {
        Game.beginFrame();
        Game.handleMenu(true);

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.screenValue, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Mode chooser: key bits 0x280c move the cursor with wraparound and lay out that mode's
     * description with prepareText; frames without those keys scroll the prepared text instead.
     * Phase 1 goes back.
     */
    public static final void drawModeSelect() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else if ((Game.keyState[4] & 0x280c) != 0) {
            if ((Game.keyState[4] & 0x2008) != 0) {
                // Wraparound: with cursorLimit 4, cursor 3 going forward becomes 4 % 4 = 0 and
                // cursor 0 going back becomes 3.
                Game.cursor = (Game.cursor + 1) % Game.cursorLimit;
            } else {
                --Game.cursor;
                if (Game.cursor < 0) {
                    Game.cursor = (Game.cursorLimit - 1);
                }
            }
            Game.prepareText(0, Game.modeTexts[Game.cursor], 80, 68, 0, false);
        } else {
            Game.scrollText(0);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawRowBackground(1, 0, 30, 217, 0, false);
            Game.drawText(Game.texts[156 + Game.cursor], 120, 38, 3);
            ListScreen.drawSelectionMarker(Game.cursor, 39, 190, 34);
            ListScreen.drawHeaderBand(80, 148, (byte) 1);
        }
        // The 68-pixel text area is cleared every frame, outside the dirty check, and
        // drawPreparedText repaints the scrolling text on it each frame.
        Game.graphics.setColor(13421772);
        Game.graphics.fillRect(0, 80, 240, 68);
        Game.drawPreparedText();
        Game.endFrame();
    }

    /**
     * Help list screen under header 139 with the trial ribbon.
     */
    public static final void drawHelpMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(139, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Help and info pages: cursor handling as in the mode chooser picks a page, state 18 reads
     * helpPages and other states infoPages. A page with more than one line is drawn text by text
     * with optional icons; a one-line page uses the prepared, scrolling text.
     */
    public static final void drawHelpPages() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else if ((Game.keyState[4] & 0x280c) != 0) {
            if ((Game.keyState[4] & 0x2008) != 0) {
                Game.cursor = (Game.cursor + 1) % Game.cursorLimit;
            } else {
                --Game.cursor;
                if (Game.cursor < 0) {
                    Game.cursor = (Game.cursorLimit - 1);
                }
            }
            if (Game.currentState == 18) {
                // helpPages and infoPages hold (text id, line count) pairs indexed by cursor * 2.
                // The count goes into Game.screenValue.
                Game.screenValue = Game.helpPages[(Game.cursor << 1) + 1];
                Game.prepareText(0, Game.helpPages[Game.cursor << 1], 81, 200, Game.screenValue, true);
            } else {
                Game.screenValue = Game.infoPages[(Game.cursor << 1) + 1];
                Game.prepareText(0, Game.infoPages[Game.cursor << 1], 81, 200, Game.screenValue, true);
            }
        } else {
            Game.scrollText(0);
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawRowBackground(1, 0, 50, 217, 0, false);
            Game.drawText(Game.texts[Game.menuHeader + Game.cursor], 120, 58, 3);
            ListScreen.drawSelectionMarker(Game.cursor, 39, 190, 54);
        }
        Game.graphics.setColor(13421772);
        Game.graphics.fillRect(0, 81, 240, Game.textHeight);
        if (Game.screenValue > 1) {
            // textLayout as filled by prepareText: [0] the first text id, [1] x, [2] y, [3] the
            // value passed on to drawTextAt, and [5] and [6] the top and height of the clip for
            // the text area.
            int firstText = Game.textLayout[0];
            int y = Game.textLayout[2];
            for (int i = 0; i < Game.screenValue; i++) {
                int imageX = Game.textLayout[1];
                // some help lines start with an inline icon
                switch (firstText + i) {
                    case 186:
                    case 187:
                    case 188:
                        Game.graphics.setClip(0, Game.textLayout[5], 240, Game.textLayout[6]);
                        // setClip limits drawing to the text area and clipRect narrows it to the
                        // 10 x 6 icon cell. Example: the third line of the page (i = 2) draws the
                        // strip 12 pixels higher, showing its third icon.
                        Game.graphics.clipRect(imageX, y, 10, 6);
                        // helpIcons is a strip of 6-pixel icons, and the icon is chosen by the line's
                        // index within the page.
                        Game.graphics.drawImage(Match.helpIcons, imageX, y - i * 6, 20);
                        // Text on an icon line starts at x 25, to the right of the icon; the clip
                        // stays at the text area for the rest of the page.
                        imageX = 25;
                        break;
                    case 190:
                        Game.graphics.setClip(0, Game.textLayout[5], 240, Game.textLayout[6]);
                        Match.drawMarker(imageX + 2, y + 2);
                        imageX = 25;
                        break;
                    case 191:
                        Game.graphics.setClip(0, Game.textLayout[5], 240, Game.textLayout[6]);
                        Match.drawIcon(imageX + 2, y + 2, 0);
                        imageX = 25;
                        break;
                    default:
                        break;
                }
                Game.drawTextAt(Game.texts[firstText + i], '|', imageX, y, Game.textLayout[3], 0);
                // each text adds its block height and 8 pixels of spacing.
                y += 8 + Game.textBlockHeight(Game.texts[firstText + i]);
            }
        } else {
            Game.drawPreparedText();
        }
        ListScreen.drawHeaderBand(81, 81 + Game.textHeight, (byte) 1);
        Game.endFrame();
    }

    /**
     * About pages cycle through three subStates: 0 lists credits from rangeStart to rangeEnd, 1
     * pages through headings and lines three at a time, and any other value shows the single text
     * 87. Key bits 0x2008 step forward, moving 0 to 1 once rangeEnd reaches creditCount, 1 to 2
     * once rangeStart is 11 or more, and 2 back to 0; bits 0x804 walk the same cycle backwards.
     */
    public static final void drawAbout() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else if ((Game.keyState[4] & 0x804) != 0) {
            switch (Game.subState) {
                case 0:
                    if (Game.rangeStart == 0) {
                        Game.subState = 2;
                        break;
                    }
                    ListScreen.updateRangeStart(Game.rangeStart);
                    break;
                case 1:
                    if (Game.rangeStart == 0) {
                        Game.subState = 0;
                        ListScreen.updateRangeStart(Game.creditCount);
                        break;
                    }
                    // Pages in subState 1 step rangeStart by 3, so it takes 0, 3, 6, 9 and 12;
                    // entering that subState backwards sets it to 12, the last page.
                    Game.rangeStart -= 3;
                    break;
                default:
                    Game.subState = 1;
                    Game.rangeStart = 13;
                    Game.rangeStart = 12;
                    break;
            }
        } else if ((Game.keyState[4] & 0x2008) != 0) {
            switch (Game.subState) {
                case 0:
                    if (Game.rangeEnd >= Game.creditCount) {
                        Game.subState = 1;
                        Game.rangeStart = 0;
                        break;
                    }
                    ListScreen.updateRangeEnd(Game.rangeEnd);
                    break;
                case 1:
                    if (Game.rangeStart >= 11) {
                        Game.subState = 2;
                        break;
                    }
                    Game.rangeStart += 3;
                    break;
                default:
                    Game.subState = 0;
                    ListScreen.updateRangeEnd(0);
                    break;
            }
        } else if (Game.phase == 1) {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(0, Game.headerY);
            ListScreen.drawRowBackground(1, 0, 71, 212, 0, false);
            ListScreen.drawSelectionMarker(0, 44, 185, 75);
            Game.graphics.setColor(13421772);
            int y = 90;
            switch (Game.subState) {
                case 0:
                    Game.drawText(Game.texts[195], 120, 78, 3);
                    for (int optionIndex = Game.rangeStart; optionIndex < Game.rangeEnd; optionIndex++) {
                        String text = "";
                        // Row 0 shows the MIDlet-Name attribute; other rows read id pairs from
                        // creditIds, where id 320 adds the MIDlet-Version and, when MIDlet-Build
                        // is present, text 7 and the build.
                        if (optionIndex == 0) {
                            text = Game.midlet.getAppProperty("MIDlet-Name");
                        } else {
                            int textId;
                            if ((textId = Game.creditIds[optionIndex << 1]) == 320) {
                                text = text + Game.texts[textId] + ' ' + Game.midlet.getAppProperty("MIDlet-Version");
                                String build = Game.midlet.getAppProperty("MIDlet-Build");
                                if (build != null) {
                                    text = text + " - " + Game.texts[7] + ' ' + build;
                                }
                            } else {
                                text = Game.creditNames[textId];
                            }
                        }
                        // Each row is as tall as its text plus 10 pixels and is filled before its
                        // text is drawn, so rows stack without gaps from y 90.
                        Game.textHeight = Game.textBlockHeight(text) + 10;
                        Game.graphics.fillRect(0, y, 240, Game.textHeight);
                        Game.drawTextAt(text, '|', 12, y + (Game.textHeight >> 1), 6, -1);
                        y += Game.textHeight;
                    }
                    break;
                case 1: {
                    Game.drawText(Game.texts[77], 120, 78, 3);
                    int count = 3;
                    for (int ii = Game.rangeStart << 1; ii < 28; ii++) {
                        String extra;
                        if ((ii & 1) != 0) {
                            extra = Game.creditLines[ii >> 1];
                        } else {
                            if (count-- <= 0) {
                                break;
                            }
                            extra = Game.texts[326 + (ii >> 1)];
                        }
                        Game.textHeight = Game.textBlockHeight(extra) + 8;
                        if ((ii & 1) != 0) {
                            // Line rows get 8 extra pixels and are centred at x 120; headings are
                            // left-aligned at x 12 with no extra space.
                            Game.graphics.fillRect(0, y, 240, Game.textHeight + 8);
                            Game.drawTextAt(extra, '|', 120, y + (Game.textHeight >> 1), 3, -1);
                            y += Game.textHeight + 8;
                        } else {
                            Game.graphics.fillRect(0, y, 240, Game.textHeight);
                            Game.drawTextAt(extra, '|', 12, y + (Game.textHeight >> 1), 6, -1);
                            y += Game.textHeight;
                        }
                    }
                    break;
                }
                default:
                    Game.drawText(Game.texts[77], 120, 78, 3);
                    // The single page gets 32 pixels of padding around its centred text, and y is
                    // set to its bottom so the band below wraps it.
                    Game.textHeight = Game.textBlockHeight(Game.texts[87]) + 32;
                    Game.graphics.fillRect(0, 90, 240, Game.textHeight);
                    Game.drawTextAt(Game.texts[87], '|', 120, 90 + (Game.textHeight >> 1), 3, -1);
                    y = 90 + Game.textHeight;
                    break;
            }
            ListScreen.drawHeaderBand(90, y, (byte) 1);
        }
        Game.endFrame();
    }

    /**
     * Notice page: phase -1 keeps scrolling the prepared text, phase 0 with url1 set opens the
     * link and goes to state 62, and any other phase goes back. State 22 shows header 132, other
     * states 130.
     */
    public static final void drawNotice() {
        Game.beginFrame();
        if (Game.phase == -1) {
            Game.scrollText(0);
        } else if (Game.url1 != null && Game.phase == 0) {
            try {
                Game.midlet.platformRequest(Game.url1);
            } catch (Throwable throwable) {
            }
            changeState(62);
        } else {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            if (Game.currentState == 22) {
                ListScreen.drawHeader(132, Game.headerY);
            } else {
                ListScreen.drawHeader(130, Game.headerY);
            }
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 90, 240, Game.textHeight);
            Game.drawPreparedText();
            ListScreen.drawHeaderBand(90, 90 + Game.textHeight, (byte) 1);
        }
        Game.endFrame();
    }

    /**
     * Question above a pending text. Reached from state 59, the state playMatch enters on a pause
     * request, it draws over the match scene with the text bar placed just above the list;
     * otherwise it uses the gradient with the bar at y 93.
     */
    public static final void drawQuitQuestion() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            if (Game.previousState != 59) {
                ListScreen.drawGradientBackground(0, 6715272);
                ListScreen.drawHeader(Game.menuHeader, Game.headerY);
                ListScreen.drawTextBar(Game.pendingText, 93);
            } else {
                Match.drawScene();
                ListScreen.drawCaption(Game.menuHeader);
                ListScreen.drawTextBar(Game.pendingText, Game.menuTop - Game.textHeight - 8);
                ListScreen.drawBackground();
            }
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Prepares the category grid: modes above 5 show five categories with mask 62 (slots 1 to 5)
     * and other modes six with mask 63 (slots 0 to 5), since bit n of gridMask shows slot n. With
     * no history it resets both selections and queues the way back; with savedTeam set it puts the
     * cursor on that team's slot.
     */
    public static final void enterCategoryGrid() {
        if (Game.gameMode > 5) {
            Game.gridColumns = 3;
            Game.gridCount = 5;
            Game.gridMask = 62;
            Game.gridLeft = 52;
        } else {
            Game.gridColumns = 3;
            Game.gridCount = 6;
            Game.gridMask = 63;
            Game.gridLeft = 52;
        }
        // gridRows rounds up: 5 categories in 3 columns give 1 + 1 = 2 rows, 6 give exactly 2.
        Game.gridRows = Game.gridCount / Game.gridColumns;
        if (Game.gridCount % Game.gridColumns != 0) {
            ++Game.gridRows;
        }

        Game.slideStep = 1;
        Game.slideTarget = 235;
        Game.screenValue = 0;
        Game.cursor = 0;
        // With an empty history, both selections are cleared and the way back is queued: 4 first,
        // then 24 or 65 on top for modes 1 and 3 to 5.
        if (Game.history == 0L) {
            Game.sideTeams[0] = null;
            Game.sideTeams[1] = null;
            Game.pendingTeam = -1;
            Game.savedTeam = -1;
            Game.homeTeam = -1;
            Game.awayTeam = -1;
            Game.clearKeys();
            pushState(4);
            if (Game.gameMode == 1) {
                pushState(24);
            } else if (Game.gameMode == 5 || Game.gameMode == 4 || Game.gameMode == 3) {
                pushState(65);
            }
        } else if (Game.savedTeam != -1) {
            // pendingTeam wins over savedTeam, and savedTeam is used only while side 0 is empty;
            // whichever is used is reset to -1, so it is consumed once.
            int team;
            if (Game.pendingTeam != -1) {
                team = Game.pendingTeam;
                Game.pendingTeam = -1;
            } else if (Game.sideTeams[0] == null) {
                team = Game.savedTeam;
                Game.savedTeam = -1;
            } else {
                team = -1;
            }
            if (!Game.demo && team > -1) {
                // Counts the shown slots before the team's slot into cursor. The loop ends only on
                // a match, so team must appear at an even index of selectionTable. screenValue is taken
                // from the cursor again when the grid is drawn.
                for (int slot = 0; team != Game.selectionTable[slot << 1]; ++slot) {
                    // Example with mask 62 and the team found at slot 3: slot 0 is skipped, slots
                    // 1 and 2 count, so cursor ends at 2, the third shown cell, which is slot 3.
                    if ((Game.gridMask & 1 << slot) != 0) {
                        Game.screenValue = slot;
                        ++Game.cursor;
                    }
                }
            }
        }
        // The header is chosen after savedTeam may have been consumed above.
        if (Game.savedTeam != -1) {
            Game.menuHeader = 267;
        } else if (Game.gameMode == 6) {
            Game.menuHeader = 266;
        } else {
            Game.menuHeader = 268;
        }
    }

    /**
     * Category grid: confirming goes to state 38 and phase 1 back; in demo the cursor does not
     * move. Cells are placed three per row, 50 pixels apart with 54 pixels between rows, and a
     * last row with fewer cells is shifted 25 pixels right.
     */
    public static final void drawCategoryGrid() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else if (Game.phase == 0) {
            changeState(38);
        } else if (!Game.demo) {
            ListScreen.moveCursor(Game.gridCount, Game.gridColumns, Game.gridRows, true);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
            if (Game.sideTeams[0] != null) {
                ListScreen.drawTitleBar(50, 18, 35);
                ListScreen.drawTeamBox(0, 52, 4, false, false);
            }
            int height = Game.gridRows * 54;
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 110, 240, height);
            ListScreen.drawHeaderBand(110, height + 110, (byte) 3);
            int x = Game.gridLeft;
            int y = 117;
            int slot = 0;
            int shown = 0;
            // slot walks every bit of gridMask while shown counts only visible cells, so cursor
            // indexes shown cells and screenValue records the slot under it for the caption.
            while (shown < Game.gridCount) {
                if ((Game.gridMask & 1 << slot) != 0) {
                    if (Game.cursor == shown) {
                        Game.screenValue = slot;
                        Game.graphics.setColor(15658734);
                        Game.graphics.drawRect(x - 3, y - 3, 41, 45);
                        Game.graphics.setColor(13369361);
                        Game.graphics.drawRect(x - 2, y - 2, 39, 43);
                    }
                    Game.graphics.setColor(6715238);
                    Game.graphics.drawRect(x - 1, y - 1, 37, 41);
                    Game.graphics.setClip(x, y, 36, 40);
                    // Category art is a vertical strip of 40-pixel frames, one per slot.
                    Game.graphics.drawImage(Game.categoryArt, x, y - slot * 40, 20);
                    if (Game.demo && slot != 0) {
                        int lockY = y;
                        // In demo every slot but 0 is covered with lockArt copies every 12 pixels,
                        // at y, y + 12, y + 24 and y + 36, the last one cut by the 40-pixel clip.
                        do {
                            Game.graphics.drawImage(Game.lockArt, x, lockY, 20);
                            lockY += 12;
                        } while (lockY < y + 40);
                    }
                    Game.graphics.setClip(0, 0, 240, 320);
                    // Layout example with five cells: the first row sits at x 52, 102 and 152;
                    // after three cells two remain, fewer than three columns, so the second row
                    // starts at 77 and holds 77 and 127.
                    if ((++shown % Game.gridColumns) == 0) {
                        x = Game.gridLeft;
                        if (Game.gridCount - shown < Game.gridColumns) {
                            x += 25;
                        }
                        y += 54;
                    } else {
                        x += 50;
                    }
                }
                ++slot;
            }
            ListScreen.drawRowBackground(1, 0, 91, 212, 0, false);
            ListScreen.drawSelectionMarker(Game.cursor, 44, 185, 95);
            // selectionTable holds a (team, text id) pair per slot, so the caption reads the odd
            // entry of the slot found in the loop.
            int textId = Game.selectionTable[(Game.screenValue << 1) + 1];
            Game.drawText(Game.texts[textId], 120, 99, 3);
        }
        Game.endFrame();
    }

    /**
     * Team grid for either side. With side 0 empty a confirm takes the cursor as home team and
     * routes by mode; otherwise it becomes the away team and the flow goes to state 39; teamTable
     * is dropped after either choice. Badges are laid out eight per row, 29 pixels apart with 22
     * pixels between rows, with at most four rows shown.
     */
    public static final void drawTeamGrid() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else {
            if (Game.phase == 0) {
                if (Game.sideTeams[0] == null) {
                    Game.homeTeam = Game.cursor;
                    Game.homeBadge = Game.loadBadge(0, Game.homeTeam);
                    // Mode 2 uses the same team on both sides before state 10; modes above 5 go to
                    // 31, and modes other than 3 and 4 to 37.
                    if (Game.gameMode > 5) {
                        changeState(31);
                    } else if (Game.gameMode == 2) {
                        Game.awayTeam = Game.homeTeam;
                        Game.awayBadge = Game.loadBadge(1, Game.awayTeam);
                        changeState(10);
                    } else if (Game.gameMode != 3 && Game.gameMode != 4) {
                        changeState(37);
                    } else {
                        // Modes 3 and 4 fix side 1 to team 0 and queue state 38 before moving
                        // on.
                        Game.checkSavedRun(7);
                        Game.awayTeam = 0;
                        Game.awayBadge = Game.loadBadge(1, Game.awayTeam);
                        pushState(38);
                        if (Game.gameMode == 3) {
                            changeState(66);
                        } else {
                            changeState(40);
                        }
                    }
                } else {
                    Game.awayTeam = Game.cursor;
                    Game.awayBadge = Game.loadBadge(1, Game.awayTeam);
                    changeState(39);
                }
                Game.teamTable = null;
                return;
            }
            // Demo limits movement to the first 8 teams, or 2 in liteMode, on a single row;
            // otherwise all teamCount teams are reachable.
            if (!Game.demo) {
                ListScreen.moveCursor(Game.teamCount, 8, Game.gridRows, false);
            } else if (!Game.liteMode) {
                ListScreen.moveCursor(8, 8, 1, false);
            } else {
                ListScreen.moveCursor(2, 8, 1, false);
            }
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
            ListScreen.drawTitleBar(50, 18, 35);
            ListScreen.drawPanelFrame(77, 83, 85, 65);
            ListScreen.drawRadarAxisLabels();
            if (Game.sideTeams[0] == null) {
                ListScreen.drawTeamBox(0, 52, 4, true, true);
            } else {
                ListScreen.drawTeamBox(0, 52, 4, false, true);
                ListScreen.drawTeamBox(1, 52, 8, true, true);
            }
            ListScreen.drawRowBackground(1, 0, 163, 212, 0, false);
            Game.drawText(Game.labels[Game.cursor << 1], 120, 171, 3);
            ListScreen.drawSelectionMarker(Game.cursor, 39, 190, 167);
            // Visible height is 22 pixels per row for up to four rows; five or more rows cap it at
            // 88 and the rest scroll.
            int height = Game.gridRows > 4 ? 88 : 22 * Game.gridRows;
            ListScreen.drawHeaderBand(182, height + 182, (byte) 0);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 182, 240, height);
            for (int row = 0; row + Game.rangeStart < Game.teamCount && row + Game.rangeStart < Game.rangeEnd; ++row) {
                int team = row + Game.rangeStart;
                // Position example: row 10 lands in column 2 of the second line, x 8 + 58 = 66 and
                // y 186 + 22 = 208.
                int x = 8 + 29 * (row % 8);
                int y = 186 + 22 * (row / 8);
                // The triple frame marks the home team only while savedTeam equals pendingTeam.
                if (Game.homeTeam == team && Game.savedTeam == Game.pendingTeam) {
                    Game.graphics.setColor(15658734);
                    Game.graphics.drawRect(x - 3, y - 3, 26, 19);
                    Game.graphics.setColor(13369361);
                    Game.graphics.drawRect(x - 2, y - 2, 24, 17);
                    Game.graphics.setColor(6684672);
                    Game.graphics.drawRect(x - 1, y - 1, 22, 15);
                }
                if (Game.cursor == team) {
                    Game.graphics.setColor(6710835);
                    Game.graphics.drawRect(x - 2, y - 2, 24, 17);
                }
                // teamTable holds five values per team, the second of which is the badge index.
                ListScreen.drawBadge(x, y, Game.teamTable[team * 5 + 1], 0);
                // In demo, rows from 8 on (from 2 on in liteMode) get a lock image, matching the
                // cursor limits set above.
                if (Game.demo && (!Game.liteMode && row >= 8 || Game.liteMode && row >= 2)) {
                    Game.graphics.setClip(x + 1, y + 1, 19, 12);
                    Game.graphics.drawImage(Game.lockArt, x + 1, y + 1, 20);
                    Game.graphics.setClip(0, 0, 240, 320);
                }
            }
            ListScreen.drawScrollArrows(Game.teamCount, 226, 166, height + 182 + 5, 4);
        }
        Game.endFrame();
    }

    /**
     * Kit chooser. Phase 1 releases the kit images and squad, and in modes above 5 also the away
     * side, before going back; phase 0 goes to state 10 in mode 5 and 40 otherwise. Key bits
     * 0x280c change kitIndex, whose bits give both kit choices.
     */
    public static final void drawKits() {
        Game.beginFrame();
        if (Game.phase == 1) {
            Game.homeKits = null;
            Game.awayKits = null;
            Game.squad = null;
            Game.clearKeys();
            if (Game.gameMode > 5) {
                Game.sideTeams[1] = null;
                Game.awayBadge = null;
                Game.awayTeam = -1;
            }
            changeState(-1);
            return;
        }
        if (Game.phase == 0) {
            if (Game.gameMode == 5) {
                changeState(10);
            } else {
                changeState(40);
            }
        } else if ((Game.keyState[4] & 0x280c) != 0) {
            if ((Game.keyState[4] & 0x2008) != 0) {
                --Game.kitIndex;
            } else if ((Game.keyState[4] & 0x804) != 0) {
                ++Game.kitIndex;
            }

            // kitIndex steps through four pairs: 0 gives home 0 and away 0, 1 gives 0 and 1, 2
            // gives 1 and 1, 3 gives 1 and 0, then it repeats. The arithmetic shift keeps this
            // working below zero: -1 gives 1 and 0, the same as 3.
            Game.homeKit = Game.kitIndex >> 1 & 1;
            Game.awayKit = Game.kitIndex + 1 >> 1 & 1;
        }
        // Every second tick the animation frame advances through 0 to 5, with 5 becoming 6 % 6 =
        // 0; the kits below are cut from 33-pixel-high frames at that index.
        if (Game.tick % 2 == 0) {
            Game.screenValue = ++Game.screenValue % 6;
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(269, Game.headerY);
            ListScreen.drawTitleBar(50, 18, 35);
            ListScreen.drawPanelFrame(77, 83, 85, 65);
            ListScreen.drawRadarAxisLabels();
            ListScreen.drawTeamBox(0, 52, 4, false, true);
            ListScreen.drawTeamBox(1, 52, 8, false, true);
            ListScreen.drawRowBackground(1, 0, 163, 212, 0, false);
            Game.drawText(Game.texts[319], 120, 171, 3);
            ListScreen.drawSelectionMarker(Game.cursor, 45, 184, 167);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 182, 240, 60);
            ListScreen.drawHeaderBand(182, 242, (byte) 3);
        }

        // Kit labels and images are drawn every frame, outside the dirty check, so the animation
        // and the choices update without a full redraw.
        Game.drawText(Game.texts[288 + Game.homeKit], 50, 192, 24);
        Game.drawText(Game.texts[288 + Game.awayKit], 190, 192, 20);
        // Index 2 plus the kit picks a second image per kit from each array; the away one is drawn
        // through drawRegion as a 19 x 28 region with transform 2.
        Game.graphics.drawImage(Game.homeKits[2 + Game.homeKit], 40, 207, 17);
        Game.graphics.drawRegion(Game.awayKits[2 + Game.awayKit], 0, 0, 19, 28, 2, 200, 207, 17);
        Game.graphics.setColor(11184759);
        Game.graphics.fillRect(70, 188, 32, 40);
        Game.graphics.fillRect(138, 188, 32, 40);
        Game.graphics.setColor(8947797);
        Game.graphics.drawRect(70, 188, 32, 40);
        Game.graphics.drawRect(138, 188, 32, 40);
        Game.graphics.setClip(77, 191, 17, 33);
        Game.graphics.drawImage(Game.homeKits[Game.homeKit], 77, 191 - Game.screenValue * 33, 20);
        Game.graphics.setClip(146, 191, 17, 33);
        Game.graphics.drawImage(Game.awayKits[Game.awayKit], 146, 191 - Game.screenValue * 33, 20);
        Game.graphics.setClip(0, 0, 240, 320);
        Game.endFrame();
    }

    /**
     * Prepares the pre-match menu. With an empty history it rebuilds the way back so repeated back
     * steps unwind 39, 38, 37, 38, 37, then 24 and finally 4; mode 4 gets only 38, 37, 65 and 4.
     * Modes above 5 need at least 7 active players among the first 11 slots for item 18 to be
     * offered; otherwise item 65 replaces it.
     */
    public static final void enterPreMatch() {
        boolean avail;
        if (Game.history == 0L) {
            pushState(4);
            if (Game.gameMode == 4) {
                pushState(65);
            } else {
                pushState(24);
            }
            pushState(37);
            pushState(38);
            if (Game.gameMode != 4) {
                pushState(37);
                pushState(38);
                pushState(39);
            }
        }
        if (Game.squad == null) {
            Game.buildSquad();
        }

        if (!Game.demo && Game.lineupMode == 0 && Game.gameMode != 4) {
            ListScreen.setItemTarget(18, 53);
        } else {
            ListScreen.setItemTarget(18, 5);
        }
        Game.menuItems = Game.menus[8];
        if (Game.gameMode > 5) {
            int active = 0;
            int slot = 11;
            // slot-- tests 11 and then uses 10, so slots 10 down to 0 are counted.
            while (slot-- > 0) {
                if (!Game.squad[slot].inactive) {
                    ++active;
                }
            }
            avail = active >= 7;
        } else {
            avail = true;
        }
        if (avail) {
            Game.menuItems[0] = 18;
        } else {
            Game.menuItems[0] = 65;
        }

        ListScreen.resetList(90);
        Game.slideStep = 1;
    }

    /**
     * In mode 4, key bits 0x40 drop the squad, teams and badges and go back without calling
     * handleMenu; any other frame is a normal list menu under header 225.
     */
    public static final void drawPreMatchMenu() {
        Game.beginFrame();
        if (Game.gameMode == 4 && (Game.keyState[4] & 0x40) != 0) {
            Game.squad = null;
            Game.homeTeam = -1;
            Game.awayTeam = -1;
            Game.sideTeams[1] = null;
            Game.sideTeams[0] = null;
            Game.awayBadge = null;
            Game.homeBadge = null;
            changeState(-1);
            Game.clearKeys();
        } else {
            Game.handleMenu(true);
            if ((Game.dirty & ~1) != 0) {
                ListScreen.drawGradientBackground(0, 6715272);
                ListScreen.drawHeader(225, Game.headerY);
                ListScreen.drawTrialRibbon();
            }
            ListScreen.drawList(null);
            Game.endFrame();
        }
    }

    /**
     * Squad editor: key bits 0x40 go back, bits 0x1010 mark a slot or act on the marked one, and
     * other frames move the cursor. Two slots on the same side simply swap; across pitch and
     * bench, during a match (slotList set) the pair is linked or unlinked instead, with at most 3
     * links.
     */
    public static final void drawSquad() {
        Game.beginFrame();
        if ((Game.keyState[4] & 0x40) != 0) {
            changeState(-1);
        } else if ((Game.keyState[4] & 0x1010) != 0) {
            if (Game.markedSlot == -1) {
                Game.markedSlot = Game.cursor;
                Game.markColor = 8960972;
            } else {
                if (Game.markedSlot != Game.cursor) {
                    // slots below 11 are on the pitch, the rest on the bench
                    if (Game.markedSlot < 11 ^ Game.cursor >= 11) {
                        // The XOR above is true when both slots are on the same side: slots 3 and
                        // 7 give true ^ false, slots 12 and 14 give false ^ true.
                        Game.swapPlayers(Game.markedSlot, Game.cursor);
                    } else {
                        int fieldSlot;
                        int benchSlot;
                        if (Game.markedSlot < 11) {
                            fieldSlot = Game.markedSlot;
                            benchSlot = Game.cursor;
                        } else {
                            fieldSlot = Game.cursor;
                            benchSlot = Game.markedSlot;
                        }
                        Player fieldPlayer = Game.squad[fieldSlot];
                        Player benchPlayer = Game.squad[benchSlot];
                        // A bench player with linkRole 2, or either player inactive, blocks the
                        // action; these returns skip the reset below, so markedSlot stays set.
                        if (benchPlayer.linkRole == 2) {
                            return;
                        } else if (fieldPlayer.inactive || benchPlayer.inactive) {
                            return;
                        } else if (Match.slotList == null) {
                            Game.swapPlayers(Game.markedSlot, Game.cursor);
                        } else if (fieldPlayer.partner != null) {
                            if (benchPlayer.partner != fieldPlayer) {
                                return;
                            }
                            fieldPlayer.linkRole = 0;
                            fieldPlayer.partner = null;
                            benchPlayer.linkRole = 0;
                            benchPlayer.partner = null;
                            --Game.linkCount;
                        } else if (benchPlayer.partner != null || Game.linkCount >= 3) {
                            return;
                        } else {
                            fieldPlayer.linkRole = 2;
                            fieldPlayer.partner = benchPlayer;
                            benchPlayer.linkRole = 1;
                            benchPlayer.partner = fieldPlayer;
                            ++Game.linkCount;
                        }
                    }
                }
                Game.markedSlot = -1;
                Game.markColor = 14483473;
            }
        } else {
            ListScreen.moveSquadCursor();
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(47, Game.raisedHeaderY);
        }
        ListScreen.drawSquadScreen(true);
        // The highlight mask has the cursor bit and the mark bit; with markedSlot -1 Java masks
        // the shift count to 31, so the extra bit is bit 31.
        ListScreen.drawFormation(Game.formation, 53, 58, 1 << Game.cursor | 1 << Game.markedSlot, false);
        Game.endFrame();
    }

    /**
     * Builds the formation list from the packed value sideTeams[0][2]: bit 12 selects row 0, bits
     * 8 to 11 and bits 6 and 7 describe that row, bits 2 to 5 give the variant for rows 1 to 10
     * and bits 0 and 1 its selected option. menuItems gets 11 rows of 5 shorts: text id or -1,
     * variant, option count, selected option and indent.
     */
    public static final void initFormationMenu() {
        int packed = Game.sideTeams[0][2];
        int variant;
        if ((packed & 0x1000) != 0) {
            variant = (packed >> 8) & 0xf;
            Game.cursor = 0;
        } else {
            variant = (packed >> 2) & 0xf;
            // Example: packed 0x24 has bit 12 clear, so variant is 36 >> 2 & 15 = 9 and the cursor
            // starts on row 10; its selected option is 36 & 3 = 0.
            Game.cursor = variant + 1;
        }
        Game.menuItems = new short[55];
        Game.menuItems[0] = 88;
        Game.menuItems[1] = (short) ((packed >> 8) & 0xf);
        Game.menuItems[2] = 1;
        Game.menuItems[3] = (short) ((packed >> 6) & 3);
        Game.menuItems[4] = 0;
        int i = 0;
        while (i < 10) {
            int base = (i + 1) * 5;
            Game.menuItems[base] = -1;
            Game.menuItems[base + 1] = (short) i;
            Game.menuItems[base + 2] = (short) Game.variantCounts[i];
            // Only the row under the cursor keeps the stored option; every other row starts at
            // option 0.
            Game.menuItems[base + 3] = (Game.cursor != i + 1 ? (short) 0 : (short) (packed & 3));
            Game.menuItems[base + 4] = 0;
            ++i;
        }

        // Shows 10 of the 11 rows with the cursor inside: cursor 10 gives rangeStart 1 and
        // rangeEnd 11, while a cursor up to 9 gives 0 to 10.
        Game.rangeEnd = (Game.rangeStart = Math.max(0, Game.cursor - 9)) + 10;
        Game.textLayout = new int[7];
        // The description for the variant is text 103 plus the variant; it is laid out at 123,155
        // inside a clip that starts at y 155 and is 127 pixels tall.
        Game.textLayout[0] = variant + 103;
        Game.textLayout[1] = 123;
        Game.textLayout[2] = 155;
        Game.textLayout[3] = 20;
        Game.textLayout[4] = Game.textBlockHeight(Game.texts[Game.textLayout[0]]);
        Game.textLayout[5] = 155;
        Game.textLayout[6] = 127;
        Game.timer = 45;
        Game.slideTarget = -1;
        Game.slideStep = 1;
    }

    /**
     * Formation chooser. Key bits 0x201 and 0x8002 move between rows 0 and 10, resetting the row
     * left behind to option 0, rewriting the packed value and rebuilding the formation; bits
     * 0x280c cycle the option of a row that has more than one. Rows are repainted only on a full
     * redraw or when they are the current or previous cursor row.
     */
    public static final void drawFormationMenu() {
        int base = Game.cursor * 5;
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
        } else if (((Game.keyState[4] & 0x201) != 0 && Game.cursor > 0) || ((Game.keyState[4] & 0x8002) != 0 && Game.cursor < 10)) {
            Game.previousCursor = Game.cursor;
            if (Game.cursor != 0) {
                Game.menuItems[base + 3] = 0;
            }
            if ((Game.keyState[4] & 0x8002) != 0) {
                ++Game.cursor;
                if (Game.rangeEnd < 11 && Game.cursor == Game.rangeEnd) {
                    Game.rangeEnd = ++Game.rangeStart + 10;
                    // Scrolling the window by one row sets dirty bit 0x20 so every row is
                    // repainted at its new position.
                    Game.dirty |= 0x20;
                }
            } else {
                --Game.cursor;
                if (Game.rangeStart > 0 && Game.cursor < Game.rangeStart) {
                    Game.rangeEnd = --Game.rangeStart + 10;
                    Game.dirty |= 0x20;
                }
            }
            int newBase = Game.cursor * 5;
            short variant = Game.menuItems[newBase + 1];
            // Masking with 0xfc0 keeps bits 6 to 11 and clears bits 0 to 5 and bit 12. Moving to a
            // row with variant 3 then adds 3 << 2 = 12; row 0 sets bit 12 instead.
            Game.sideTeams[0][2] &= 0xfc0;
            if (Game.cursor == 0) {
                Game.sideTeams[0][2] |= 0x1000;
            } else {
                Game.sideTeams[0][2] |= variant << 2;
            }
            Game.formation = Game.buildFormation(0);
            Game.textLayout[0] = variant + 103;
            Game.textLayout[2] = 155;
            Game.textLayout[4] = Game.textBlockHeight(Game.texts[Game.textLayout[0]]);
            Game.timer = 45;
        } else if ((Game.keyState[4] & 0x280c) == 0 || Game.menuItems[base + 2] <= 1) {
            Game.scrollText(0);
        } else {
            // Option cycling wraps both ways: with 3 options, 0 going back becomes 2 and 2 going
            // forward becomes 3 % 3 = 0. The option is also written to the low two bits of the
            // packed value.
            int option = Game.menuItems[base + 3];
            if ((Game.keyState[4] & 0x804) != 0) {
                if (option > 0) {
                    --option;
                } else {
                    option = Game.menuItems[base + 2] - 1;
                }
            } else {
                ++option;
                option %= Game.menuItems[base + 2];
            }

            Game.sideTeams[0][2] = Game.sideTeams[0][2] & ~3 | option;
            Game.formation = Game.buildFormation(0);
            Game.menuItems[base + 3] = (short) option;
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(46, Game.raisedHeaderY);
            ListScreen.drawTitleBar(30, 18, 35);
            ListScreen.drawTeamBox(0, 32, 4, false, false);
            ListScreen.drawTeamBox(1, 32, 8, false, false);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 52, 240, 59);
            ListScreen.drawHeaderBand(52, 111, (byte) 0);
            ListScreen.drawRowBackground(1, 240, 135, 101, 6, true);
            Game.drawText(Game.texts[90], 174, 142, 3);
            ListScreen.drawPanelFrame(122, 154, 116, 129);
        }
        int optionTop = 135;
        for (int itemIndex = Game.rangeStart; itemIndex < Game.rangeEnd; itemIndex++) {
            int itemData = itemIndex * 5;
            short indent = Game.menuItems[itemData + 4];
            int itemState;
            // Rows with no options are drawn in state 2 and the cursor row is indented 6 pixels;
            // the indent is saved in the row's fifth field after drawing.
            if (Game.menuItems[itemData + 2] == 0) {
                itemState = 2;
            } else if (itemIndex == Game.cursor) {
                indent = 6;
                itemState = 1;
            } else {
                indent = 0;
                itemState = 0;
            }
            if ((Game.dirty & ~1) != 0 || itemIndex == Game.cursor || itemIndex == Game.previousCursor) {
                Game.graphics.setColor(Game.rowColor);
                Game.graphics.fillRect(0, optionTop, 120, 15);
                ListScreen.drawRowBackground(itemState, 0, optionTop, 101, indent, false);
                String optionText;
                if (Game.menuItems[itemData] != -1) {
                    optionText = Game.texts[Game.menuItems[itemData]];
                } else {
                    // Rows without a text id spell their variant as three numbers from
                    // formationDigits joined by '-', e.g. variant 2 reads entries 6, 7 and 8.
                    int digits = Game.menuItems[itemData + 1] * 3;
                    optionText = String.valueOf(Game.formationDigits[digits]) + '-' + String.valueOf(Game.formationDigits[digits + 1]) + '-'
                            + String.valueOf(Game.formationDigits[digits + 2]);
                }
                if (Game.menuItems[itemData + 2] > 1) {
                    // With more than one option the row shows its letter, 'A' for option 0 and 'B'
                    // for option 1, plus a selection marker.
                    char suffix = (char) (65 + Game.menuItems[itemData + 3]);
                    optionText = optionText + ' ' + suffix;
                    ListScreen.drawSelectionMarker(itemIndex, indent + 24, indent + 85, optionTop + 4);
                }
                Game.drawText(optionText, indent + 60, optionTop + 8, 3);
            }
            Game.menuItems[itemData + 4] = indent;
            optionTop += 15;
        }
        if (Game.dirty != 0) {
            ListScreen.drawFormation(Game.formation, 62, 81, 0, false);
            ListScreen.drawFormation(Game.opponentFormation, 178, 81, 0, true);
            ListScreen.drawScrollArrows(11, 120, 123, 286, 1);
        }
        // The description panel is cleared and redrawn every frame so the movement from scrollText
        // shows.
        Game.graphics.setColor(2236962);
        Game.graphics.fillRect(122, 154, 116, 129);
        Game.drawPreparedText();
        Game.endFrame();
    }

    /**
     * Team list under header 102.
     */
    public static final void drawTeamMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(102, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Post-match list: confirming item 0 with url1 set opens the link and goes to state 62, as in
     * the main menu; the header id comes from postMatchHeader.
     */
    public static final void drawPostMatchMenu() {
        Game.beginFrame();
        if (Game.url1 != null && Game.phase == 0 && Game.menuItems[Game.cursor] == 0) {
            try {
                Game.midlet.platformRequest(Game.url1);
            } catch (Throwable throwable) {
            }
            changeState(62);
        } else {
            Game.handleMenu(true);
        }
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.postMatchHeader, Game.headerY);
            ListScreen.drawScoreHeader();
            ListScreen.drawScoreSummary();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Match statistics: matchStats holds six (home, away, text id) triples read three at a time;
     * confirming goes to state 48 and phase 1 back.
     */
    public static final void drawMatchStats() {
        Game.beginFrame();
        if (Game.phase == 0) {
            changeState(48);
        } else if (Game.phase == 1) {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(222, Game.headerY);
            ListScreen.drawScoreHeader();
            ListScreen.drawScoreSummary();
            ListScreen.drawDivider(102);
            int y = 105;
            for (int row = 0; row < 18; row += 3) {
                int home = Match.matchStats[row];
                int away = Match.matchStats[row + 1];
                String str;
                if (row != 0) {
                    str = "";
                } else {
                    // the first row shows possession as percentages
                    if (home == 0 && away == 0) {
                        home = 50;
                        away = 50;
                    } else {
                        // Example: home 30 and away 10 give 3000 / 40 = 75 and 25; away is derived
                        // from home so the pair sums to 100 despite integer rounding.
                        home = home * 100 / (home + away);
                        away = 100 - home;
                    }
                    str = " %";
                }
                // row steps by 3, so its parity alternates: rows 0, 6 and 12 use one colour, rows
                // 3, 9 and 15 the other.
                if ((row & 1) != 0) {
                    Game.graphics.setColor(7829367);
                } else {
                    Game.graphics.setColor(13421772);
                }
                Game.graphics.fillRect(0, y, 240, 20);
                y += 10;
                Game.drawText(Game.texts[Match.matchStats[row + 2]], 120, y, 3);
                Game.drawText(home + str, 40, y, 3);
                Game.drawText(away + str, 200, y, 3);
                y += 10;
            }
            ListScreen.drawDivider(y);
        }
        Game.endFrame();
    }

    /**
     * Goal list: a 9-row window over all goals of both sides starting at rangeStart. Each row
     * shows the credited side's badge, the scorer, text 136 when the scorer's own team differs
     * from that side, and the minute.
     */
    public static final void drawGoalList() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
            return;
        }
        if ((Game.keyState[4] & 0x201) != 0 && Game.rangeStart > 0) {
            Game.rangeEnd = --Game.rangeStart + 9;
        } else if ((Game.keyState[4] & 0x8002) != 0 && Game.rangeEnd < Match.goalCounts[0] + Match.goalCounts[1]) {
            Game.rangeEnd = ++Game.rangeStart + 9;
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(135, Game.headerY);
            ListScreen.drawScoreHeader();
            ListScreen.drawScoreSummary();
            int index = Game.rangeStart;
            if (Match.scorers[index] != null) {
                ListScreen.drawDivider(105);
                int y = 108;
                while (true) {
                    // goalTimes holds (minute, side) byte pairs; & 0xff reads the minute unsigned,
                    // so a stored -126 becomes 130 and prints as 2 ' +.
                    int minute = Match.goalTimes[index << 1] & 0xff;
                    byte team = Match.goalTimes[(index << 1) + 1];
                    Game.graphics.setColor(13421772);
                    Game.graphics.fillRect(0, y, 180, 18);
                    Game.graphics.setColor(7829367);
                    Game.graphics.fillRect(180, y, 60, 18);
                    if (team == 0) {
                        Game.graphics.drawImage(Game.homeBadge, 22, y + 2, 20);
                    } else {
                        Game.graphics.drawImage(Game.awayBadge, 22, y + 2, 20);
                    }
                    String str = Match.scorers[index].name;
                    if (team != Match.scorers[index].team) {
                        str = str + " ( " + Game.texts[136] + " )";
                    }

                    Game.drawText(str, 50, y + 9, 6);
                    // minutes of 128 and above are stoppage time
                    if (minute >= 128) {
                        str = (minute - 128) + " ' +";
                    } else {
                        str = minute + " '";
                    }
                    Game.drawText(str, 210, y + 9, 3);
                    y += 18;
                    Game.graphics.setColor(2236962);
                    Game.graphics.fillRect(0, y, 240, 1);
                    ++y;
                    ++index;
                    // The loop ends at the end of scorers, at the first empty entry, or after 9
                    // rows; the entry at rangeStart itself is read before any check.
                    if (index >= Match.scorers.length || Match.scorers[index] == null || index >= Game.rangeStart + 9) {
                        ListScreen.drawDivider(y - 1);
                        ListScreen.drawScrollArrows(Match.goalCounts[0] + Match.goalCounts[1], 236, 92, y - 1 + 3 + 2, 8);
                        break;
                    }
                }
            }
        }
        Game.endFrame();
    }

    /**
     * Full-time list with the same link handling for item 0 as the main menu, under header 224
     * with the score summary.
     */
    public static final void drawFullTimeMenu() {
        Game.beginFrame();
        if (Game.url1 != null && Game.phase == 0 && Game.menuItems[Game.cursor] == 0) {
            try {
                Game.midlet.platformRequest(Game.url1);
            } catch (Throwable throwable) {
            }
            changeState(62);
        } else {
            Game.handleMenu(true);
        }
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(224, Game.headerY);
            ListScreen.drawScoreHeader();
            ListScreen.drawScoreSummary();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Upload screen. A confirm first cuts a running countdown and keeps the screen with phase -1;
     * the next one, with a server message and subState 0, switches to showing the message;
     * otherwise it goes back. Below the splash image it shows the countdown, a status text or the
     * message.
     */
    public static final void drawUpload() {
        Game.beginFrame();
        if (Game.phase == 0) {
            if (Game.splashLeft > 0) {
                Game.splashLeft = 0;
                Game.phase = -1;
            } else if (Game.serverMessage != null && Game.subState == 0) {
                ++Game.subState;
                Game.phase = -1;
            } else {
                changeState(-1);
            }
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
        }
        Game.drawBand(0, 160, 6);
        if (Game.splashImage != null) {
            Game.graphics.drawImage(Game.splashImage, 120, 160, 3);
        }

        if (Game.splashLeft > 0) {
            Game.setFont(Game.bigFont, Game.bigFontTable);
            Game.drawCountdown(160, false);
            Game.setFont(Game.defaultFont, Game.defaultFontTable);
        } else if (Game.subState == 0) {
            String str;
            // Not connected shows text 72 with the menuHeader text on a second line; connected
            // picks text 71 or 70 by screenFlag.
            if (!Game.connected) {
                str = Game.texts[72] + '|' + Game.texts[Game.menuHeader];
            } else if (!Game.screenFlag) {
                str = Game.texts[71];
            } else {
                str = Game.texts[70];
            }
            Game.drawTextAt(str, '|', 120, 160, 3, -1);
        } else if (Game.serverMessage != null) {
            Game.setFont(Game.bigFont, Game.bigFontTable);
            Game.drawText(Game.texts[3], 120, 150, 33);
            Game.setFont(Game.defaultFont, Game.defaultFontTable);
            Game.drawTextAt(Game.serverMessage, '|', 120, 154, 17, -1);
        }
        Game.endFrame();
    }

    /**
     * Shows serverMessage under title text 3 on the standard band; confirming goes back.
     */
    public static final void drawServerMessage() {
        Game.beginFrame();
        if (Game.phase == 0) {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            Game.drawBand(0, 160, 6);
            Game.setFont(Game.bigFont, Game.bigFontTable);
            Game.drawText(Game.texts[3], 120, 150, 33);
            Game.setFont(Game.defaultFont, Game.defaultFontTable);
            Game.drawTextAt(Game.serverMessage, '|', 120, 154, 17, -1);
        }
        Game.endFrame();
    }

    /**
     * Plain list screen with the header from Game.menuHeader.
     */
    public static final void drawMenuM() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.menuHeader, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Prepares the saved-run question: the list starts below text 317's bar, at 90 + textHeight +
     * 8, e.g. 132 for a 24-pixel block, and the current mode is kept in savedMode.
     */
    public static final void setupSavedGameQuestion() {
        Game.menuItems = Game.menus[13];
        Game.textHeight = Game.textBlockHeight(Game.texts[317]) + 10;
        ListScreen.resetList(90 + Game.textHeight + 8);
        Game.slideStep = 1;
        Game.savedMode = Game.gameMode;
    }

    public static final void drawSavedGameQuestion() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(299, Game.headerY);
            ListScreen.drawTextBar(Game.texts[317], 93);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Counts Game.timer down once per call and goes back when it is 0 on entry, so a timer of 27
     * shows text 85 for 28 calls.
     */
    public static final void drawTimedMessage() {
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            Game.drawBand(0, 160, 6);
            Game.drawText(Game.texts[85], 120, 160, 3);
        }
        if (Game.timer != 0) {
            --Game.timer;
        } else {
            changeState(-1);
        }
    }

    /**
     * Points the menu at list 44 and starts it at y 90.
     */
    public static final void setupRecordsMenu() {
        Game.menuItems = Game.menus[44];
        ListScreen.resetList(90);
        Game.slideStep = 1;
    }

    public static final void drawRecordsMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(220, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Jukebox: key bits 0x280c step subState through eight tracks with wraparound and call
     * previewTrack, returning before any drawing that frame. Eight boxes start at x 51, 18 pixels
     * apart; the current track, unlocked tracks (bit n of unlockedTracks) and the rest get three
     * colour sets.
     */
    public static final void drawJukebox() {
        Game.beginFrame();
        if (Game.phase == 1) {
            changeState(-1);
            return;
        }
        if ((Game.keyState[4] & 0x280c) != 0) {
            if ((Game.keyState[4] & 0x2008) != 0) {
                ++Game.subState;
                if (Game.subState == 8) {
                    Game.subState = 0;
                }
            } else {
                --Game.subState;
                if (Game.subState < 0) {
                    Game.subState = 7;
                }
            }
            Game.previewTrack();
            return;
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(116, Game.headerY);
            ListScreen.drawRowBackground(1, 0, 61, 217, 0, false);
            Game.drawText(Game.texts[Game.trackTitles[Game.subState]], 120, 69, 3);
            ListScreen.drawSelectionMarker(Game.cursor, 34, 195, 65);
            Game.drawBand(120, 80, 17);
            Game.graphics.drawImage(Game.splashImage, 120, 145, 3);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 217, 240, 14);
            ListScreen.drawHeaderBand(217, 231, (byte) 0);
            int x = 51;
            for (int slot = 0; slot < 8; ++slot) {
                int fillColor;
                if (Game.subState == slot) {
                    Game.graphics.setColor(10031377);
                    fillColor = 15636753;
                } else if ((Game.unlockedTracks & 1 << slot) != 0) {
                    Game.graphics.setColor(4500189);
                    fillColor = 30651;
                } else {
                    Game.graphics.setColor(8952200);
                    fillColor = 7829367;
                }
                Game.graphics.drawRect(x, 218, 11, 11);
                Game.graphics.setColor(fillColor);
                Game.graphics.fillRect(x + 1, 219, 10, 10);
                x += 18;
            }
        }
        Game.endFrame();
    }

    /**
     * textHeight is measured for text 259 before resetList so the question bar fits, and item 11
     * is pointed at 57.
     */
    public static final void setupResetQuestion() {
        Game.menuItems = Game.menus[12];
        ListScreen.setItemTarget(11, 57);
        Game.textHeight = Game.textBlockHeight(Game.texts[259]) + 10;
        ListScreen.resetList(-1);
        Game.slideStep = 1;
    }

    public static final void drawResetQuestion() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(98, Game.headerY);
            ListScreen.drawTextBar(Game.texts[259], 93);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Resets stored progress: clears tracks and progress, moves settings[1] from 3 back to 0,
     * disables items 74 and 78, saves, and sets a 27-call timer for the notice. popState discards
     * the newest history entry, so a later step back skips it.
     */
    public static final void enterResetNotice() {
        Game.unlockedTracks = 0;
        Game.progress = 0;
        if (Game.settings[1] == 3) {
            Game.settings[1] = 0;
        }
        ListScreen.setItemTarget(13, 3);
        ListScreen.setItemDisabled(74, true);
        ListScreen.setItemDisabled(78, true);
        Game.resetProgress();
        Game.saveProgress(true);
        Game.timer = 27;
        popState();
    }

    /**
     * Same countdown as drawTimedMessage, showing text 84 until Game.timer runs out.
     */
    public static final void drawTimedNotice() {
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            Game.drawBand(0, 160, 6);
            Game.drawTextAt(Game.texts[84], '|', 120, 160, 3, -1);
        }
        if (Game.timer != 0) {
            --Game.timer;
        } else {
            changeState(-1);
        }
    }

    /**
     * Opens the language list on the stored language. If that row lies beyond the first window,
     * the 12-row window is moved to end on it: cursor 15 gives rangeStart 4 and rangeEnd 16.
     */
    public static final void setupLanguageList() {
        Game.menuItems = Game.menus[0];
        ListScreen.resetList(90);
        int selected = Game.settings[9];
        Game.screenValue = selected;
        Game.cursor = selected;
        if (Game.cursor >= Game.rangeEnd) {
            Game.rangeStart = Game.cursor - 12 + 1;
            Game.rangeEnd = Game.cursor + 1;
        }

        Game.slideStep = 1;
    }

    public static final void drawLanguageOptions() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(198, Game.headerY);
            ListScreen.drawTrialRibbon();
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Challenge menu setup: item 37 targets 25 when resumeState is 1 and 37 otherwise. infoPages
     * entries from index 12 on hold one (text id, count) pair per challenge, so cursor 2 reads
     * infoPages[16].
     */
    public static final void setupChallengeMenu() {
        Game.menuItems = Game.menus[37];
        if (Game.resumeState == 1) {
            ListScreen.setItemTarget(37, 25);
        } else {
            ListScreen.setItemTarget(37, 37);
        }

        ListScreen.resetList(90);
        if (Game.cursor < Game.cursorLimit) {
            Game.pendingText = Game.texts[Game.infoPages[12 + (Game.cursor << 1)]];
            Game.textHeight = Game.textBlockHeight(Game.pendingText) + 10;
        }

        Game.slideStep = 1;
    }

    public static final void drawChallengeMenu() {
        Game.beginFrame();
        Game.handleMenu(true);
        // Key bits 0x8203 may have moved the cursor, so the description is refreshed and dirty bit
        // 0x20 forces a full redraw; rows at or past cursorLimit have no description.
        if ((Game.keyState[4] & 0x8203) != 0 && Game.cursor < Game.cursorLimit) {
            Game.pendingText = Game.texts[Game.infoPages[12 + (Game.cursor << 1)]];
            Game.textHeight = Game.textBlockHeight(Game.pendingText) + 10;
            Game.dirty |= 0x20;
        }

        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(8, Game.headerY);
            ListScreen.drawTrialRibbon();
            if (Game.cursor < Game.cursorLimit) {
                Game.graphics.setColor(13421772);
                Game.graphics.fillRect(0, 200, 240, Game.textHeight);
                ListScreen.drawHeaderBand(200, 200 + Game.textHeight, (byte) 0);
                Game.drawTextAt(Game.pendingText, '|', 120, 200 + (Game.textHeight >> 1), 3, -1);
            }
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Player picker setup: with matchState -1 the squad is built fresh and the cursor starts at 0;
     * otherwise the squad is reloaded and the cursor starts on Match.selectedSlot. The list window
     * is rows 0 to 13.
     */
    public static final void initPlayerChoice() {
        if (Match.matchState != -1) {
            Game.cursor = Match.selectedSlot;
            Game.loadSquad(true);
        } else {
            Game.cursor = 0;
            Game.buildSquad();
        }
        Game.slideTarget = 235;
        Game.slideStep = 1;
        Game.rangeStart = 0;
        Game.rangeEnd = 14;
        Game.markColor = 14483473;
    }

    public static final void drawPlayerChoice() {
        Game.beginFrame();
        if ((Game.keyState[4] & 0x40) != 0) {
            if (Match.matchState == -1) {
                Game.squad = null;
                Game.homeTeam = -1;
                Game.awayTeam = -1;
                Game.sideTeams[1] = null;
                Game.sideTeams[0] = null;
                Game.awayBadge = null;
                Game.homeBadge = null;
                Game.clearKeys();
            }
            changeState(-1);
            return;
        }
        // Key bits 0x1030 confirm. With matchState -1, bench row 11 swaps into slot 0 and any
        // later bench row into slot 10 before state 10; during a match the same slot is linked to
        // the bench player instead, and control moves to that slot's player.
        if ((Game.keyState[4] & 0x1030) != 0) {
            if (Match.matchState == -1) {
                if (Game.cursor >= 11) {
                    if (Game.cursor == 11) {
                        Game.markedSlot = 0;
                    } else {
                        Game.markedSlot = 10;
                    }
                    Game.swapPlayers(Game.markedSlot, Game.cursor);
                    Match.selectedSlot = Game.markedSlot;
                } else {
                    Match.selectedSlot = Game.cursor;
                }
                changeState(10);
                return;
            }
            if (Game.cursor >= 11) {
                if (Game.cursor == 11) {
                    Game.markedSlot = 0;
                } else {
                    Game.markedSlot = 10;
                }
                Player player = Game.squad[Game.markedSlot];
                player.partner = Game.squad[Game.cursor];
                Match.linkPartner(player);
                Match.selectedSlot = Game.markedSlot;
            } else {
                Match.selectedSlot = Game.cursor;
            }
            // The old active player is made inactive and the new one from slotList active, and
            // squadChanged is set.
            Match.activePlayer.inactive = true;
            Match.squadChanged = true;
            Match.activePlayer = Match.slotList[Match.selectedSlot];
            Match.activePlayer.inactive = false;
            changeState(-1);
            return;
        }
        ListScreen.moveSquadCursor();

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(265, Game.raisedHeaderY);
        }

        ListScreen.drawSquadScreen(false);
        ListScreen.drawFormation(Game.formation, 53, 58, 1 << Game.cursor, false);
        Game.endFrame();
    }

    /**
     * Loads the squad, starts the match, clears highlightRow and resumeState, then calls
     * beginMatch.
     */
    public static final void enterStageResult() {
        Game.loadSquad(true);
        Game.slideTarget = 235;
        Game.slideStep = -1;
        Match.startMatch();
        Game.highlightRow = -1;
        Game.resumeState = 0;
        Game.beginMatch();
    }

    /**
     * Stage score sheet. On confirm after the last stage the run ends and goes to state 71; a
     * total above the fifth record, records[14], first queues 71 and 54 and sets nextState 69, so
     * the order is 69, then 54, then 71. Earlier stages go back.
     */
    public static final void drawStageResult() {
        Game.beginFrame();
        if (Game.phase == 0) {
            if (Match.stage >= Match.stageCount - 1) {
                Game.endMatch(true);
                Game.loadRecords(false);
                changeState(71);
                if (Match.totalPoints > Game.records[14]) {
                    pushState(Game.nextState);
                    pushState(54);
                    Game.nextState = 69;
                }
                Game.dropSavedRun();
            } else {
                changeState(-1);
            }
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(15, Game.headerY);
            int boxHeight = 16 + Game.lineHeight * 3;
            ListScreen.drawRowBackground(1, 0, 60, 212, 0, false);
            Game.drawText(Game.texts[125], 20, 68, 6);
            Game.drawText(Integer.toString(Match.stage + 1) + '/' + Integer.toString(Match.stageCount), 150, 68, 10);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 88, 240, boxHeight);
            ListScreen.drawHeaderBand(88, boxHeight + 88, (byte) 0);
            Game.drawText(Game.texts[21], 20, 92, 20);
            // shotDistance keeps a fraction in its low 8 bits: 0x1A00 prints as 26 followed by
            // text 23.
            Game.drawText((Match.shotDistance >> 8) + Game.texts[23], 90, 92, 20);
            Game.drawText(Integer.toString(Match.distancePoints), 195, 92, 24);
            int y = 92 + Game.lineHeight + 4;
            Game.drawText(Game.texts[13], 20, y, 20);
            // shotAngle runs on a 64-step scale: 32 gives 90 - 45 = 45 degrees and 0 gives 90.
            Game.drawText((90 - Match.shotAngle * 90 / 64) + "\u00b0", 90, y, 20);
            Game.drawText(Integer.toString(Match.anglePoints), 195, y, 24);
            y += Game.lineHeight + 4;
            Game.drawText(Game.texts[44], 20, y, 20);
            Game.drawText(Match.formatElapsed(), 90, y, 20);
            Game.drawText(Integer.toString(Match.timePoints), 195, y, 24);
            int row = boxHeight + 101;
            ListScreen.drawRowBackground(0, 240, row, 212, 0, true);
            Game.drawText(Game.texts[31], 60, row + 8, 6);
            Game.drawText(Integer.toString(Match.subtotal), 195, row + 8, 10);
            Game.drawText(" " + Game.texts[25], 195, row + 8, 6);
            row += 28;
            int bonusHeight = 20 + (Game.lineHeight << 2);
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, row, 240, bonusHeight);
            ListScreen.drawHeaderBand(row, row + bonusHeight, (byte) 0);
            row += 4;
            Game.drawText(Game.texts[34], 20, row, 20);
            Game.drawText("#" + Match.position, 90, row, 20);
            Game.drawText("/ " + Match.position, 145, row, 20);
            Game.drawText(Integer.toString(Match.positionPoints), 195, row, 24);
            int ruleRow = row + (4 + Game.lineHeight);
            int firstRule;
            int secondRule;
            String factor;
            // The two stageRules flags pick the rule texts, 37 or 38, and the printed factor; both
            // set print x 1.0, neither set x 0.3.
            if (Match.stageRules[Match.stage][3] == 1 && Match.stageRules[Match.stage][2] == 1) {
                firstRule = 37;
                secondRule = 37;
                factor = "x 1.0";
            } else if (Match.stageRules[Match.stage][3] == 1 && Match.stageRules[Match.stage][2] == 0) {
                firstRule = 37;
                secondRule = 38;
                factor = "x 0.7";
            } else if (Match.stageRules[Match.stage][3] == 0 && Match.stageRules[Match.stage][2] == 1) {
                firstRule = 38;
                secondRule = 37;
                factor = "x 0.5";
            } else {
                firstRule = 38;
                secondRule = 38;
                factor = "x 0.3";
            }
            Game.drawText(Game.texts[50], 20, ruleRow, 20);
            Game.drawText(Game.texts[firstRule], 90, ruleRow, 20);
            // The factor sits between the two rule lines, half a line step below the first.
            int factorRow = ruleRow + (Game.lineHeight + 4 >> 1);
            Game.drawText(factor, 145, factorRow, 20);
            Game.drawText(Integer.toString(Match.ruleBonus), 195, factorRow, 24);
            int secondRow = factorRow + (Game.lineHeight + 4 >> 1);
            Game.drawText(Game.texts[35], 20, secondRow, 20);
            Game.drawText(Game.texts[secondRule], 90, secondRow, 20);
            int levelRow = secondRow + (4 + Game.lineHeight);
            String multiplier;
            // settings[1] selects level text 17 plus the setting and a printed multiplier; values
            // 0 to 2 have their own, any other value prints x 1.4.
            switch (Game.settings[1]) {
                case 0:
                    multiplier = "x 0.8";
                    break;
                case 1:
                    multiplier = "x 1.0";
                    break;
                case 2:
                    multiplier = "x 1.2";
                    break;
                default:
                    multiplier = "x 1.4";
                    break;
            }
            Game.drawText(Game.texts[16], 20, levelRow, 20);
            Game.drawText(Game.texts[17 + Game.settings[1]], 90, levelRow, 20);
            Game.drawText(multiplier, 145, levelRow, 20);
            Game.drawText(Integer.toString(Match.stagePoints), 195, levelRow, 24);
            int totalRow = levelRow + (Game.lineHeight + 17);
            ListScreen.drawRowBackground(0, 240, totalRow, 212, 0, true);
            Game.drawText(Game.texts[32], 60, totalRow + 8, 6);
            Game.drawText(Integer.toString(Match.stagePoints), 195, totalRow + 8, 10);
            Game.drawText(" " + Game.texts[25], 195, totalRow + 8, 6);
            totalRow += 25;
            ListScreen.drawRowBackground(1, 240, totalRow, 212, 0, true);
            totalRow += 8;
            Game.drawText(Game.texts[33], 60, totalRow, 6);
            Game.drawText(Integer.toString(Match.totalPoints), 195, totalRow, 10);
            Game.drawText(" " + Game.texts[25], 195, totalRow, 6);
        }
        Game.endFrame();
    }

    /**
     * Ends the match, slides the screen in with slideStep -1 and clears the highlighted record
     * row.
     */
    public static final void enterTrialResult() {
        Game.endMatch(true);
        Game.slideTarget = 235;
        Game.slideStep = -1;
        Game.highlightRow = -1;
    }

    /**
     * Trial result: no goal for side 0 shows failure and leads to state 70; otherwise state 72,
     * where a time below the fifth record queues 54 and 69 as in the stage result, since lower
     * times rank higher.
     */
    public static final void drawTrialResult() {
        Game.beginFrame();
        if (Game.phase == 0) {
            if (Match.goalCounts[0] == 0) {
                changeState(70);
            } else {
                changeState(72);
                Game.loadRecords(true);
                if (Match.timeScore < Game.records[14]) {
                    pushState(Game.nextState);
                    pushState(54);
                    Game.nextState = 69;
                }
                Game.dropSavedRun();
            }
        }

        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            Game.drawBand(0, 160, 6);
            ListScreen.drawHeader(127, Game.headerY);
            if (Match.goalCounts[0] == 0) {
                Game.setFont(Game.bigFont, Game.bigFontTable);
                Game.drawText(Game.texts[11], 120, 155, 33);
                Game.setFont(Game.defaultFont, Game.defaultFontTable);
                Game.drawTextAt(Game.texts[9], '|', 120, 159, 17, -1);
            } else {
                Game.setFont(Game.bigFont, Game.bigFontTable);
                Game.drawText(Game.texts[325], 120, 155, 33);
                Game.setFont(Game.defaultFont, Game.defaultFontTable);
                Game.drawText(Match.formatElapsed(), 120, 159, 17);
            }
        }

        Game.endFrame();
    }

    /**
     * Inserts the finished run into the five-entry record table and stores it. Each entry is three
     * ints, name id, team and score; the new entry takes name id 5 and the team from
     * sideTeams[0][0].
     */
    public static final void saveScores() {
        int score;
        if (Game.gameMode == 4) {
            Game.loadRecords(true);
            score = Match.timeScore;
        } else {
            Game.loadRecords(false);
            score = Match.totalPoints;
        }

        // records hold five entries of (name, team, score); shift lower ones down
        int slot;
        // Starts at the fourth entry (index 9) and walks upward, moving each entry down one place
        // until the new score fits. Mode 4 ranks lower scores first and mode 3 higher ones. On
        // any other mode the loop never breaks, so the score lands in first place.
        for (slot = 9; slot >= 0; slot -= 3) {
            int other = Game.records[slot + 2];
            if (Game.gameMode == 4 && score > other || Game.gameMode == 3 && score < other) {
                break;
            }
            Game.records[slot + 3] = Game.records[slot];
            Game.records[slot + 3 + 1] = Game.records[slot + 1];
            Game.records[slot + 3 + 2] = other;
        }

        Game.records[slot + 3] = 5;
        Game.records[slot + 3 + 1] = Game.sideTeams[0][0];
        Game.records[slot + 3 + 2] = score;
        // highlightRow is the entry's rank from 0: breaking at slot 3 puts the entry at index 6,
        // which is row 2, third place.
        Game.highlightRow = (slot + 3) / 3;
        // Packing: 15 ints become 25 bytes, five per entry, with the name id as one byte and team
        // and score each as two big-endian bytes, so only their low 16 bits are kept.
        byte[] data = new byte[25];
        int pos = 0;
        int index = 0;
        while (index < 15) {
            data[pos] = (byte) Game.records[index++];
            data[pos + 1] = (byte) (Game.records[index] >> 8);
            data[pos + 2] = (byte) Game.records[index++];
            data[pos + 3] = (byte) (Game.records[index] >> 8);
            data[pos + 4] = (byte) Game.records[index++];
            pos += 5;
        }

        if (Game.gameMode == 4) {
            // Mode 4 and the other modes keep their records in separate stores.
            Game.saveRecord("fgc", data, 25);
            // screenValue is the header text that drawNewRecord shows: 127 for mode 4, 26
            // otherwise.
            Game.screenValue = 127;
        } else {
            Game.saveRecord("fkc", data, 25);
            Game.screenValue = 26;
        }

        Game.dropSavedRun();
        Game.slideTarget = 235;
        Game.slideStep = -1;
    }

    /**
     * New record screen: text 73, then text 24 with the points or, in mode 4, the elapsed time;
     * confirming goes back.
     */
    public static final void drawNewRecord() {
        Game.beginFrame();
        if (Game.phase == 0) {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.screenValue, Game.headerY);
            Game.drawBand(0, 160, 6);
            Game.setFont(Game.bigFont, Game.bigFontTable);
            Game.drawText(Game.texts[73], 120, 155, 33);
            Game.setFont(Game.defaultFont, Game.defaultFontTable);
            String str = Game.texts[24] + '|';
            if (Game.gameMode != 4) {
                str = str + Integer.toString(Match.totalPoints) + ' ' + Game.texts[25];
            } else {
                str = str + Match.formatElapsed();
            }
            Game.drawTextAt(str, '|', 120, 159, 17, -1);
        }
        Game.endFrame();
    }

    /**
     * Challenge end menu: mode 3 points item 61 at 10 and uses text 77 for item 2 with header 125;
     * other modes use 40, 78 and 127.
     */
    public static final void setupChallengeEnd() {
        Game.menuItems = Game.menus[38];
        if (Game.gameMode == 3) {
            ListScreen.setItemTarget(61, 10);
            Game.menuItems[2] = 77;
            Game.screenValue = 125;
        } else {
            ListScreen.setItemTarget(61, 40);
            Game.menuItems[2] = 78;
            Game.screenValue = 127;
        }
        ListScreen.resetList(90);
        Game.slideStep = -1;
    }

    public static final void drawChallengeEnd() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.screenValue, Game.headerY);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Loads the record table, times for state 72 and points otherwise, then the badge strip from
     * /n and the team and name tables from /o and /p. Coming from states 55 or 70 the highlight is
     * cleared and the list slides in with the opposite direction.
     */
    public static final void setupRecordTable() {
        if (Game.currentState == 72) {
            Game.screenValue = 127;
            Game.loadRecords(true);
        } else {
            Game.screenValue = 29;
            Game.loadRecords(false);
        }
        Game.loadResource("/n");
        Game.badgeStrip = Game.loadSegment(0, 4074);
        Game.closeResource();
        Game.loadResource("/o");
        Game.readTeamTable(0, 23010);
        Game.releaseData();
        Game.loadResource("/p");
        Game.readNameTable(0, 27514);
        Game.releaseData();
        if (Game.previousState != 55 && Game.previousState != 70) {
            Game.slideTarget = 235;
            Game.slideStep = -1;
        } else {
            Game.highlightRow = -1;
            Game.slideTarget = -1;
            Game.slideStep = 1;
        }
    }

    public static final void drawRecordTable() {
        Game.beginFrame();
        if (Game.phase == 0) {
            changeState(70);
            return;
        }
        if (Game.phase == 1) {
            changeState(-1);
            return;
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(Game.screenValue, Game.headerY);
            int y = 90;
            ListScreen.drawDivider(87);
            for (int rank = 0; rank < 5; ++rank) {
                int base = rank * 3;
                int nameId;
                String name;
                // Name id 5 marks the entry written by saveScores and shows text 45; other ids
                // index the time or point name list for this state.
                if ((nameId = Game.records[base]) == 5) {
                    name = Game.texts[45];
                } else if (Game.currentState == 72) {
                    name = Game.timeRecordNames[nameId];
                } else {
                    name = Game.pointRecordNames[nameId];
                }

                String value;
                if (Game.currentState == 72) {
                    // State 72 prints the score as a time through Match.formatTime; other states
                    // print points followed by text 25.
                    value = Match.formatTime(Game.records[base + 2]);
                } else {
                    value = Game.records[base + 2] + " " + Game.texts[25];
                }

                int lightColor;
                int darkColor;
                if (rank == Game.highlightRow) {
                    lightColor = 12312029;
                    darkColor = 6723993;
                } else {
                    lightColor = 13421772;
                    darkColor = 7829367;
                }

                y = ListScreen.drawLabeledRow(y, rank + 1, Game.teamInfo[Game.records[base + 1]] & 0xff, name, value, lightColor, darkColor);
            }

            ListScreen.drawDivider(y - 1);
        }

        Game.endFrame();
    }

    /**
     * Retry question setup: item 11 targets 10 in mode 3 and 40 otherwise. menuTop is pushed down
     * by half of the text bar plus 8: a textHeight of 34 moves it 21 pixels.
     */
    public static final void setupRetryQuestion() {
        Game.menuItems = Game.menus[12];
        if (Game.gameMode == 3) {
            ListScreen.setItemTarget(11, 10);
        } else {
            ListScreen.setItemTarget(11, 40);
        }

        Game.textHeight = Game.textBlockHeight(Game.texts[41]) + 10;
        ListScreen.resetList(-1);
        Game.menuTop += Game.textHeight + 8 >> 1;
        Game.slideStep = 1;
    }

    /**
     * Draws over the match scene; the question bar sits textHeight + 8 pixels above menuTop.
     */
    public static final void drawRetryQuestion() {
        Game.beginFrame();
        Game.handleMenu(true);
        if ((Game.dirty & ~1) != 0) {
            Match.drawScene();
            ListScreen.drawCaption(42);
            ListScreen.drawTextBar(Game.texts[41], Game.menuTop - Game.textHeight - 8);
        }
        ListScreen.drawList(null);
        Game.endFrame();
    }

    /**
     * Pause menu setup: lists 14, 17 or 18 outside modes 2 and 5, with item 52 enabled only while
     * replay data exists and, in mode 3, item 75 disabled after more than two retries; modes 2 and
     * 5 use 16 or 15. Item 51's text depends on mode, and dirty bits 0x10, 0x40 and 0x80 request a
     * full redraw.
     */
    public static final void enterPauseMenu() {
        // Mode 4 arriving from state 60 records the current tick in startTick.
        if (Game.gameMode == 4 && Game.previousState == 60) {
            Game.startTick = Game.tick;
        }
        Game.textHeight = 0;
        if (Game.gameMode != 2 && Game.gameMode != 5) {
            if (Game.gameMode != 3 && Game.gameMode != 4) {
                Game.menuItems = Game.menus[14];
            } else if (Game.gameMode == 3) {
                Game.menuItems = Game.menus[17];
                ListScreen.setItemDisabled(75, Match.retryCount > 2);
            } else {
                Game.menuItems = Game.menus[18];
            }
            if (Match.replayLength > 0 && Match.replayData != null) {
                ListScreen.setItemDisabled(52, false);
            } else {
                ListScreen.setItemDisabled(52, true);
            }
        } else if (Game.gameMode != 5 && Game.twoPlayer) {
            Game.menuItems = Game.menus[16];
        } else {
            Game.menuItems = Game.menus[15];
        }

        if (Game.gameMode != 3 && Game.gameMode != 5 && Game.gameMode != 4) {
            if (Game.gameMode == 2) {
                ListScreen.setItemText(51, 261);
            } else {
                ListScreen.setItemText(51, 260);
            }
        } else {
            ListScreen.setItemText(51, 43);
        }

        ListScreen.resetList(-1);
        Game.slideStep = 1;
        Game.fadeSteps = 18;
        Game.dirty |= 0xd0;
        Game.timer = 0;
    }

    public static final void drawPauseMenu() {
        // In mode 3, input waits until timer reaches 0, and slideStep returns to 1 at that
        // point.
        if (Game.gameMode == 3) {
            if (Game.timer > 0) {
                --Game.timer;
            } else {
                Game.slideStep = 1;
            }
        }
        if (Game.timer == 0) {
            Game.beginFrame();
            // Confirming item 79 saves the run as 9 bytes: stage, position, totalPoints as two
            // big-endian bytes, savedTeam, sideTeams[0][0] as two bytes, the active player's
            // number and settings[1]. timer 27 then holds input while text 85 is shown,
            // resumeState becomes 1 and beginMatch runs.
            if (Game.phase == 0 && Game.menuItems[Game.cursor] == 79) {
                Game.timer = 27;
                Game.phase = -1;
                Game.slideStep = -1;
                Game.slideTarget = -1;
                byte[] data = new byte[9];
                data[0] = (byte) Match.stage;
                data[1] = (byte) Match.position;
                data[2] = (byte) (Match.totalPoints >> 8);
                data[3] = (byte) Match.totalPoints;
                data[4] = (byte) Game.savedTeam;
                data[5] = (byte) (Game.sideTeams[0][0] >> 8);
                data[6] = (byte) Game.sideTeams[0][0];
                data[7] = (byte) Match.activePlayer.number;
                data[8] = (byte) Game.settings[1];
                Game.saveRecord("fkcp", data, 9);
                Game.resumeState = 1;
                Game.beginMatch();
            } else {
                Game.handleMenu(true);
            }
        }
        if ((Game.dirty & ~1) != 0) {
            Match.drawScene();
            ListScreen.drawCaption(242);
            ListScreen.drawBackground();
        }
        ListScreen.drawList(null);
        // While timer is above 0 the message box is drawn over the list each frame.
        if (Game.timer > 0) {
            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(0, 145, 240, 30);
            ListScreen.drawHeaderBand(145, 175, (byte) 0);
            Game.drawTextAt(Game.texts[85], '|', 120, 160, 3, -1);
        }
        Game.endFrame();
    }

    /**
     * Match entry: the history is cleared so the match is the root state, and a fade and full
     * redraw are requested. Outside modes 2 and 5 music 5 starts with true at match states 0 or
     * 16, or with false when ball state is 3 with event bits 0xc; startTime is taken last.
     */
    public static final void enterMatch() {
        Game.history = 0L;
        Game.fadeSteps = 18;
        Match.pauseRequested = false;
        Game.dirty |= 0xd0;
        if (Game.gameMode != 2 && Game.gameMode != 5) {
            if (Match.matchState == 0 || Match.matchState == 16) {
                MusicMidlet.play(5, true);
            } else if (Match.ballState == 3 && 0 != (Match.eventFlags & 0xc)) {
                MusicMidlet.play(5, false);
            }
        }
        Game.startTime = System.currentTimeMillis();
    }

    /**
     * changeState only records nextState, so the match still updates and draws this frame; a
     * finished match takes state 61 over a pause request.
     */
    public static final void playMatch() {
        if (Match.finished) {
            changeState(61);
        } else if (Match.pauseRequested) {
            changeState(59);
        }

        Match.update();
        Match.drawScene();
    }

    /**
     * Requests the same fade and full redraw as enterMatch.
     */
    public static final void enterMatchEnd() {
        Game.fadeSteps = 18;
        Game.dirty |= 0xd0;
    }

    /**
     * Keeps drawing the final scene while Match.finished holds and goes back once it is cleared.
     */
    public static final void drawMatchEnd() {
        if (Match.finished) {
            Match.drawScene();
        } else {
            changeState(-1);
        }
    }

    /**
     * Loads the default font from /0, then reads the whole /disclaimer resource; with no text it
     * goes straight to state 2. Otherwise the text is reformatted with '|' line breaks for
     * drawTextAt and the timer is set to 54.
     */
    public static final void loadDisclaimer() {
        Game.loadResource("/0");
        // The font pieces again lie back to back: 1041 + 124 = 1165, 1165 + 496 = 1661 and 1661 +
        // 1288 = 2949.
        Game.loadCharTable(Game.defaultFontTable, 1041, 124);
        Game.defaultFont = new Sprite(1, Match.readStream(1165, 496), null);
        Game.defaultFont.setPalette(0, Match.readStream(1661, 1288));
        Game.defaultFont.frames[0] = Match.readStream(2949, 432);
        Game.defaultFont.prepare(0);
        Game.setFont(Game.defaultFont, Game.defaultFontTable);
        Game.closeResource();
        Game.pendingText = null;
        Game.loadResource("/disclaimer");
        if (Game.resourceStream != null) {
            try {
                // available() sizes the buffer and a single read call is made into it; new String
                // decodes with the platform default encoding.
                byte[] bytes = new byte[Game.resourceStream.available()];
                Game.resourceStream.read(bytes);
                Game.pendingText = new String(bytes);
            } catch (IOException iOException) {
            }
        }
        Game.closeResource();
        if (Game.pendingText == null) {
            changeState(2);
            return;
        }
        // drop carriage returns, turn line feeds into '|' and wrap lines wider than the screen
        int lastSpace = 0;
        int lineStart = 0;
        int length = Game.pendingText.length();
        for (int i = 0; i < length; ++i) {
            if (Game.pendingText.indexOf('\r', i) == i) {
                Game.pendingText = Game.pendingText.substring(0, i) + Game.pendingText.substring(i + 1, length);
                length = Game.pendingText.length();
            }
            if (Game.pendingText.indexOf('\n', i) == i) {
                Game.pendingText = Game.pendingText.substring(0, i) + '|' + Game.pendingText.substring(i + 1, length);
                length = Game.pendingText.length();
                lineStart = i;
            } else if (Game.pendingText.charAt(i) == ' ' || Game.pendingText.charAt(i) == '|') {
                int nextSpace = Game.pendingText.indexOf(' ', lastSpace + 1);
                String str = Game.pendingText.substring(lineStart, nextSpace);
                if (Game.stringWidth(str) > 225) {
                    lineStart = lastSpace;
                    Game.pendingText = Game.pendingText.substring(0, lineStart) + '|' + Game.pendingText.substring(lineStart + 1, length);
                }

                lastSpace = nextSpace;
                i = nextSpace;
            }
        }

        Game.timer = 54;
    }

    /**
     * Disclaimer display: the text is centred on black and redrawn when dirty. timer starts at 54
     * and is decremented before the test, so state 2 follows on the 55th call; without text the
     * screen is only cleared to white.
     */
    public static final void drawDisclaimer() {
        if (Game.pendingText == null) {
            Game.graphics.setColor(16777215);
            Game.graphics.fillRect(0, 0, 240, 320);
            return;
        }
        if (Game.dirty != 0) {
            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, 240, 320);
            Game.drawTextAt(Game.pendingText, '|', 120, 160, 3, -1);
        }
        --Game.timer;
        if (Game.timer < 0) {
            changeState(2);
        }
    }

    /**
     * Trial notice: confirming calls changeState(24), which pushes this state, and popState
     * removes that entry at once, so state 24 takes this screen's place in the history.
     */
    public static final void drawTrialNotice() {
        Game.beginFrame();
        if (Game.phase == 0) {
            changeState(24);
            popState();
        } else if (Game.phase == 1) {
            changeState(-1);
        }
        if (Game.dirty != 0) {
            ListScreen.drawGradientBackground(0, 6715272);
            ListScreen.drawHeader(115, Game.headerY);
            ListScreen.drawTextBar(Game.texts[89], 160 - (Game.textHeight >> 1));
        }
        Game.endFrame();
    }

    /**
     * Moves to nextState and records Game.currentState in the history, so a later changeState(-1) comes
     * back to it. -1 instead takes the newest recorded entry. Either way the chosen state ends up
     * in Game.nextState.
     */
    public static final void changeState(int nextState) {
        // Going back pushes nothing, so each changeState(-1) unwinds exactly one entry.
        if (nextState == -1) {
            Game.nextState = popState();
        } else {
            Game.nextState = nextState;
            pushState(Game.currentState);
        }
    }

    // the state history is a stack of 7-bit entries packed into a long
    public static final void pushState(int i) {
        // Each call shifts the existing history up 7 bits and ORs i into the low 7 bits, so i must
        // lie in 0..127; a larger value would also set bits of the entry beneath it. A long holds
        // at most nine such entries before the oldest is shifted out, and the rest of this class
        // treats Game.history equal to 0 as an empty history.
        Game.history = Game.history << 7 | i;
    }

    /**
     * Example: pushing 4 then 38 gives (4 << 7) | 38 = 550; popping returns 550 & 127 = 38 and
     * leaves 4. An empty history returns 0, so an extra step back reaches state 0.
     */
    private static int popState() {
        int entry = (int) (Game.history & 0x7fL);
        Game.history >>>= 7;
        return entry;
    }

}
