/*
 * Static helpers that run list and squad screens on a 240x320 canvas through Game.graphics. They
 * move a cursor from the bits in Game.keyState[4] and keep a visible window over a list in
 * Game.rangeStart and Game.rangeEnd. Rows are drawn from the slot records in Game.itemData.
 * resetList must run before drawList, because it sets cursorLimit, menuTop, the window and the
 * itemState array that drawList reads and updates. moveSquadCursor and drawSquadScreen share a
 * fixed window of 14 rows over 16 squad entries.
 */
import javax.microedition.lcdui.Image;

public final class ListScreen
{
    /**
     * Extends the range from start over the following items whose key (the second int of each
     * pair) is not larger than the start item's key, stopping at the first larger one. Keys
     * 1,1,2,2,3 with start 2 give rangeEnd 4. With no larger key the range runs to creditCount.
     */
    public static final void updateRangeEnd(int start) {
        Game.rangeStart = start;

        // Each item is a pair of ints, so item i's key is at index 2i+1.
        int key = Game.creditIds[(Game.rangeStart << 1) + 1];

        for (int i = Game.rangeStart; i < Game.creditCount; ++i) {
            if (Game.creditIds[(i << 1) + 1] > key) {
                Game.rangeEnd = i;
                return;
            }
        }

        Game.rangeEnd = Game.creditCount;
    }

    /**
     * Mirror of updateRangeEnd that works backwards. The key is the one of item end-1, the last
     * item in the range, and rangeStart becomes the index just after the first earlier item with a
     * smaller key. Keys 1,1,2,2,3 with end 4 read key 2, skip items 3 and 2 and stop at item 1,
     * giving rangeStart 2. If no key is smaller the range starts at 0. end must be at least 1,
     * because end 0 reads index -1 and throws.
     */
    public static final void updateRangeStart(int end) {
        Game.rangeEnd = end;

        int key = Game.creditIds[(Game.rangeEnd << 1) - 1];

        for (int i = Game.rangeEnd; i-- > 0;) {
            if (Game.creditIds[(i << 1) + 1] < key) {
                Game.rangeStart = i + 1;
                return;
            }
        }

        Game.rangeStart = 0;
    }

    /**
     * Moves the cursor over a grid of total items laid out in rows of columns cells. Of the three
     * masks, the first steps one cell forward, the second one cell back and the third a whole row,
     * where 513 moves up and its other bits move down. The forward and back steps wrap inside the
     * current row and never scroll.
     */
    public static final void moveCursor(int total, int columns, int rows, boolean wrap) {
        if ((Game.keyState[4] & 8200) != 0) {
            // Stepping past the row end lands on a multiple of columns, so the step goes back a
            // full row to the row start. With columns 3, cursor 2 becomes 3 and then 0.
            if (++Game.cursor % columns == 0) {
                Game.cursor -= columns;
                return;
            }

            // On a short last row the cursor wraps to that row's start. With total 7 and columns
            // 3, cursor 6 becomes 7, and 7 - 7 % 3 = 6.
            if (Game.cursor >= total) {
                Game.cursor -= total % columns;
                return;
            }
        } else if ((Game.keyState[4] & 2052) != 0) {
            if (Game.cursor % columns != 0) {
                --Game.cursor;
                return;
            }

            // From a row start the cursor jumps to the row end and is clamped to the last item.
            // With columns 3 and total 7, cursor 6 becomes 8 and is clamped to 6.
            if ((Game.cursor += columns - 1) >= total) {
                Game.cursor = total - 1;
                return;
            }
        } else if ((Game.keyState[4] & 33283) != 0) {
            if ((Game.keyState[4] & 513) != 0) {
                if (Game.cursor >= columns) {
                    // Scrolls the window up one row when the cursor leaves its top.
                    if ((Game.cursor -= columns) < Game.rangeStart) {
                        Game.rangeStart -= columns;
                    }
                } else {
                    // From the top row the cursor wraps to the same column in the last row. If
                    // that cell is empty, a short grid without wrap moves one row higher and any
                    // other grid takes the last item.
                    if ((Game.cursor += columns * (rows - 1)) >= total) {
                        if (!wrap && rows <= 4) {
                            Game.cursor -= columns;
                        } else {
                            Game.cursor = total - 1;
                        }
                    }

                    if (rows > 4) {
                        // Grids taller than four rows then show their last four rows. With rows 6
                        // and columns 3, rangeStart becomes 6.
                        Game.rangeStart = (rows - 4) * columns;
                    }
                }
            } else if ((Game.cursor += columns) < total) {
                if (Game.cursor >= Game.rangeEnd) {
                    Game.rangeStart += columns;
                }
            } else if (!wrap && rows <= 4 || Game.cursor >= rows * columns) {
                Game.cursor %= columns;
                Game.rangeStart = 0;
            } else {
                Game.cursor = total - 1;

                if (rows > 4) {
                    Game.rangeStart = (rows - 4) * columns;
                }
            }

            // four rows are visible at a time
            Game.rangeEnd = Game.rangeStart + (columns << 2);
        }
    }

    /**
     * Fills a 19-pixel band across the screen with a one-pixel line at its top and bottom. It then
     * draws two dark tabs that mirror each other about the centre: the left tab starts at x and
     * the right tab ends at 240 - x. Each tab has a 15x19 end cap from iconSheet at both ends,
     * placed with the Sprite transforms.
     */
    public static final void drawTitleBar(int y, int x, int width) {
        Game.graphics.setColor(13421772);
        Game.graphics.fillRect(0, y, 240, 19);
        Game.graphics.setColor(7829367);
        Game.graphics.fillRect(0, y, 240, 1);
        Game.graphics.fillRect(0, y + 19 - 1, 240, 1);
        Game.graphics.setColor(2236962);
        Game.graphics.drawImage(Game.iconSheet, x, y, 20);
        Game.graphics.fillRect(x + 15, y + 2, width, 15);
        Game.graphics.drawRegion(Game.iconSheet, 0, 0, 15, 19, 3, x + 15 + width, y, 20);
        Game.graphics.drawRegion(Game.iconSheet, 0, 0, 15, 19, 2, 225 - x, y, 20);
        Game.graphics.fillRect(225 - x - width, y + 2, width, 15);
        Game.graphics.drawRegion(Game.iconSheet, 0, 0, 15, 19, 1, 210 - x - width, y, 20);
    }

    public static final void drawDivider(int y) {
        // A 3-pixel stripe with a one-pixel line of another colour in its middle.
        Game.graphics.setColor(10031377);
        Game.graphics.fillRect(0, y, 240, 3);
        Game.graphics.setColor(15658734);
        Game.graphics.fillRect(0, y + 1, 240, 1);
    }

    /**
     * Draws one 15-pixel list row as stacked horizontal colour bands with end caps. drawList
     * passes style 1 for the cursor row and 2 for a disabled row; any other value gets the normal
     * palette. When mirrored, the row grows leftwards from x and the caps are flipped
     * horizontally, so x is its right edge.
     */
    public static final void drawRowBackground(int style, int x, int y, int width, int indent, boolean mirrored) {
        Image leftCap;
        Image rightCap;
        int edgeColor;
        int baseColor;
        int midColor;
        int lightColor;
        int shadowColor;
        switch(style) {
            case 1:
                leftCap = Game.capLeftHi;
                rightCap = Game.capRightHi;
                edgeColor = 15658734;
                baseColor = 10031377;
                midColor = 13369361;
                lightColor = 15597568;
                shadowColor = 6684672;
                break;
            case 2:
                leftCap = Game.capLeftMid;
                rightCap = Game.capRightMid;
                edgeColor = 1118481;
                baseColor = 4473924;
                midColor = 5592405;
                lightColor = 6710886;
                shadowColor = 3355443;
                break;
            default:
                leftCap = Game.capLeft;
                rightCap = Game.capRight;
                edgeColor = 2236962;
                baseColor = 11184810;
                midColor = 13421772;
                lightColor = 16777215;
                shadowColor = 7829367;
                break;
        }

        int totalWidth = width + indent;
        int indentOffset = 0;
        int left = x;

        if (mirrored) {
            indentOffset = indent;
            left = x - totalWidth;
        }

        Game.graphics.setColor(edgeColor);
        Game.graphics.fillRect(left, y, totalWidth, 1);
        Game.graphics.setColor(baseColor);
        Game.graphics.fillRect(left, y + 1, totalWidth, 11);
        Game.graphics.setColor(midColor);
        Game.graphics.fillRect(left, y + 3, totalWidth, 7);
        Game.graphics.setColor(lightColor);
        Game.graphics.fillRect(left, y + 5, totalWidth, 3);
        Game.graphics.setColor(baseColor);
        // The indent area below the middle of the row is filled with the shadow colour, which
        // makes the raised face shift right by indent.
        Game.graphics.fillRect(x - indentOffset, y + 7, indent, 1);
        Game.graphics.setColor(shadowColor);
        Game.graphics.fillRect(x - indentOffset, y + 8, indent, 6);
        Game.graphics.fillRect(left, y + 12, totalWidth, 2);
        Game.graphics.setColor(edgeColor);
        Game.graphics.fillRect(left, y + 14, totalWidth, 1);

        if (!mirrored) {
            Game.graphics.drawImage(leftCap, left + indent, y, 20);
            Game.graphics.drawImage(rightCap, left + totalWidth, y, 20);
        } else {
            Game.graphics.drawRegion(leftCap, 0, 0, 17, 15, 2, x - 17 - indent, y, 20);
            Game.graphics.drawRegion(rightCap, 0, 0, 13, 15, 2, left - 13, y, 20);
        }
    }

    public static final void drawScrollArrows(int total, int x, int topY, int bottomY, int anchor) {
        if (Game.rangeStart > 0) {
            // The top arrow is arrowImage flipped vertically and appears only when rows are hidden
            // above. Anchor 16 is TOP, combined with the caller's horizontal anchor.
            Game.graphics.drawRegion(Game.arrowImage, 0, 0, 13, 11, 1, x, topY, 16 | anchor);
        }

        // The bottom arrow appears only when rows are hidden below.
        if (Game.rangeEnd < total) {
            Game.graphics.drawImage(Game.arrowImage, x, bottomY, 16 | anchor);
        }
    }

    /**
     * cursorImage holds two 11x8 frames side by side, and frame 1 marks the cursor row. The left
     * copy is cut out with a clip and the right copy is a mirrored region, so the two point at
     * each other. The clip is reset to the full 240x320 screen between them.
     */
    public static final void drawSelectionMarker(int index, int leftX, int rightX, int y) {
        int frame = 0;

        if (index == Game.cursor) {
            frame = 1;
        }

        Game.graphics.setClip(leftX, y, 11, 8);
        Game.graphics.drawImage(Game.cursorImage, leftX - frame * 11, y, 20);
        Game.graphics.setClip(0, 0, 240, 320);
        Game.graphics.drawRegion(Game.cursorImage, frame * 11, 0, 11, 8, 2, rightX, y, 20);
    }

    /**
     * Draws fixed-point gradients at the top and bottom 55 rows and a solid middle. (row << 8) /
     * 55 is the blend fraction in 1/256 steps: row 0 gives the edge colour and row 54 gives
     * 251/256 of the way to color. Rows 55 to 264 are solid and the bottom gradient covers 265 to
     * 319, so the whole screen is filled. It also stores color as rowColor, which drawList uses to
     * clear rows.
     */
    public static final void drawGradientBackground(int color, int edgeColor) {
        Game.rowColor = color;
        int edgeRed = edgeColor >> 16 & 255;
        int edgeGreen = edgeColor >> 8 & 255;
        int edgeBlue = edgeColor & 255;
        int deltaRed = (color >> 16 & 255) - edgeRed;
        int deltaGreen = (color >> 8 & 255) - edgeGreen;
        int deltaBlue = (color & 255) - edgeBlue;

        // blend from the edge color towards the base color at top and bottom
        for (int row = 0; row < 55; ++row) {
            int red = ((row << 8) / 55 * deltaRed >> 8) + edgeRed;
            int green = ((row << 8) / 55 * deltaGreen >> 8) + edgeGreen;
            int blue = ((row << 8) / 55 * deltaBlue >> 8) + edgeBlue;
            Game.graphics.setColor(red, green, blue);
            Game.graphics.fillRect(0, row, 240, 1);
            Game.graphics.fillRect(0, 319 - row, 240, 1);
        }

        Game.graphics.setColor(color);
        Game.graphics.fillRect(0, 55, 240, 210);
    }

    public static final void drawBackground() {
        Game.rowColor = 13421772;
        // The band encloses cursorLimit rows of 15 pixels, not just the rows in the window.
        drawHeaderBand(Game.menuTop, Game.menuTop + Game.cursorLimit * 15, (byte)0);
    }

    public static final void drawHeader(int stringIndex, int y) {
        Game.setFont(Game.bigFont, Game.bigFontTable);
        // Anchor 3 centres the text on x 120 both ways, and the default font is restored
        // afterwards.
        Game.drawText(Game.texts[stringIndex], 120, y, 3);
        Game.setFont(Game.defaultFont, Game.defaultFontTable);
    }

    public static final void drawCaption(int stringIndex) {
        // The caption sits above the list: 19 pixels for the bar and 3 pixels of gap. When a text
        // bar of textHeight is present, the caption moves up by textHeight + 10 more. With menuTop
        // 100 and no text bar, y is 100 - 22 - 3 = 75.
        int y = Game.menuTop - 19;
        y -= 3;

        if (Game.textHeight != 0) {
            y -= Game.textHeight + 8 + 2;
        } else {
            y -= 3;
        }

        drawTitleBar(y, 15, 11);
        Game.setFont(Game.bigFont, Game.bigFontTable);
        Game.drawText(Game.texts[stringIndex], 120, y + 9, 3);
        Game.setFont(Game.defaultFont, Game.defaultFontTable);
    }

    public static final void setMode(int mode) {
        // Replaces the low two bits of itemData[203]. mode is ORed in without a mask, so it must
        // be 0 to 3 or it sets higher bits.
        Game.itemData[203] = (short)(Game.itemData[203] & -4 | mode);
    }

    // each slot takes three shorts in itemData; the third holds the flag bits
    public static final void setItemTarget(int slot, int value) {
        int index = slot * 3 + 2;
        // -2033 clears bits 4 to 10 of the flags word, and value is placed there. Only 0 to 127
        // fits, because higher bits of value reach bits 11 to 14, which drawList reads as the
        // setting slot.
        Game.itemData[index] = (short)(Game.itemData[index] & -2033 | value << 4);
    }

    public static final void setItemText(int slot, int value) {
        // The first short of a slot is the texts index of its label.
        Game.itemData[slot * 3] = (short)value;
    }

    public static final void setItemDisabled(int slot, boolean disabled) {
        int index = slot * 3 + 2;

        if (disabled) {
            // Bit 15, the sign bit of the short, marks a disabled slot. resetList skips such slots
            // and drawList draws them with style 2.
            Game.itemData[index] |= -32768;
        } else {
            Game.itemData[index] &= 32767;
        }
    }

    public static final void updateItemTarget(int slot, byte mask) {
        // Stores 24 when statusMask shares no bit with mask, and 25 otherwise.
        if ((Game.statusMask & mask) == 0) {
            setItemTarget(slot, 24);
        } else {
            setItemTarget(slot, 25);
        }
    }

    /**
     * Expands menuItems, picks the first enabled item as cursor and sizes the window. top -1
     * centres the visible rows vertically.
     */
    public static final void resetList(int top) {
        // a leading -1 means: count, then one id repeated count times
        if (Game.menuItems[0] == -1) {
            Game.repeatMode = true;
            Game.cursorLimit = Game.menuItems[1];
            short repeatedId = Game.menuItems[2];
            // The expanded array replaces menuItems, so the count and id header are gone. A later
            // call treats the array as a plain id list.
            Game.menuItems = new short[Game.cursorLimit];

            for (int i = 0; i < Game.cursorLimit; ++i) {
                Game.menuItems[i] = repeatedId;
            }
        } else {
            Game.repeatMode = false;
            Game.cursorLimit = Game.menuItems.length;
        }

        Game.itemState = new byte[Game.cursorLimit];
        Game.cursor = 0;

        // The cursor starts at 0, and each disabled item found at the cursor pushes it one
        // further, so it stops on the first enabled item. That item's itemState is its active
        // indent: 4 if flag bit 0 is set, else 20. Every other item gets 0. With items 0 and 1
        // disabled and item 2 enabled, the cursor ends at 2.
        for (int i = 0; i < Game.cursorLimit; ++i) {
            int base = Game.menuItems[i] * 3;

            if (Game.cursor == i) {
                if ((Game.itemData[base + 2] & -32768) == 0) {
                    if ((Game.itemData[base + 2] & 1) != 0) {
                        Game.itemState[i] = 4;
                    } else {
                        Game.itemState[i] = 20;
                    }

                    continue;
                }

                ++Game.cursor;
            }

            Game.itemState[i] = 0;
        }

        // With every item disabled the cursor ends at cursorLimit, past the last item, and it is not
        // reset here.
        if (Game.cursor >= Game.cursorLimit) {
            Game.selectedIndex = -1;
        }

        Game.rangeStart = 0;
        int visibleRows;

        // At most 12 rows are visible, and longer lists scroll.
        if (Game.cursorLimit > 12) {
            Game.rangeEnd = Game.rangeStart + 12;
            visibleRows = 12;
        } else {
            Game.rangeEnd = Game.cursorLimit;
            visibleRows = Game.cursorLimit;
        }

        if (top == -1) {
            // The shift binds after the subtraction, so this is half of the free height. Five rows
            // give (320 - 75) >> 1 = 122.
            Game.menuTop = 320 - visibleRows * 15 >> 1;
        } else {
            Game.menuTop = top;
        }
    }

    public static final void drawTrialRibbon() {
        // Only when Game.demo is set, a mirrored row band ending at the right screen edge carries
        // texts[115], right-aligned by anchor 10.
        if (Game.demo) {
            drawRowBackground(0, 240, 61, 102, 0, true);
            Game.drawText(Game.texts[115], 225, 69, 10);
        }
    }

    /**
     * Draws the rows rangeStart to rangeEnd, 15 pixels apart, from menuTop. Flag bit 0 marks a
     * value row, which is wider, takes the smaller active indent and shows a setting value between
     * two markers. A disabled row keeps the indent stored in itemState, the cursor row takes the
     * active indent and other rows take 0. The indent drawn is written back to itemState.
     */
    public static final void drawList(String[] labels) {
        int y = Game.menuTop;

        for (int index = Game.rangeStart; index < Game.rangeEnd; ++index) {
            int base = Game.menuItems[index] * 3;
            byte indent = Game.itemState[index];
            int activeIndent;
            int rowWidth;

            if ((Game.itemData[base + 2] & 1) != 0) {
                activeIndent = 4;
                rowWidth = 223;
            } else {
                activeIndent = 20;
                rowWidth = 192;
            }

            int style;

            if ((Game.itemData[base + 2] & -32768) != 0) {
                style = 2;
            } else if (index == Game.cursor) {
                indent = (byte)activeIndent;
                style = 1;
            } else {
                indent = 0;
                style = 0;
            }

            // Unless Game.dirty has a bit above bit 0 set, only the cursor and hover rows are
            // repainted. Other rows keep what is on screen but still advance y.
            if ((Game.dirty & -2) != 0 || index == Game.cursor || index == Game.previousCursor) {
                Game.graphics.setColor(Game.rowColor);
                Game.graphics.fillRect(0, y, 240, 15);
                drawRowBackground(style, 0, y, rowWidth, indent, false);
                int textIndex = Game.itemData[base];

                if (Game.repeatMode) {
                    // In repeat mode every row shares one slot, so the row index steps through
                    // consecutive strings. Base text 40 on row 2 reads texts[42].
                    textIndex += index;
                }

                Game.drawText(Game.texts[textIndex], 15 + indent, y + 8, 6);

                if ((Game.itemData[base + 2] & 1) != 0) {
                    drawSelectionMarker(index, 114, 205, y + 4);
                    String valueText = null;
                    // Bits 11 to 14 of the flags word select a settings entry. With a string
                    // base that entry offsets a string index; with -1 the number itself is
                    // printed.
                    int settingSlot = Game.itemData[base + 2] >> 11 & 15;

                    if (Game.itemData[base + 1] != -1) {
                        // With string base 60 and setting value 2, the value shown is texts[62].
                        valueText = Game.texts[Game.itemData[base + 1] + Game.settings[settingSlot]];
                    } else {
                        valueText = String.valueOf(Game.settings[settingSlot]);
                    }

                    Game.drawText(valueText, 165, y + 8, 3);
                }
            }

            Game.itemState[index] = indent;
            y += 15;
        }

        // Arrows appear only for lists longer than the 12 visible rows. They sit at x 226,
        // left-anchored, 11 pixels above menuTop and at the y just below the last drawn row.
        if (Game.cursorLimit > 12) {
            drawScrollArrows(Game.cursorLimit, 226, Game.menuTop - 11, y, 4);
        }
    }

    /**
     * Frames a block between top and bottom with a 2-pixel stripe and a one-pixel outer line on
     * each side. Bit 0 of icons puts headerIcons below the block, anchored bottom-left by 36. Bit
     * 1 puts a 16x16 region turned 180 degrees at the top right.
     */
    public static final void drawHeaderBand(int top, int bottom, byte icons) {
        Game.graphics.setColor(15658734);
        Game.graphics.fillRect(0, top - 3, 240, 1);
        Game.graphics.fillRect(0, bottom + 2, 240, 1);
        Game.graphics.setColor(10031377);
        Game.graphics.fillRect(0, top - 2, 240, 2);
        Game.graphics.fillRect(0, bottom, 240, 2);

        if ((icons & 1) != 0) {
            Game.graphics.drawImage(Game.headerIcons, 0, bottom + 3, 36);
        }

        if ((icons & 2) != 0) {
            Game.graphics.drawRegion(Game.headerIcons, 0, 0, 16, 16, 3, 224, top - 3, 20);
        }
    }

    public static final void drawBadge(int x, int y, int frame, int borderColor) {
        Game.graphics.setColor(borderColor);
        // drawRect covers 21x14 pixels, so the 19x12 clip inside it leaves a one-pixel border.
        Game.graphics.drawRect(x, y, 20, 13);
        // badgeStrip is a vertical strip of 12-pixel frames, and the clip exposes one of them.
        Game.graphics.setClip(x + 1, y + 1, 19, 12);
        Game.graphics.drawImage(Game.badgeStrip, x + 1, y + 1 - frame * 12, 20);
        Game.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a team's badge and name on the left when align is 4 (LEFT) and on the right otherwise,
     * each side with its own line colour. When fromCursor is set, the badge frame, label and
     * packed stats come from the cursor's entry. Otherwise index 0 or 1 picks a fixed badge image
     * and a row of sideTeams.
     */
    public static final void drawTeamBox(int index, int y, int align, boolean fromCursor, boolean drawStats) {
        int iconX;
        int textX;
        int lineColor;

        if (align == 4) {
            iconX = 18;
            textX = 47;
            lineColor = 13369361;
        } else {
            iconX = 201;
            textX = 193;
            lineColor = 2285055;
        }

        int stats;
        String label;

        if (fromCursor) {
            // teamTable holds five entries per item and labels two; the second label is
            // used.
            drawBadge(iconX, y, Game.teamTable[Game.cursor * 5 + 1], 7829367);
            label = Game.labels[(Game.cursor << 1) + 1];
            stats = Game.teamTable[Game.cursor * 5 + 3];
        } else {
            Image icon = index == 0 ? Game.homeBadge : Game.awayBadge;
            Game.graphics.drawImage(icon, iconX, y, 20);
            label = Game.menuLabels[(index << 1) + 1];
            stats = Game.sideTeams[index][3];
        }

        // Anchor 2 is VCENTER, so the name is centred on y + 8 and aligned by the given side.
        Game.drawText(label, textX, y + 8, 2 | align);

        if (drawStats) {
            // five 4-bit stat values packed into one int, drawn as a closed radar polygon
            int packed = stats;
            Game.graphics.setColor(lineColor);
            // Each nibble, from 0 to 15, maps to a radius from 19 to 64. radarLayout columns 1 and
            // 2 are direction vectors scaled by 64, so >> 6 puts a value of 15 at the full vector.
            // The walk starts at axis 4, so the first line closes the polygon.
            int radius = 19 + 3 * (packed >> 16 & 15);
            int prevX = 120 + (radius * Game.radarLayout[4][1] >> 6);
            int prevY = 117 + (radius * Game.radarLayout[4][2] >> 6);

            for (int axis = 0; axis < 5; ++axis) {
                int axisRadius = 19 + 3 * (packed >> (axis << 2) & 15);
                int nextX = 120 + (axisRadius * Game.radarLayout[axis][1] >> 6);
                int nextY = 117 + (axisRadius * Game.radarLayout[axis][2] >> 6);
                Game.graphics.drawLine(prevX, prevY, nextX, nextY);
                prevX = nextX;
                prevY = nextY;
            }
        }
    }

    /**
     * Fills a dark box and draws two nested outlines around it. The two extra lines at y - 1 and y
     * + height make the inner outline two pixels thick at its top and bottom.
     */
    public static final void drawPanelFrame(int x, int y, int width, int height) {
        Game.graphics.setColor(2236962);
        Game.graphics.fillRect(x, y, width, height);
        Game.graphics.setColor(15658734);
        Game.graphics.drawRect(x - 2, y - 3, width + 3, height + 5);
        Game.graphics.setColor(13369361);
        Game.graphics.drawRect(x - 1, y - 2, width + 1, height + 3);
        Game.graphics.fillRect(x - 1, y - 1, width + 1, 1);
        Game.graphics.fillRect(x - 1, y + height, width + 1, 1);
    }

    public static final void drawRadarAxisLabels() {
        Game.graphics.drawImage(Game.radarBase, 120, 117, 3);

        for (int axis = 0; axis < 5; ++axis) {
            // Each label sits at its axis end (columns 1 and 2) plus a label offset (columns 3 and
            // 4), anchored bottom-centre by 33.
            Game.drawText(Game.texts[Game.radarLayout[axis][0]], 120 + Game.radarLayout[axis][1] + Game.radarLayout[axis][3], 117 + Game.radarLayout[axis][2] + Game.radarLayout[axis][4], 33);
        }
    }

    private static void drawStatCompare(Player first, Player second) {
        // The alternative third stat applies when either unit has number 0. It also applies when
        // the only unit given has number 11 or higher and tier 1, where only means the other
        // argument is null or, for first, the same unit. In that case axis 2 shows label 50 and
        // stats[5] instead of stats[2].
        boolean useAltStat = first != null && (first.number == 0 || (second == null || second == first) && first.number >= 11 && first.tier == 1) || second != null && (second.number == 0 || first == null && second.number >= 11 && second.tier == 1);
        Game.graphics.drawImage(Game.radarBase2, 197, 130, 3);

        for (int axis = 0; axis < 5; ++axis) {
            int labelIndex;

            if (axis == 2 && useAltStat) {
                labelIndex = 50;
            } else {
                labelIndex = Game.radarLayout[axis][0];
            }

            Game.drawText(Game.texts[labelIndex], 197 + Game.radarLayout[axis][5] + Game.radarLayout[axis][7], 130 + Game.radarLayout[axis][6] + Game.radarLayout[axis][8], 33);
        }

        Player unit = first;
        Game.graphics.setColor(14483473);

        // draw the first unit's polygon, then the second one in the highlight color
        while (true) {
            if (unit != null) {
                // Uses the same closing order as drawTeamBox, but with radarLayout columns 5
                // and 6 around the centre 197, 130.
                int radius = 19 + 3 * unit.stats[4];
                int prevX = 197 + (radius * Game.radarLayout[4][5] >> 6);
                int prevY = 130 + (radius * Game.radarLayout[4][6] >> 6);

                for (int axis = 0; axis < 5; ++axis) {
                    byte value;

                    if (axis == 2 && useAltStat) {
                        value = unit.stats[5];
                    } else {
                        value = unit.stats[axis];
                    }

                    int axisRadius = 19 + 3 * value;
                    int nextX = 197 + (axisRadius * Game.radarLayout[axis][5] >> 6);
                    int nextY = 130 + (axisRadius * Game.radarLayout[axis][6] >> 6);
                    Game.graphics.drawLine(prevX, prevY, nextX, nextY);
                    prevX = nextX;
                    prevY = nextY;
                }
            }

            // The first unit is drawn in one colour and the second in markColor. If first and
            // second are the same unit, the loop returns after one pass, so it is drawn once in
            // the first colour. A null first leaves only the second unit drawn. Both null draws
            // nothing.
            if (unit == second) {
                return;
            }

            unit = second;
            Game.graphics.setColor(Game.markColor);
        }
    }

    public static final void drawFormation(int[] layout, int x, int y, int highlightMask, boolean mirrored) {
        // Four flipped copies of one 48x28 region, anchored at different corners, tile a symmetric
        // picture around the point (x, y).
        Game.graphics.drawRegion(Game.iconSheetBig, 0, 0, 48, 28, 0, x + 1, y + 1, 40);
        Game.graphics.drawRegion(Game.iconSheetBig, 0, 0, 48, 28, 2, x, y + 1, 36);
        Game.graphics.drawRegion(Game.iconSheetBig, 0, 0, 48, 28, 1, x + 1, y, 24);
        Game.graphics.drawRegion(Game.iconSheetBig, 0, 0, 48, 28, 3, x, y, 20);
        int unitOffset = mirrored ? 16 : 0;
        int pos = 0;

        // layout holds dx, dy and tier for each of the eleven badges
        for (int i = 0; i < 11; ++i) {
            // x - 4 and y - 4 centre the 9x9 badge on the layout point, and dy counts upwards.
            // layout must hold at least 33 ints.
            int iconX = x - 4;

            if (mirrored) {
                // The horizontal offset flips on the mirrored side, which reads squad from index
                // 16.
                iconX -= layout[pos++];
            } else {
                iconX += layout[pos++];
            }

            int iconY = y - 4 - layout[pos++];
            int frame;

            // Badges in highlightMask use frame 4 only while tick bit 2 is clear; otherwise
            // the frame comes from the tier.
            if ((Game.tick & 4) == 0 && (highlightMask & 1 << i) != 0) {
                frame = 4;
            } else {
                frame = Game.tierIndex(layout[pos]);
            }

            ++pos;
            // badgeSheet is a row of 9-pixel frames, and the clip exposes the one chosen by frame.
            Game.graphics.setClip(iconX, iconY, 9, 9);
            Game.graphics.drawImage(Game.badgeSheet, iconX - frame * 9, iconY, 20);

            // An inactive unit gets a black diagonal line across its badge.
            if (Game.squad[unitOffset + i].inactive) {
                Game.graphics.setColor(0);
                Game.graphics.drawLine(iconX, iconY, iconX + 9, iconY + 9);
            }
        }

        Game.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * A 26x14 box with a 2-pixel strip at its bottom in the tier colour. The same value picks both
     * the strip colour and the centred text.
     */
    private static void drawMiniBar(int value, int x, int y) {
        Game.graphics.setColor(3359795);
        Game.graphics.fillRect(x, y, 26, 14);
        Game.graphics.setColor(Game.tierColors[Game.tierIndex(value)]);
        Game.graphics.fillRect(x, y + 12, 26, 2);
        Game.drawText(Game.texts[Game.labelIndex(value)], x + 13, y + 7, 3);
    }

    /**
     * Moves over a fixed list of 16 entries with a 14-row window. Leaving the window scrolls it by
     * one row, and running off either end wraps. Moving up from entry 0 goes to entry 15 with
     * window 2 to 16, and moving down from 15 goes to 0 with window 0 to 14. The window must
     * already be 14 rows wide.
     */
    public static final void moveSquadCursor() {
        if ((Game.keyState[4] & 513) != 0) {
            if (--Game.cursor < Game.rangeStart) {
                if (Game.rangeStart > 0) {
                    --Game.rangeStart;
                    --Game.rangeEnd;
                } else {
                    Game.rangeEnd = 16;
                    Game.rangeStart = 2;
                    Game.cursor = Game.rangeEnd - 1;
                }
            }
        } else if ((Game.keyState[4] & 0x8002) != 0 && ++Game.cursor >= Game.rangeEnd) {
            if (Game.rangeEnd < 16) {
                ++Game.rangeStart;
                ++Game.rangeEnd;
            } else {
                Game.rangeStart = 0;
                Game.rangeEnd = 14;
                Game.cursor = 0;
            }
        }
    }

    public static final void drawSquadScreen(boolean showStatus) {
        // A nonzero dirty redraws the whole static layout and every row's background. Status
        // markers are redrawn on each call when showStatus is set.
        if (Game.dirty != 0) {
            drawTitleBar(30, 18, 35);
            drawTeamBox(0, 32, 8, false, false);
            Game.graphics.setColor(15658734);
            Game.graphics.fillRect(6, 95, 150, 198);
            // Arrows for 16 entries, matching the fixed list in moveSquadCursor.
            drawScrollArrows(16, 150, 82, 295, 8);
            drawPanelFrame(160, 98, 74, 64);

            if (showStatus && Game.markedSlot != -1) {
                drawStatCompare(Game.squad[Game.markedSlot], Game.squad[Game.cursor]);
            } else {
                drawStatCompare(null, Game.squad[Game.cursor]);
            }

            Game.graphics.setColor(13421772);
            Game.graphics.fillRect(177, 225, 40, 66);
            Game.graphics.setColor(15658734);
            Game.graphics.drawRect(177, 224, 39, 67);
            int y = 227;
            drawMiniBar(Game.squad[Game.cursor].tier, 184, y);
            int bitIndex = 0;

            // show up to three abilities, padding with empty boxes
            for (int shown = 0; shown < 3; ++shown) {
                // Scans abilityMask bits 0 to 7 and passes each set bit's own value to
                // drawMiniBar. --shown makes an unset bit use up no box. Once the bits run out,
                // the remaining boxes stay empty. A mask of 5 shows the bars for values 1 and 4,
                // then one empty box.
                if (bitIndex >= 8) {
                    y += 16;
                    Game.graphics.setColor(7829367);
                    Game.graphics.fillRect(184, y, 26, 14);
                } else {
                    int ability = Game.squad[Game.cursor].abilityMask & 1 << bitIndex;

                    if (ability != 0) {
                        y += 16;
                        drawMiniBar(ability, 184, y);
                    } else {
                        --shown;
                    }
                }

                ++bitIndex;
            }
        }

        int rowY = 96;

        for (int row = Game.rangeStart; row < Game.rangeEnd; ++row) {
            if (Game.dirty != 0) {
                int shadeColor = 7829367;

                if ((row & 1) != 0) {
                    shadeColor = 4473924;
                }

                int nameColor = 0;

                // Rows other than the cursor row take the marked colour or alternating shades,
                // which differ between the first 11 rows and later ones. The cursor row takes
                // markColor.
                if (Game.cursor != row) {
                    if (showStatus && Game.markedSlot == row) {
                        nameColor = 14483473;
                    } else if ((row & 1) != 0) {
                        if (row < 11) {
                            nameColor = 7829367;
                        } else {
                            nameColor = 6719590;
                        }
                    } else if (row < 11) {
                        nameColor = 13421772;
                    } else {
                        nameColor = 10083720;
                    }
                } else {
                    nameColor = Game.markColor;

                    if (showStatus) {
                        // On the cursor row, the partner's tier and name fill the strip at the top
                        // right when a partner is set.
                        Player linked = Game.squad[Game.cursor].partner;

                        if (linked != null) {
                            Game.graphics.setColor(15658734);
                            Game.graphics.fillRect(105, 60, 129, 16);
                            drawMiniBar(linked.tier, 106, 61);

                            if (Game.cursor < 11) {
                                Game.graphics.setColor(10083720);
                            } else {
                                Game.graphics.setColor(13421772);
                            }

                            Game.graphics.fillRect(133, 61, 100, 14);
                            Game.drawText(linked.name, 183, 68, 3);
                        }
                    }
                }

                Game.graphics.setColor(shadeColor);
                Game.graphics.fillRect(7, rowY, 16, 14);

                // The first 11 rows take their tier from formation, three entries per row, and use
                // a different colour set from later rows.
                if (row < 11) {
                    drawMiniBar(Game.formation[row * 3 + 2], 24, rowY);
                } else {
                    drawMiniBar(Game.squad[row].tier, 24, rowY);
                }

                Game.graphics.setColor(nameColor);
                Game.graphics.fillRect(51, rowY, 104, 14);
                Game.drawText(Game.squad[row].name, 54, rowY + 7, 6);
            }

            if (showStatus) {
                byte status = Game.squad[row].statusFlags;
                // The first test that matches wins, in this order: bit 16 gives 2, bit 4 gives 3,
                // low two bits clear gives 4, bit 8 gives 21, both low bits gives 29, and anything
                // else gives 5. Status 9 falls through to bit 8 and gives 21.
                int marker = status == 0 ? 0 : ((status & 16) != 0 ? 2 : ((status & 4) != 0 ? 3 : ((status & 3) == 0 ? 4 : ((status & 8) != 0 ? 21 : ((status & 3) == 3 ? 29 : 5)))));

                if ((marker & 6) != 0) {
                    // Codes 3, 5, 21 and 29 are black while tick bits 1 and 2 are clear.
                    // Otherwise 2 and 3 are red and the rest yellow.
                    if ((marker & 1) != 0 && (Game.tick & 6) == 0) {
                        Game.graphics.setColor(0);
                    } else if ((marker & 2) != 0) {
                        Game.graphics.setColor(16711680);
                    } else {
                        Game.graphics.setColor(16768256);
                    }

                    // The bar is centred vertically in the 14-pixel row. Every nonzero code has
                    // bit 2 or bit 4 set, so every one gets this bar.
                    Game.graphics.fillRect(147, rowY + (14 - Game.barHeight >> 1), 6, Game.barHeight);
                    Game.graphics.setColor(0);
                    Game.graphics.drawRect(147, rowY + (14 - Game.barHeight >> 1), 5, Game.barHeight - 1);
                }

                // Only codes 21 and 29 get a second bar, drawn 2 pixels left and 2 lower. Only
                // code 29 has bit 8, so only its second bar blinks black.
                if ((marker & 16) != 0) {
                    if ((marker & 8) != 0 && (Game.tick & 6) == 0) {
                        Game.graphics.setColor(0);
                    } else {
                        Game.graphics.setColor(16768256);
                    }

                    Game.graphics.fillRect(145, rowY + (14 - Game.barHeight >> 1) + 2, 6, Game.barHeight);
                    Game.graphics.setColor(0);
                    Game.graphics.drawRect(145, rowY + (14 - Game.barHeight >> 1) + 2, 5, Game.barHeight - 1);
                }
            }

            rowY += 14;
        }
    }

    public static final void drawScoreHeader() {
        drawTitleBar(50, 18, 35);
        drawTeamBox(0, 52, 4, false, false);
        drawTeamBox(1, 52, 8, false, false);
        // Goals sit on either side of the dash: home is right-aligned at 110 and away is
        // left-aligned at 130.
        Game.drawText("-", 120, 60, 3);
        Game.setFont(Game.bigFont, Game.bigFontTable);
        Game.drawText(String.valueOf(Match.goalCounts[0]), 110, 60, 10);
        Game.drawText(String.valueOf(Match.goalCounts[1]), 130, 60, 6);
        Game.setFont(Game.defaultFont, Game.defaultFontTable);
    }

    public static final void drawTextBar(String text, int y) {
        Game.graphics.setColor(13421772);
        Game.graphics.fillRect(0, y, 240, Game.textHeight);
        drawHeaderBand(y, y + Game.textHeight, (byte)0);
        // The text is passed with '|' and centred at mid-height of the bar.
        Game.drawTextAt(text, '|', 120, y + (Game.textHeight >> 1), 3, -1);
    }

    /**
     * Draws a 22-pixel row split at x 180 and a one-pixel line under it, and returns the y of the
     * next row. y 100 returns 123.
     */
    public static final int drawLabeledRow(int y, int number, int iconFrame, String name, String value, int leftColor, int rightColor) {
        Game.graphics.setColor(leftColor);
        Game.graphics.fillRect(0, y, 180, 22);
        Game.graphics.setColor(rightColor);
        Game.graphics.fillRect(180, y, 60, 22);
        Game.drawText(number + " .", 19, y + 11, 10);
        drawBadge(24, y + 4, iconFrame, 0);
        Game.drawText(name, 49, y + 11, 6);
        Game.drawText(value, 210, y + 11, 3);
        y += 22;
        Game.graphics.setColor(2236962);
        Game.graphics.fillRect(0, y++, 240, 1);
        return y;
    }

    public static final void drawScoreSummary() {
        // Drawn only when period is above 3. The low bytes of goalCounts[2] and [3] are the base
        // scores, and period 5 adds goalCounts[4] and [5].
        if (Match.period > 3) {
            drawRowBackground(0, 240, 70, 100, 0, true);
            int homeScore = Match.goalCounts[2] & 255;
            int awayScore = Match.goalCounts[3] & 255;

            if (Match.period == 5) {
                homeScore += Match.goalCounts[4];
                awayScore += Match.goalCounts[5];
            }

            String homeText = String.valueOf(homeScore);
            String awayText = String.valueOf(awayScore);
            Game.drawText("-", 173, 78, 3);
            Game.drawText(homeText, 168, 78, 10);
            Game.drawText(awayText, 178, 78, 6);
            // stringWidth places the brackets just outside the numbers, which are aligned against
            // the dash at 173.
            Game.drawText("( ", 168 - Game.stringWidth(homeText), 78, 10);
            Game.drawText(" ) " + Game.texts[244], 178 + Game.stringWidth(awayText), 78, 6);
        }
    }
}
