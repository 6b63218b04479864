/*
 * Draws the menu, option list, score header, stats table, icon grid and animated message banner of
 * a 130-pixel-wide screen through the shared static graphics field, and moves a menu cursor from
 * key bit flags. All state is static: keyState holds the pressed keys, menuCursor, firstVisible
 * and rangeHigh track selection and scrolling, entries holds list items as triples, and
 * messageTimer drives the banner. graphics must be set before any draw helper runs, initList must
 * run before drawList, and setMessage arms the timer that drawMessage then counts down once per
 * call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   /**
    * Marks a soft key with no label; processButtons draws and checks only keys not set to this.
    */
   private static final int HIDDEN = -1;

   /**
    * Bit flags tested against keyState; the left soft key test in processButtons uses the separate
    * mask 0x201.
    */
   private static final int KEY_LEFT = 0x04;
   private static final int KEY_RIGHT = 0x08;
   private static final int KEY_UP = 0x10;
   private static final int KEY_DOWN = 0x20;
   private static final int KEY_BACK = 0x100;

   private static Image[] images;
   private static String[] labels;
   private static String[] labels2;
   private static byte[][] stringInfo;
   private static int[] table;

   public static int counter;
   public static int camX;
   public static int camY;
   public static int camZ;
   private static int camS;
   private static int quakeY;
   private static int quakeZ;

   /**
    * drawScoreBox reads entry 0 or 1 according to its player argument.
    */
   private static int[] playerScores = new int[6];

   private static final int[] dirXOffsets =
         { 4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4 };

   private static final int[] altJumpTable =
         { -2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5 };

   public static final int[] offsideLines = new int[4];

   public static boolean soundOn;

   public static int frameCounter;

   private static int[] gridPos;

   public static int lastKey;

   public static int columns;

   private static Image bannerImage;
   public static Image arrowDown;
   private static Image arrowUp;

   /**
    * Each table is passed to setFont together with a font: lookupA with dialogB, lookupB with
    * dialogC, lookupC with dialogD.
    */
   private static byte[] lookupA = new byte[256];
   private static byte[] lookupB = new byte[256];
   private static byte[] lookupC = new byte[256];

   /**
    * Seven label indices used as the column headers in drawTable.
    */
   private static final int[] columnLabelIds;
   /**
    * Five vectors scaled by 64, since drawPolyline shifts each product right by 6 bits.
    */
   private static final int[][] hullVertices;
   /**
    * In each row, element 0 is the position of the current value within the same row, so drawList
    * reads optionTable[o][optionTable[o][0]].
    */
   public static final int[][] optionTable;

   /**
    * processButtons clears it to 0 after taking a soft key press, so later handlers in the same
    * frame see no key.
    */
   public static int keyState;
   public static Graphics graphics;

   private static int extraDelay;
   private static long lastTime;

   private static String[] labelText;
   private static Image bannerImage2;
   private static Image sprites;
   private static BitmapFont dialogB;
   private static BitmapFont dialogC;
   private static BitmapFont dialogD;

   private static int cellWidth;
   private static int charSpacing;
   private static int pageNumber;

   /**
    * Sixteen slots per row: drawTable reads cellValues[(row << 4) + column] for columns 0 to 6.
    */
   private static short[] cellValues;
   private static byte[] indices;
   private static Image[] cellIcons;

   private static int itemCount;
   /**
    * Three ints per list item: label index, a flag that is 1 when the item carries an option
    * value, and that option's row in optionTable.
    */
   private static int[] entries;
   private static int menuCursor;
   private static int listY;

   /**
    * Counts down once per drawMessage call while sound is off; 0 means no banner is shown.
    */
   public static int messageTimer;
   private static String messageText;
   private static int messageType;
   private static int keyboardType;
   private static int selectedIndex;
   private static int hoverX;
   private static int hoverY;
   private static int lastFlag;
   private static int firstVisible;
   private static int rangeHigh;
   private static int layoutMode;
   /**
    * Result of processButtons: 0 for no press, 1 for the left soft key, 2 for the right.
    */
   private static int menuSeb;
   private static int rowHeight;
   private static int rightButton;
   private static int leftButton;
   private static Image checkOffIcon;
   private static Image checkOnIcon;
   private static String[] messages;
   /**
    * Read as pairs by initSampleTable, each pair producing two sampleTable entries.
    */
   private static final int[] frequencies;
   private static short[] sampleTable;
   /**
    * drawClipped skips any strip that would reach within this many pixels of the top or bottom of
    * the 130-pixel area.
    */
   private static int edgeMargin;

   // Draws the soft key labels and records which one was pressed (1 = left, 2 = right).
   private static void processButtons(boolean ac) {
      // Reset first, so a frame without a soft key press reports 0.
      menuSeb = 0;
      if (leftButton == HIDDEN && rightButton == HIDDEN)
         return;
      // When ac is true, the left label appears only while the entry under the cursor has flag 0,
      // that is, no option value.
      if (leftButton != HIDDEN && (!ac || entries[menuCursor * 3 + 1] == 0)) {
         drawProgressBar (-2);
         drawText(labelText[leftButton], 21, 131, Graphics.HCENTER | Graphics.BOTTOM);
         if ((keyState & 0x201) != 0) {
            menuSeb = 1;
            // Clearing keyState consumes the press so it is not handled twice.
            keyState = 0;
         }
      }
      if (rightButton != HIDDEN) {
         drawProgressBar (85);
         drawText(labelText[rightButton], 110, 130, Graphics.HCENTER | Graphics.BOTTOM);
         if ((keyState & KEY_BACK) != 0) {
            menuSeb = 2;
            keyState = 0;
         }
      }
   }

   /**
    * Fills 13 rows; the separators sit 3 rows above and directly below the filled band.
    */
   private static final void drawHighlightBar(int y) {
      drawSeparator (y - 3, true);
      graphics.setColor(0x777777);
      graphics.fillRect(0, y, 130, 13);
      drawSeparator (y + 13, false);
   }

   private static final void initList(int y) {
      // entries holds three ints per item, so a 12-int array gives 4 items.
      itemCount = entries.length / 3;
      // With keyboardType 12 and sound on, the last item is left out of the count and never drawn
      // or reached.
      if (keyboardType == 12 && soundOn)
         itemCount--;

      // Passing -1 selects the default top position 53.
      if (y == -1)
         listY = 53;
      else
         listY = y;

      menuCursor = 0;
      selectSequence (0);
   }

   private static final void drawList() {
      int rows, cursor, i = 0, y = listY;
      // Up to four rows fit; shorter lists show every item with the cursor on its own row, longer
      // ones scroll.
      if (itemCount <= 4) {
         rows = itemCount;
         cursor = menuCursor;
      }
      else {
         rows = 4;
         cursor = 2;
         // first entry shown so that the cursor sits on the third row, wrapping around
         int first;
         // Example: itemCount 6 and menuCursor 0 give first = -2 + 6 = 4, so rows show items 4, 5,
         // 0, 1 with the cursor item on the third.
         if ((first = menuCursor - 2) < 0)
            first = itemCount + first;
         i = first * 3;
      }
      for (int j = 0; j < rows ; j++) {
         if (j != cursor) {
            // Items with flag 1 use the option style of the bar, the cursor row uses the selected
            // style.
            if (entries[i + 1] == 1) {
               drawColorBar(true, false, y, entries[i]);
            } else {
               drawColorBar(false, false, y, entries[i]);
            }
         }
         else {
            if (entries[i + 1] == 1) {
               drawColorBar(true, true, y, entries[i]);
            } else {
               drawColorBar(false, true, y, entries[i]);
            }
         }
         if (entries[i + 1] == 1) {
            // Option items also show left and right arrows and the current value centred at x 101.
            drawArrows(79, 123, y + (cellWidth >> 1) - 2);
            int option = entries[i + 2];
            int last = GameCanvas.optionTable[option][0];
            String s;
            // Option row 0 holds a number, shown with labelText[111] appended; other rows hold
            // label indices.
            if (option == 0)
               s = new StringBuffer().append(String.valueOf(
                     GameCanvas.optionTable[option][last])).append (' ')
                     .append (labelText[111]).toString();
            else
               s = labelText[GameCanvas.optionTable[option][last]];
            drawText (s, 101, y + (cellWidth >> 1), Graphics.HCENTER | Graphics.VCENTER);
         }

         // Rows are cellWidth + 1 pixels apart.
         y += cellWidth + 1;

         // Wraps back to the first triple so a scrolled list continues from item 0.
         if ((i += 3) >= itemCount * 3)
            i = 0;
      }
      // The up and down arrows appear only when the list scrolls.
      if (itemCount > 4) {
         drawCenteredTop (arrowUp, 65, listY - 3);
         drawCenteredBottom (arrowDown, 65, y - 2 + 3);
      }
   }

   private static final void drawShadedBarAt(int y) {
      drawSeparator (y - 2, true);
      graphics.setColor(0x6B756B);
      graphics.fillRect(0, y + 1, 130, 9);
      drawSeparator (y + 9 + 1, false);
   }

   /**
    * Draws three rows in all: with b true a light line above a two-row dark band (drawRect with
    * height 1 covers two rows), with b false the dark band first and the light line below it.
    */
   private static final void drawSeparator(int y, boolean b) {
      if (b) {
         graphics.setColor(0xEEEEEE);
         graphics.drawLine(0, y, 130, y);
         graphics.setColor(0x991111);
         graphics.drawRect(0, y + 1, 130, 1);
         return;
      }
      graphics.setColor(0x991111);
      graphics.drawRect(0, y, 130, 1);
      graphics.setColor(0xEEEEEE);
      graphics.drawLine(0, y + 2, 130, y + 2);
   }

   private static void drawSprite(Image i, int x, int y, int anchor) {
      graphics.drawImage(i, x, y, anchor);
   }

   private static void drawCenteredTop(Image i, int x, int y) {
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      // Centres on column 65; the clip lets through only the 4 rows between y - 4 and y, so with
      // the image bottom at y + 4 the visible slice ends 4 pixels above its bottom edge.
      graphics.setClip (65 - (i.getWidth() >> 1), y - 4, i.getWidth(), 4);
      graphics.drawImage(i, 65, y + 4, Graphics.HCENTER | Graphics.BOTTOM);
      // Restores the saved clip so later drawing is not cut off.
      graphics.setClip (clipX, clipY, clipWidth, clipHeight);
   }

   private static void drawCenteredBottom(Image i, int x, int y) {
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      // The clip height is one third of the image, and the image top sits 4 pixels above y, so
      // image rows 4 to 4 + height / 3 show.
      graphics.setClip (65 - i.getWidth() / 2, y, i.getWidth(), i.getHeight() / 3);
      graphics.drawImage(i, 65, y - 4, Graphics.TOP | Graphics.HCENTER);
      graphics.setClip (clipX, clipY, clipWidth, clipHeight);
   }

   // Draws one third of a sprite strip, skipped when it would cross the edge margin.
   public static final void drawClipped(Image i, int p, int clipt, int heigh, int x, int y, int anchor) {
      int clipHeight = graphics.getClipHeight();
      int clipWidth = graphics.getClipWidth();
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      // A bottom-centred strip: the clip is a band of heigh / 3 above y, and p shifts the image up
      // to choose the frame. Example: heigh 30, p 0 puts the image from y - 10 to y + 20, so rows
      // 0 to 9 show; p 10 shows rows 10 to 19.
      if ((Graphics.HCENTER & anchor) != 0 && (Graphics.BOTTOM & anchor) != 0) {
         if (y - heigh / 2 >= edgeMargin && y <= 130 - edgeMargin) {
            graphics.setClip(x - clipt / 2, y - heigh / 3, clipt, heigh / 3);
            graphics.drawImage (i, x, y + (heigh << 1) / 3 - p, anchor);
         }
      } else if ((Graphics.VCENTER & anchor) != 0 && (Graphics.LEFT & anchor) != 0) {
         if (y - heigh / 2 >= edgeMargin
               && y + heigh / 2 <= 130 - edgeMargin
         ) {
            graphics.setClip (x, y - heigh / 2, clipt / 3, heigh);
            graphics.drawImage (i, x - p, y, anchor);
         }
      } else {
         if (y >= edgeMargin
               && y + heigh / 2 <= 130 - edgeMargin
         ) {
            graphics.setClip(x - clipt / 2, y, clipt, heigh / 3);
            graphics.drawImage(i, x, y - p, anchor);
         }
      }
      // Restores the caller's clip whether or not anything was drawn.
      graphics.setClip (clipX, clipY, clipWidth, clipHeight);
   }

   private static final void drawOption(int i, int y, boolean value, boolean top, boolean dic) {
      int fgColor, x, textX, anchor;
      // Side 0 is the left column, with red lines and text right-aligned before the box; any other
      // value is the right column, with blue lines and text after the box.
      if (i == 0) {
         x = 52;
         fgColor = 0xFF3615;
         textX = 48;
         anchor = Graphics.VCENTER | Graphics.RIGHT;
      }
      else {
         x = 67;
         fgColor = 0x1DD6FF;
         textX = 83;
         anchor = Graphics.VCENTER | Graphics.LEFT;
      }
      // dic selects the fixed icon and message pair, top selects the item under menuCursor, and
      // otherwise the left-side icon and message 0 are shown.
      if (dic) {
         String s;
         if (i == 0) {
            s = messages[0];
            drawSprite (checkOffIcon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         }
         else {
            s = messages[1];
            drawSprite (checkOnIcon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         }
         graphics.setColor(0);
         graphics.drawRect(x, y, 12, 8);
         drawText (s, textX, y + 4, anchor);
      }
      else if (top) {
         drawSprite(images[menuCursor], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(0);
         graphics.drawRect(x, y, 12, 8);
         drawText (labels2[menuCursor], textX, y + 4, anchor);
      }
      else {
         drawSprite(checkOffIcon, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
         graphics.setColor(0);
         graphics.drawRect(x, y, 12, 8);
         drawText (messages[0], textX, y + 4, anchor);
      }
      if (value) {
         if (top) {
            // Packs three bytes of stringInfo into a 24-bit value, first byte highest;
            // drawPolyline reads only its five low nibbles.
            drawPolyline(((stringInfo[menuCursor][0] & 0xFF) << 16)
                  + ((stringInfo[menuCursor][1] & 0xFF) << 8)
                  + (stringInfo[menuCursor][2] & 0xFF), fgColor, 65, 51, 0);
            return;
         }
         // Without top, the shape comes from lastFlag.
         drawPolyline(lastFlag, fgColor, 65, 51, 0);
      }
   }

   // Draws a five-point shape around (65, 51); each nibble of flags sets one radius.
   private static final void drawPolyline(int flags, int color, int orgx, int orgy, int mode) {
      graphics.setColor (color);
      // Each radius is 19 + 3 * nibble, so 19 to 64; nibble 15 gives 64, which reproduces the
      // vertex vector at full length.
      int len = 3 * (flags & 0x0F) + 19;
      int ax = 65 + (len * hullVertices[0][0] >> 6);
      int ay = 51 + (len * hullVertices[0][1] >> 6);
      int bx, by, i = 5;
      // Starting from vertex 0, the loop visits vertices 4, 3, 2, 1, 0, drawing five edges, the
      // last one closing the shape back at vertex 0.
      while (i-- > 0) {
         len = 3 * (flags >> (i << 2) & 0x0F) + 19;
         bx = 65 + (len * hullVertices[i][0] >> 6);
         by = 51 + (len * hullVertices[i][1] >> 6);
         graphics.drawLine(ax, ay, bx, by);
         ax = bx;
         ay = by;
      }
   }

   private static final void drawScoreBox(int player, int qq) {
      Image img;
      int x, x2, anchor;
      // Player 0 sits on the left with the score right-aligned at x 44; the other player sits on
      // the right with the score left-aligned at x 86.
      if (player == 0) {
         x = 18;
         x2 = 44;
         anchor = Graphics.TOP | Graphics.RIGHT;
         img = checkOffIcon;
      }
      else {
         x = 100;
         x2 = 86;
         anchor = Graphics.TOP | Graphics.LEFT;
         img = checkOnIcon;
      }

      graphics.setColor(0);
      graphics.drawRect(x - 1, 19, 12, 8);
      drawSprite (img, x, 20, Graphics.TOP | Graphics.LEFT);
      // The font stays set to dialogC after this call until something else sets another.
      setFont(dialogC, lookupB);
      drawText (String.valueOf (playerScores[player]), x2, 17, anchor);
   }

   private static final void drawScoreHeader() {
      graphics.setColor(0x6B756B);
      graphics.fillRect(0, 17, 130, 15);
      graphics.setColor(0xEEEEEE);
      graphics.fillRect(0, 16, 130, 1);
      // A dash between the two score boxes, which drawScoreBox fills on either side.
      drawText("-", 65, 17, Graphics.TOP | Graphics.HCENTER);
      drawScoreBox(0, 20);
      drawScoreBox(1, 20);
   }

   private static void drawTitleBar(String title, int y) {
      graphics.setColor(0xCCCCCC);
      // The background is rowHeight tall, and its separator takes the last three rows.
      graphics.fillRect(0, y, 130, rowHeight);
      drawSeparator (y + rowHeight - 3, false);
      drawItems(title, '|', 65, y + (rowHeight >> 1) - 1, Graphics.HCENTER | Graphics.VCENTER);
   }

   // Draws a table of seven value columns with a header row and one row per entry.
   private static final void drawTable(int rows, int y0) {
      int a = Graphics.HCENTER | Graphics.VCENTER;
      // Each data row is 19 pixels tall, and the header band adds 12 more.
      int height = rows * 19;
      graphics.setColor(0x3A493A);
      graphics.fillRect (0, y0, 130, height + 12);
      graphics.setColor(0x899389);
      graphics.fillRect(0, y0 + 1, 130, 1);
      graphics.setColor(0x6B756B);
      graphics.fillRect(0, y0 + 2, 130, 9);
      // The header starts with labelText[58] and the 1-based page number.
      drawText(new StringBuffer().append (labelText[58]).append(' ')
            .append (String.valueOf (pageNumber + 1)).toString(),
                  14, y0 + 6, a);

      // Seven columns 14 pixels wide, starting at x 32 and ending at x 130.
      int x = 32;
      for (int n = 0; n < 7; n++) {
         drawText (labelText[columnLabelIds[n]], x + 7, y0 + 6, a);
         if ((n & 1) != 0)
            graphics.setColor(0x777777);
         else
            graphics.setColor (0xCCCCCC);
         graphics.fillRect(x, y0 + 12, 14, height);
         x += 14;
      }

      int y = y0 + 12;
      int k, j, nx;
      for (j = 0; j < rows; j++) {
         k = firstVisible + j;

         String rate;
         // With layoutMode 9 row numbers repeat 1 to 4; example: firstVisible + j = 5 gives (5 &
         // 3) + 1 = 2.
         if (layoutMode == 9)
            rate = String.valueOf ((firstVisible + j & 3) + 1);
         else
            rate = String.valueOf (firstVisible + j + 1);
         drawText (new StringBuffer().append(rate).append('.').toString(), 13, y + 15, Graphics.RIGHT | Graphics.BOTTOM);
         graphics.setColor(0);
         graphics.drawRect (14, y + 4, 12, 8);
         drawSprite (cellIcons[indices[k]], 15, y + 4 + 1, Graphics.TOP | Graphics.LEFT);
         nx = 32;
         for (int i = 0; i < 7; i++) {
            // The row whose index is 0 gets its own cyan cell shading behind the values.
            if (indices[k] == 0) {
               if ((i & 1) != 0)
                  graphics.setColor(0x7799AA);
               else
                  graphics.setColor(0x99DDEE);
               graphics.fillRect(nx, y, 14, 19);
               graphics.setColor(0x897538);
            }
            // The row's values start at indices[k] * 16 in cellValues.
            drawText(String.valueOf (cellValues[(indices[k] << 4) + i]), nx + 7, y + 9, a);
            nx += 14;
         }
         graphics.setColor(0x897538);
         graphics.fillRect(32, y + 18, 130, 1);
         y += 19;
      }
      // Closes the table just below the last data row.
      drawSeparator(y0 + 11 + height + 1, false );
   }

   private static void drawGridBackground(int x, int y, int color) {
      graphics.setColor(0x222222);
      // Fills the area between y 11 and 119, then darkens every other row and adds light bars at
      // the top and bottom.
      graphics.fillRect(0, 11, 130, 108);

      graphics.setColor(0x444444);
      for (int i = 0; i < 106; i += 2) {
         graphics.fillRect(0, i + 11, 130, 1);
      }
      graphics.setColor(0xDDCCCC);
      graphics.fillRect(0, 11, 130, 2);
      graphics.fillRect(0, 117, 130, 2);
   }

   private static final void drawSlots(int slotCount, int xLeft, int columns, int page) {
      for (int i = 0; i != slotCount; i++) {
         if (menuCursor == i)
            graphics.setColor(0xBC0000);
         else
            graphics.setColor(0x6B756B);
         // Slots step 31 pixels across and 32 down from y 44, with columns slots per row.
         int sx = xLeft + 5 + 31 * (i % columns);
         int sy = 44 + 32 * (i / columns);
         graphics.drawRect(sx - 1, sy - 1, 21, 25);
         graphics.setClip(sx, sy, 20, 24);
         // sprites is read as a vertical strip of 24-pixel frames; shifting it up by (page + i) *
         // 24 shows frame page + i in the clipped slot.
         drawSprite (sprites, sx, sy - (page + i) * 24, Graphics.TOP | Graphics.LEFT);
         // Resets the clip to the full 130 by 130 area instead of any clip saved earlier.
         graphics.setClip(0, 0, 130, 130);
      }
   }

   private static void setMessage(String msg, int type) {
      messageText = msg;
      messageType = type;
      // Types 1 and 2 run 36 ticks; other types add extraDelay.
      switch (type) {
         case 1:
         case 2:
            messageTimer = 36;
            return;
         default:
            messageTimer = 36 + extraDelay;
            return;
      }
   }

   // Animates the message banner: it opens, shows its content, then closes as the timer runs down.
   private static void drawMessage(int level) {
      if (0 == messageTimer)
         return;
      int txtbuf;
      // Type 3 gets 36 extra ticks, held back before the banner starts opening.
      if (messageType == 3)
         txtbuf = 36;
      else
         txtbuf = 0;
      // Nothing is drawn while the adjusted timer is above 36.
      if (messageTimer - txtbuf <= 36) {
         int px;
         if (messageType == 1)
            px = 20;
         else if (messageType == 3)
            px = 25;
         else
            px = 16;
         int k;
         // Opening over 4 ticks: with px 16, a timer of 36 gives k 0, 35 gives 4, and 32 gives 16;
         // k then holds at px and shrinks again over the last 4 ticks, reaching 0 at a timer of 1.
         if (messageTimer - txtbuf >= 32)
            k = (36 - messageTimer + txtbuf) * px / 4;
         else if (4 < messageTimer)
            k = px;
         else
            k = (messageTimer - 1) * px / 4;
         // The band is centred on row 65 and k + 1 rows tall, filled by drawing bannerImage2 every
         // second row.
         int startx = 65 - (k >> 1);
         int endx = startx + k + 1;

         for (int sy = startx; sy < endx; sy += 2) {
            drawSprite (bannerImage2, 0, sy, Graphics.TOP | Graphics.LEFT);
         }
         // The trim lines slide in as the adjusted timer goes from 32 to 27 (len 0 to 128) and
         // slide out as the timer goes from 9 to 5.
         if (4 < messageTimer && messageTimer - txtbuf < 32) {
            int len;
            if (messageTimer - txtbuf >= 27)
               len = (32 - messageTimer + txtbuf << 7) / 5;
            else if (9 < messageTimer)
               len = 128;
            else
               len = (messageTimer - 4 << 7) / 5;
            graphics.setColor(0xC6CB92);
            graphics.fillRect(130 - len, startx - 1, len, 1);
            graphics.fillRect(0, endx, len, 1);
            graphics.fillRect(130 - len + 8, startx - 3, len, 1);
            graphics.fillRect(0, endx + 2, len - 8, 1);
            // Content shows only while the trim lines are fully extended.
            if (9 < messageTimer && messageTimer - txtbuf < 27) {
               if (messageType == 1) {
                  drawSprite (bannerImage, 65, 65, Graphics.HCENTER | Graphics.VCENTER);
               } else {
                  setFont(dialogD, lookupC);
                  drawText (messageText, 65, 65, Graphics.HCENTER | Graphics.VCENTER);
               }
               // Restores dialogB as the default font after the banner content.
               setFont(dialogB, lookupA);
            }
         }
      }
      // The timer stands still while sound is on.
      if (!soundOn)
         messageTimer--;
   }

   private static final void drawGrid(int page) {
      graphics.setColor(0xCCCCCC);
      graphics.fillRect(0, 74, 130, 28);

      // Shows up to rangeHigh - firstVisible icons, 8 per row with a 16-pixel pitch, in rows 14
      // pixels apart from y 77.
      for (int k, j, i = 0; i + firstVisible < rangeHigh; i++) {
         j = i + firstVisible;
         k = 1 + 16 * (i % 8);
         int fy = 77 + 14 * (i / 8);
         // The selected item gets a red frame only while hoverX equals hoverY.
         if (selectedIndex == j && hoverX == hoverY) {
            graphics.setColor(0xBC0000);
            graphics.drawRect(k - 2, fy - 2, 16, 12);
            graphics.setColor(0xFF3615);
            graphics.drawRect(k - 1, fy - 1, 14, 10);
         }
         // The cursor frame is drawn after the selection frame, so it covers it when both fall on
         // the same item.
         if (menuCursor == j) {
            graphics.setColor(0xF3D6F3);
            graphics.drawRect(k - 2, fy - 2, 16, 12);
            graphics.setColor(0x913791);
            graphics.drawRect(k - 1, fy - 1, 14, 10);
         }
         graphics.setColor(0);
         graphics.drawRect(k, fy, 12, 8);
         drawSprite(images[j], k + 1, fy + 1, Graphics.TOP | Graphics.LEFT);
      }
      graphics.setColor(0xCCCCCC);
      graphics.drawRect(0, 102, 130, 0);
      graphics.setColor(0x777777);
      graphics.fillRect(0, 103, 130, charSpacing);

      drawSeparator(102 + charSpacing, false);

      drawCenteredTop (arrowUp, 65, 70);
      drawCenteredBottom(arrowDown, 65, 102 + charSpacing + 4);

      // Shows the label of the item under the cursor.
      drawText (labels[menuCursor], 65, 102, Graphics.TOP | Graphics.HCENTER);
   }

   // Moves the cursor through a grid with rightJump columns and leftJump rows, scrolling the visible range.
   private static final void moveCursor(int opsLength, int rightJump, int leftJump) {
      if ((keyState & KEY_RIGHT) != 0) {
         // Right wraps within a row; example with 8 columns: cursor 7 becomes 8, and 8 % 8 == 0
         // brings it back to 0.
         if (++menuCursor % rightJump == 0) {
            menuCursor -= rightJump;
            return;
         }
         // On a short last row, moving past the end goes back to the row start; example: opsLength
         // 20, cursor 19 becomes 20, and 20 - 20 % 8 = 16.
         if (menuCursor >= opsLength) {
            menuCursor -= opsLength % rightJump;
            return;
         }
      }
      else if ((keyState & KEY_LEFT) != 0) {
         if (menuCursor % rightJump != 0) {
            menuCursor--;
            return;
         }
         // Left from column 0 jumps to the row end, pulled back to the last item on a short row;
         // example: opsLength 20, cursor 16 becomes 23, and 23 - (8 - 4) = 19.
         if ((menuCursor += rightJump - 1) >= opsLength) {
            menuCursor -= rightJump - opsLength % rightJump;
            return;
         }
      }
      else if ((keyState & (KEY_UP | KEY_DOWN)) != 0) {
         if ((keyState & KEY_UP) != 0) {
            // Up from the top row wraps to the same column of the last row, limited to the last
            // item, and scrolls to show the last two rows.
            if (menuCursor < rightJump) {
               if ((menuCursor = rightJump * (leftJump - 1) + menuCursor) >= opsLength)
                  menuCursor = opsLength - 1;
               firstVisible = (leftJump - 2) * rightJump;
            }
            else if ((menuCursor -= rightJump) < firstVisible)
               firstVisible -= rightJump;
         }
         else if ((keyState & KEY_DOWN) != 0) {
            // Down past the end: a column that is missing on the short last row lands on the last
            // item, otherwise it wraps to the top row. Example: opsLength 20, 3 rows of 8: cursor
            // 13 becomes 21, which is below 24, so it goes to 19; cursor 17 becomes 25, so 25 % 8
            // = 1.
            if ((menuCursor += rightJump) >= opsLength) {
               if (menuCursor < leftJump * rightJump) {
                  menuCursor = opsLength - 1;
                  firstVisible = (leftJump - 2) * rightJump;
               }
               else {
                  menuCursor %= rightJump;
                  firstVisible = 0;
               }
            }
            else if (menuCursor >= rangeHigh)
               firstVisible += rightJump;
         }
         // The visible window is two rows, limited to opsLength; it is updated only on up or down.
         if ((rangeHigh = firstVisible + (rightJump << 1)) > opsLength) {
            rangeHigh = opsLength;
         }
      }
   }

   // Builds sampleTable from the value pairs in frequencies.
   private static void initSampleTable() {
      sampleTable = new short[frequencies.length];
      int v = frequencies.length;
      // Walks the pairs from the end: v lands on the first item of each pair, so an odd length
      // leaves entry 0 unset.
      while (v-- > 1) {
         int ag1 = frequencies[v];
         int alast = frequencies[--v];
         int ag2 = ag1 * 144 >> 8;
         // Example: ag1 0 gives 69694208 / 39673 + 5 = 1756 + 5 = 1761, so the second output is 0.
         int a0 = 69694208 / ((ag1 * 211 >> 8) + 39673) + 5;
         // a0 scales both values, with a right shift of 16 bits afterwards.
         sampleTable[v] = (short) (a0 * alast >> 16);
         sampleTable[v + 1] = (short) (a0 * ag2 >> 16);
      }
   }
}
