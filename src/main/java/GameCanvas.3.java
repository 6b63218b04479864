/*
 * Game-side logic for a 130-pixel-square canvas, working on 22 sprites in cars[], two sides of
 * eleven (indices 0-10 and 11-21). projectPoint turns world coordinates into a screen point held
 * in the shared fields lives and frameCounter2, so it must run before pushState, drawEdgeArrow or
 * a projecting moveCamera reads them. pushState culls and records draw entries, and moveCamera
 * steers a smoothed camera. A 32x16 grid of signed values in enemyTypes is built by
 * buildHeightTable and adjusted by the spread methods. The rest picks nearest sprites, pairs
 * markers with opponents inside the bounds rectangle, and tracks per-side offside lines in
 * markFlags bits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Slot indices into each frameCache row as pushState fills it: slot 0 gets t, slots 1-3 the
     * world coordinates, slots 4-5 the projected screen point, slot 6 the flags.
     */
    private static final int CF_RES_INDEX = 0;
    private static final int CF_RES_ROW = 1;
    private static final int CF_OFF_X = 2;
    private static final int CF_OFF_Y = 3;
    private static final int CF_W = 4;
    private static final int CF_H = 5;
    private static final int CF_FLAGS = 6;

    private static Image[] images;
    private static String[] labels2;
    private static int[] tableData;
    private static byte[] dataBytes;
    public static int cursorX;
    public static int cursorY;
    public static int counter, camX, camY;
    private static int[] pathBuffer;
    public static int cameraY;
    public static Sprite focusActor;
    public static byte[][][][] cellData;

    // neighbour offsets as (dx, dy) pairs
    private static final int[] TILES_XY = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    public static final int[] sinTbl = {2,
            1,
            0,
            1,
            -2,
            1
    };

    /**
     * Slots 0-1 hold the line per side from computeOffsideLine or resetOffside; slots 2-3 hold a
     * per-team copy taken by markOffside.
     */
    public static final int[] offsideLines = new int[4];
    /**
     * Grid column of each side's offside line, from the same 896-unit column formula cellIndexAt
     * uses.
     */
    public static final int[] scratchVertsB = new int[2];
    public static boolean soundOn;
    public static boolean gameOver;
    /**
     * lives and frameCounter2 are the screen x and y written by projectPoint.
     */
    public static int lives;
    public static int frameCounter2;
    /**
     * smoothX/smoothY is the camera position, stateX/stateY its per-call velocity in moveCamera;
     * centerX/centerY is the screen origin projectPoint adds.
     */
    private static int smoothX, smoothY, stateX, stateY, centerX, centerY;
    private static Sprite pendingScene;
    private static int[] gridPos;
    public static int attackSide;
    private static int defendSide;
    public static Sprite[] cars;
    public static Sprite player, nearestOpponent, bossObj;
    public static int holdTimer;
    public static int scrollY;
    public static int[][] zoneSizes = new int[2][];
    private static int rotation;
    private static int[][] frameCache;
    /**
     * Index of the next frameCache row pushState writes.
     */
    private static int frameCacheCount;

    public static Image arrowDown;
    private static Image arrowUp;
    private static Image arrowLeft;
    private static Image arrowRight;

    private static boolean cameraDirty;
    public static int[][] levelColors;
    public static Sprite[] backgroundActors;
    public static byte[][] backgroundBytes;

    public static short[] enemyTypes;
    public static int cellCenterX, cellCenterY;
    /**
     * minX..maxY is the rectangle relinkPlayers treats as the marking zone; boundsFixed makes both
     * bounds setters return early.
     */
    private static int currentSide, minX, maxX, maxY, minY;
    private static boolean boundsFixed;
    public static Sprite[] doorActors;
    public static int[][] doorTable;
    public static int columns;
    public static int mode;
    public static int actionFlags;
    private static Sprite currentActor;
    private static Sprite menuSelection;
    private static int modalX;
    private static int modalY;
    public static int xOffset;
    public static int focusTime;
    public static int tick;
    private static int edgeMargin;

    /**
     * Projects the point, shifts it by the anchor flags, culls against the 130-pixel screen and
     * only then appends a row. Bits 8 and 1 right-align or centre horizontally, 0x20 and 2
     * bottom-align or centre vertically. Example: projected x 100, w 40, f 1 gives x 80; 80 < 130
     * and 120 >= 0, so the row is stored and true returned.
     */
    private final static boolean pushState(int t, int wx, int wy, int wz, int f, int w, int h) {

        // gameOver serves as the mirror flag, so the wide view also flips x.
        projectPoint(wx, wy, wz, gameOver);
        // horizontal
        int x = lives;

        if ((f & 8) != 0) {
            x -= w;
        } else if ((f & 1) != 0) {
            x -= w >> 1;
        }

        if ((x >= 130) || (x + w < 0)) {
            return false;
        }
        // vertical
        int y = frameCounter2;

        if ((f & 0x20) != 0) {
            y -= h;
        } else if ((f & 2) != 0) {
            y -= h >> 1;
        }

        if ((y >= 130) || (y + h < 0)) {
            return false;
        }

        // Only the projected screen point is stored, not the anchored x and y, so a reader must
        // reapply flags.
        final int[] state;
        (state = frameCache[frameCacheCount])[CF_RES_INDEX] = t;
        state[CF_RES_ROW] = wx;
        state[CF_OFF_X] = wy;
        state[CF_OFF_Y] = wz;
        state[CF_W] = lives;
        state[CF_H] = frameCounter2;
        state[CF_FLAGS] = f;
        frameCacheCount++;
        return true;
    }

    /**
     * Scales depth y by 211/256 and the height lift by 144/256, then divides a constant by the
     * shifted depth to get a 16.16 scale factor. Example: y 0 gives k = 69694208 / 39673 = 1756,
     * so x 1000 lands 1756000 >> 16 = 26 pixels right of centerX. Larger y shrinks k; y2 equal to
     * -39673 would divide by zero.
     */
    public static final void projectPoint(final int x, int y, int z, final boolean mirror) {
        // mirror
        final int x2 = mirror ? -x : x;
        final int y2 = y * 211 >> 8;
        final int z2 = y * 144 >> 8;
        // perspective z
        final int k = 69694208 / (y2 - -39673);
        lives = centerX + (k * x2 >> 16);

        // Height z adds a fixed 2098/65536 pixels per unit, independent of depth.
        frameCounter2 = centerY - (k * (z2) + z * 2098 >> 16);
    }

    /**
     * When the projected point lies beyond an edge, draws an arrow at that edge pointing at it,
     * checking top, then bottom, then left, then right. The cross coordinate is clamped to 3..127
     * so the arrow stays on screen. Anchors are MIDP Graphics constants: 17 is HCENTER|TOP, 33
     * HCENTER|BOTTOM, 6 VCENTER|LEFT. Example: frameCounter2 -10 with margin 5 draws arrowUp at y
     * 5.
     */
    private static final void drawEdgeArrow(final boolean useFirst, final boolean useMiddle) {

        Image image;
        int w, h, x, y, anchor;
        final int edgeX = edgeMargin;

        if (frameCounter2 < edgeX) {
            image = arrowUp;
            w = 6;
            h = 12;
            x = Sprite.min(127, Sprite.max(3, lives));
            y = edgeX;
            anchor = 17;
        } else if (frameCounter2 > 130 - edgeX) {
            image = arrowDown;
            w = 6;
            h = 12;
            x = Sprite.min(127, Sprite.max(3, lives));
            y = 130 - edgeX;
            anchor = 33;
        } else if (lives < 0 && (frameCounter2 >= edgeX || frameCounter2 <= 130 - edgeX)) {
            image = arrowLeft;
            w = 12;
            h = 6;
            x = 0;
            y = -20 + Sprite.min(127, Sprite.max(3, frameCounter2));
            anchor = 6;
        } else if (lives > 130 && (frameCounter2 >= edgeX || frameCounter2 <= 130 - edgeX)) {
            image = arrowRight;
            w = 12;
            h = 6;
            x = 125;
            y = -20 + Sprite.min(127, Sprite.max(3, frameCounter2));
            anchor = 6;
        } else {
            return;
        }

        // Picks the image variant passed to drawHud: 0 when useFirst, else 2 with useMiddle, else
        // 4.
        final int variant;
        if (useFirst) {
            variant = 0;
        } else if (!useMiddle) {
            variant = 4;
        } else {
            variant = 2;
        }

        drawHud(image, variant, w, h, x, y, anchor);
    }

    /**
     * Moves the camera toward a target with bounded acceleration and speed. With project set, the
     * last projected screen point is turned back into a world offset and added to the target; with
     * clamp set, the target is held to the pitch limits. Velocity then changes by at most
     * maxAccel, speed is capped at maxSpeed and the position advances by the velocity.
     */
    private final static void moveCamera(int tx, int ty, int maxSpeed, int maxAccel, final boolean project, final boolean clamp) {

        if (project) {
            // Converts the screen row into a depth offset using the same constants as
            // projectPoint.
            ty += (frameCounter2 * -39673 << 8) / (frameCounter2 * 211 + 39202992 >> 8);
        }

        if (clamp) {
            if (ty <= -7680) {
                ty = -7680;
            } else if (ty >= 8192) {
                ty = 8192;
            }
        }

        if (project) {
            // Uses the just-adjusted ty, so the y step must run first: the horizontal world offset
            // per pixel grows with depth.
            tx += lives * (ty * 211 - -10156288) / 272243;
        }

        if (clamp) {
            if (tx < -12928) tx = -12928;
            else if (tx > 12928) tx = 12928;
        }

        int dx = tx - smoothX;
        int dy = ty - smoothY;
        final int d1 = Sprite.distance(dx, dy);
        int dvx = dx - stateX;
        int dvy = dy - stateY;
        final int d2;
        // limit the change of velocity
        if (d1 > Sprite.distance(stateX, stateY) && (d2 = Sprite.distance(dvx, dvy)) > maxAccel) {
            final int rate = (maxAccel << 8) / d2;
            dvx = (dvx * rate) >> 8;
            dvy = (dvy * rate) >> 8;
        }

        stateX += dvx;
        stateY += dvy;
        final int d0;
        if ((d0 = Sprite.distance(stateX, stateY)) > maxSpeed) {
            final int rate = (maxSpeed << 8) / d0;
            stateX = (stateX * rate) >> 8;
            stateY = (stateY * rate) >> 8;
        }

        // move
        smoothX += stateX;
        smoothY += stateY;
    }

    /**
     * Builds a 128-entry quarter template (8 rows x 16 columns) and writes it four times into the
     * 512-entry grid. Rows 1-7, columns 0-14 get 16 + 16j + 4(k-1); row 0 and column 15 keep -255.
     * The right half (columns 16-31) gets the values, the left half mirrored and negated, and the
     * bottom eight rows mirror the top.
     */
    private static void buildHeightTable() {
        final short heights[] = new short[128];
        for (int i = 0; i < 128; i++) {
            heights[i] = -255;
        }

        for (int k = 1; k < 8; k++) {
            for (int j = 0; j < 15; j++) {
                heights[j + (k << 4)] = (short) (16 + j * 16 + 4 * (k - 1));
            }
        }

        // mirror the quarter into all four quadrants
        for (int k = 0; heights.length != k; k++) {
            // Example for template row 1, column 0 (value 16): index 48 gets 16, 47 gets -16, 464
            // gets 16, 463 gets -16.
            enemyTypes[k + 16 + ((k >> 4) << 4)] = heights[k];
            enemyTypes[15 + ((k >> 4) << 5) - (k & 0xf)] = (short) -heights[k];
            enemyTypes[16 + ((15 - (k >> 4)) << 5) + (k & 0xf)] = heights[k];
            enemyTypes[15 + ((15 - (k >> 4)) << 5) - (k & 0xf)] = (short) -heights[k];
        }
    }

    /**
     * Adds n to the tile and half of n, rounded toward zero, to each in-grid neighbour. Example: n
     * 5 gives 2 per neighbour, n -5 gives -2. Tile -1, as returned by cellIndexAt outside the
     * grid, is ignored.
     */
    private static final void spreadHeight(final int tile, final short n) {
        if (tile == -1) return;
        final short v = n < 0 ? (short) (n + 1 >> 1) : (short) (n >> 1);

        enemyTypes[tile] += n;
        final int row = tile >> 5;
        int m = TILES_XY.length;

        // Pairs are read from the end, so y is taken before x.
        while (m >= 2) {
            final int y = TILES_XY[--m];
            final int id = tile + TILES_XY[--m] + (y << 5);

            // The row test stops wraparound: tile 31 with dx +1 gives id 32, which is row 1 rather
            // than row 0, so it is skipped.
            if (id >= 0 && id < 512 && (id >> 5) == row + y) {
                enemyTypes[id] += v;
            }
        }
    }

    /**
     * Like spreadHeight, but the sign follows the grid half: columns 16-31 (bit 0x10) add and
     * columns 0-15 subtract, matching the negated left half from buildHeightTable.
     */
    private static void spreadHeightSigned(final int tile, final short n) {
        if (tile == -1) return;
        final short v = n < 0 ? (short) (n + 1 >> 1) : (short) (n >> 1);

        int id;
        if ((tile & 0x10) != 0) {
            enemyTypes[tile] += n;
        } else {
            enemyTypes[tile] -= n;
        }

        final int row = tile >> 5;
        int m = TILES_XY.length;

        while (m >= 2) {
            final int i = TILES_XY[--m];
            id = tile + TILES_XY[--m] + (i << 5);

            if (id >= 0 && id < 512 && (id >> 5) == row + i) {
                if ((id & 0x10) != 0) {
                    enemyTypes[id] += v;
                } else {
                    enemyTypes[id] -= v;
                }
            }
        }
    }

    /**
     * Acts only on a real change: it resets focusTime and holds the new target for 9 calls of
     * updateCameraTarget.
     */
    private final static void setCameraTarget(final Sprite target) {
        if (bossObj != target) {
            focusTime = 0;
            bossObj = target;
            holdTimer = 9;
            cameraDirty = true;
        }
    }

    /**
     * Prefers backgroundActors[0] when its flag bit 1 is clear or mode is 5. Otherwise it takes
     * the nearer of the two side-0 sprites from findNearestPlayers, falling back to the second
     * when the first has bit 1 set outside mode 5.
     */
    private final static void updateCameraTarget() {
        Sprite target;
        // keep the current target for a few frames
        if (bossObj != null && holdTimer > 0) {
            holdTimer--;
            return;
        }

        if ((target = backgroundActors[0]) != null
                && ((target.flags & 1) == 0 || mode == 5)) {
            // The switch happens if there is no target, if levelColors[0][5] is zero, if the
            // current target lacks status 4 and the new one is under twice its strength, if it
            // lacks status 2, or once counter reaches 72.
            if (bossObj == null || levelColors[0][5] == 0
                    || (bossObj.status & 4) == 0 && target.strength < bossObj.strength << 1
                    || (bossObj.status & 2) == 0 || counter >= 72) {
                setCameraTarget(target);
            }
        } else {
            final Sprite[] nearest;
            if (((nearest = findNearestPlayers(0, 2, 0, true, true))[0].flags & 1) == 0 || mode == 5) {
                setCameraTarget(nearest[0]);
                return;
            }
            setCameraTarget(nearest[1]);
        }
    }

    /**
     * Sets an x window around cursorX: align 0 reaches 400 behind and the zone width ahead, align
     * 1 the reverse, anything else centres the zone width. The y range is fixed at ±8704. A window
     * past ±13440 is shifted back with its width kept. Example: cursorX 13000, align 0, width 2000
     * gives maxX 15000, so the window becomes 11440..13440.
     */
    private final static void setCameraBounds(final int side, final int align, final boolean flag) {
        if (boundsFixed) {
            return;
        }

        if (align == 0) {
            minX = cursorX - 400;
            maxX = cursorX + zoneSizes[side][0];
        } else if (align == 1) {
            minX = cursorX - zoneSizes[side][0];
            maxX = cursorX + 400;
        } else {
            minX = cursorX - (zoneSizes[side][0] >> 1);
            maxX = cursorX + (zoneSizes[side][0] >> 1);
        }
        maxY = 8704;
        minY = -8704;

        if (minX < -13440) {
            minX = -13440;
            maxX = -13440 + zoneSizes[side][0];
        } else if (maxX > 13440) {
            minX = 13440 - zoneSizes[side][0];
            maxX = 13440;
        }

        boundsFixed = false;
    }

    /**
     * Sets a fixed 6720 x 4352 box with its left edge at left and top edge at top, shifted inside
     * ±13440, and sets boundsFixed so later calls to either bounds setter return at once.
     */
    private final static void setFixedBounds(final int left, final int top, final int spareX, final int spareY, final boolean spare) {

        if (boundsFixed) {
            return;
        }

        minX = left;
        maxX = left + 6720;

        maxY = top;
        minY = top - 4352;

        if (minX < -13440) {
            minX = -13440;
            maxX = -6720;
        } else if (maxX > 13440) {
            minX = 6720;
            maxX = 13440;
        }

        boundsFixed = true;
    }

    /**
     * Inverse of cellIndexAt, giving the cell's centre: columns are 896 wide from -14336, rows
     * 1243 tall going down from 9944. Example: id 33 (column 1, row 1) gives -12992, 8080.
     */
    public final static void setCellCenter(final int id) {
        cellCenterX = (id & 0x1f) * 896 - 14336 + 448;
        cellCenterY = 9944 - (id >> 5) * 1243 - 621;
    }

    /**
     * Example: (0, 0) gives column 14336/896 = 16 and row 9944/1243 = 8, so index 16 + 256 = 272.
     */
    public final static int cellIndexAt(final int x, final int y) {
        final int column = (x + 14336) / 896;
        final int row = (9944 - y) / 1243;

        if (column >= 0 && column < 32 && row >= 0 && row < 16) {
            return column + (row << 5);
        }

        return -1;
    }

    /**
     * Returns the count sprites of one side nearest cursorX/cursorY, closest first, measured from
     * the current position or the home position. Sprites whose flags hit the exclude mask are
     * skipped, and bits 0x40 and 0x80 also skip bossObj and nearestOpponent. When too few qualify
     * and fill is set, a second pass with the inverted mask and fill off supplies the rest. Slots
     * that stay empty remain null.
     */
    private static final Sprite[] findNearestPlayers(final int side, final int count,
                                                     final int exclude, final boolean current, final boolean fill) {

        final Sprite[] o = new Sprite[count];
        final int[] s = new int[count];

        final int start;
        if (side == 0) {
            start = 0;
        } else {
            start = 11;
        }

        final boolean skipFocus = (exclude & 0x40) != 0;
        final boolean skipNearest = (exclude & 0x80) != 0;
        int found = 0;

        // The sentinel is pushed down one slot on each insertion, so the slot just past the filled
        // ones always compares as larger. Example, count 2: d 500 gives [500, max]; then d 300
        // gives [300, 500].
        s[0] = 8388607;
        int k = start + 11;
        while (k-- > start) {
            final Sprite sp;
            if (((sp = cars[k]).flags & exclude) != 0
                    || (skipFocus && sp == bossObj)
                    || (skipNearest && sp == nearestOpponent)) {
                continue;
            }

            if (found < count) {
                found++;
            }

            final int dx;
            final int dy;
            final int x = cursorX;
            final int y = cursorY;

            if (current) {
                dx = x - sp.posX;
                dy = y - sp.posY;
            } else {
                dx = x - sp.homeX;
                dy = y - sp.homeY;
            }

            final int d = Sprite.distance(dx, dy);

            // insertion into the sorted list
            int m = found;
            while (m-- > 0) {
                if (d >= s[m]) {
                    break;
                }

                // Once the list is full, the entry shifted past the end is dropped.
                if (m + 1 < count) {
                    s[m + 1] = s[m];
                    o[m + 1] = o[m];
                }

                s[m] = d; // min distance
                o[m] = sp;
            }
        }

        if (found < count && fill) {
            final int rest = count - found;
            final Sprite[] extra = findNearestPlayers(side, rest, ~exclude, current, false);

            for (int x = 0; x < rest; x++) {
                o[found++] = extra[x];
            }
        }

        return o;
    }

    /**
     * Picks what doorActors[side] points at for the side's background actor. It is cleared when
     * there is no actor, when the actor's |y| is under 5161, or when it is not deep in the far
     * half (x 6400 for side 0, -6400 for side 1). Otherwise the first of the eleven sprites listed
     * in backgroundBytes[side] within 3072 of a point at x ±10624, with y moved 8704 toward zero,
     * is chosen, or else the actor itself.
     */
    private final static void updateMarker(final int side) {
        final Sprite o;

        if ((o = backgroundActors[side]) == null) {
            doorActors[side] = null;
            return;
        }

        final int x = o.posX;
        final int h;

        if ((h = o.posY) > -5161 && h < 5161
                || (side == 0 && x < 6400)
                || (side == 1 && x > -6400)) {
            doorActors[side] = null;
            return;
        }

        final byte[] p = backgroundBytes[side];
        final int tx = side == 0 ? 10624 : -10624;
        int ty = h;

        if (h < 0) {
            ty += 8704;
        } else {
            ty -= 8704;
        }

        for (int j = 0; j < 11; j++) {
            final Sprite r;
            if (Sprite.distance((r = cars[p[j]]).posX - tx, r.posY - ty) < 3072) {
                doorActors[side] = r;
                return;
            }
        }

        doorActors[side] = o;
    }

    /**
     * Re-pairs markers with opponents only when the defending side changed, when forced, or on
     * every 16th tick. It sets the zone rectangle, clears every link, then links each eligible
     * opponent inside the zone to its nearest free marker.
     */
    private final static void relinkPlayers(final boolean force) {
        int i;
        final int ownStart;
        final int otherStart;
        if (currentSide == defendSide && !force && (tick & 0xf) != 0) {
            return;
        }
        currentSide = defendSide;

        if (currentSide == 0) {
            ownStart = 0;
            otherStart = 11;
        } else {
            ownStart = 11;
            otherStart = 0;
        }

        if (currentSide == 0) {
            setCameraBounds(currentSide, 1, false);
        } else {
            setCameraBounds(currentSide, 0, false);
        }

        i = cars.length;
        do {
            if (i-- <= 0) break;
            cars[i].markTarget = null;
        } while (true);

        final Sprite carrier;
        if (nearestOpponent != null &&
                nearestOpponent == backgroundActors[1 - currentSide] &&
                (currentSide == 1 ^ nearestOpponent.posX < doorTable[currentSide][2])) {
            carrier = nearestOpponent;
            linkNearest(ownStart, carrier, true, true);
        } else {
            carrier = null;
        }

        final boolean inRange = mode == 1;
        i = 11;

        do {
            if (i-- <= 0) break;

            final Sprite p;
            if (((p = cars[otherStart + i]).flags & 1) != 0
                    // outside the marking zone
                    || p.posX < minX || p.posX > maxX || p.posY < minY || p.posY > maxY
                    || (p.markFlags & 1) != 0
                    || p == carrier) {
                continue;
            }

            linkNearest(ownStart, p, inRange, false);
        } while (true);
        // The carrier is linked first under the ahead rule so it gets a goal-side marker. Here
        // only its own link is dropped, so its earlier marker still points at it and is skipped by
        // the new search.
        if (carrier != null) {
            carrier.markTarget = null;
            linkNearest(ownStart, carrier, true, false);
        }
    }

    /**
     * Links the opponent to the closest unlinked sprite of role 12 among the eleven from start,
     * with flag bit 1 clear. With ahead, team 0 markers must be at or left of the opponent and
     * team 1 markers right of it. With inRange, the opponent must lie within the marker's
     * rangeX/rangeY of its home. A closer later find clears the earlier candidate's back link.
     */
    private final static void linkNearest(final int start,
                                          final Sprite bone, final boolean inRange, final boolean ahead) {

        final int nx = bone.posX;
        final int ny = bone.posY;
        int min = 8388607;

        for (int i = 0; i < 11; i++) {
            final Sprite t;
            if ((t = cars[start + i]).role != 12 || t.markTarget != null || (t.flags & 1) != 0) {
                continue;
            }

            if (ahead && (t.team == 1 ^ t.posX > nx)) {
                continue;
            }

            if (inRange) {
                final int dx = nx - t.homeX;
                final int dy = ny - t.homeY;
                if (Sprite.abs(dx) > t.rangeX() || Sprite.abs(dy) > t.rangeY()) {
                    continue;
                }
            }

            final int dist = Sprite.distance(nx - t.posX, ny - t.posY);
            if (dist < min) {
                if (bone.markTarget != null) {
                    bone.markTarget.markTarget = null;
                }

                bone.markTarget = t;
                t.markTarget = bone;
                min = dist;
            }
        }
    }

    /**
     * Maps rotation to an index counting down: rotation 0 gives 10, 3 gives 7, 10 gives 0, so a
     * non-negative rotation stays inside the attacking side's eleven.
     */
    private static Sprite getCurrentPlayer() {
        int i;
        int start;
        if (attackSide == 0) {
            start = 0;
        } else {
            start = 11;
        }

        i = 11 - rotation % 11;
        if (i == 0) {
            i = 11;
        } else {
            i--;
        }

        return cars[i + start];
    }

    /**
     * Chooses pendingScene once, if it is unset, then puts every sprite without flag bit 1 into
     * state 29.
     */
    private final static void chooseBallTarget() {
        if (pendingScene == null) {
            // With bit 4 of actionFlags clear, nearestOpponent is taken when it is not team 1;
            // with the bit set, only when it is team 1. player is tried the same way, then the
            // nearest sprite of the other side.
            if ((actionFlags & 4) == 0
                    ^ nearestOpponent.team == 1) {
                pendingScene = nearestOpponent;
            } else if (player != null &&
                    ((actionFlags & 4) == 0
                            ^ player.team == 1)) {
                pendingScene = player;
            } else {
                pendingScene = findNearestPlayers(1 - nearestOpponent.team, 1, 1, true, true)[0];
            }
        }

        int i = cars.length;
        do {
            if (i-- <= 0) {
                break;
            }
            if ((cars[i].flags & 1) == 0) {
                cars[i].setState(29, true);
            }
        } while (true);
    }

    // places the kick-off players and the camera
    private final static void resetKickoff(final Sprite o) {
        // The camera starts at ±11904 on the attacking side.
        if (attackSide == 0) {
            smoothX = 11904;
            startLevel(10624, 0, 36, true);
        } else {
            smoothX = -11904;
            startLevel(-10624, 0, 36, true);
        }

        smoothY = 0;
        pendingScene = null;
        gridPos = new int[2];
        gridPos[0] = smoothX;
        gridPos[1] = smoothY;

        Sprite.startPhase(83);

        // The first sprite of the defending side is placed on the goal line at ±13440, facing back
        // into play.
        final Sprite o2 = cars[defendSide * 11];

        if (attackSide == 0) {
            o.posX = cursorX - 512;
            o.posY = 256;
            o.dir = 0;
            o2.posX = 13440;
            o2.posY = 0;
            o2.dir = 128;
        } else {
            o.posX = cursorX + 512;
            o.posY = 256;
            o.dir = 128;
            o2.posX = -13440;
            o2.posY = 0;
            o2.dir = 0;
        }

        backgroundActors[attackSide] = o;
        backgroundActors[defendSide] = o2;

        if (o.team == 0) {
            o.setState(31, true);
            o2.setState(37, true);
            setCameraTarget(o);
        } else {
            o.setState(35, true);
            o2.setState(33, true);
            setCameraTarget(o2);
        }

        // Sets state 66 on both teams after the two kick-off sprites get their own states.
        Sprite.setTeamState(66, 0);
        Sprite.setTeamState(66, 1);
    }

    /**
     * Mirrored minimum: side 0 returns min(n, a1), side 1 max(n, -a1). Example: side 1, n -500, a1
     * 300 gives -300.
     */
    private final static int clampMin(final int side, final int n, final int a1) {
        if (side == 0) {
            return n < a1 ? n : a1;
        }

        return n > -a1 ? n : -a1;
    }

    /**
     * Mirrored maximum: side 0 returns max(n, a1), side 1 min(n, -a1).
     */
    private final static int clampMax(final int side, final int n, final int a1) {
        if (side == 0) {
            return n > a1 ? n : a1;
        }

        return n < -a1 ? n : -a1;
    }

    /**
     * Example: side 1 with swap gives attackSide 0, defendSide 1.
     */
    public final static void setSide(final int side, final boolean swap) {
        if (side == 0 ^ swap) {
            attackSide = 0;
            defendSide = 1;
        } else {
            attackSide = 1;
            defendSide = 0;
        }
    }

    /**
     * gameOver doubles as the wide-view flag; Sprite.rescale runs only when it changes, while the
     * zoom ratio, 8/4 wide or 4/8 otherwise, is rewritten every call.
     */
    private final static void setWideView(final boolean wideView) {
        if (gameOver != wideView) {
            gameOver = wideView;
            Sprite.rescale();
        }
        if (gameOver) {
            Sprite.zoomMul = 8;
            Sprite.zoomDiv = 4;
            return;
        }

        Sprite.zoomMul = 4;
        Sprite.zoomDiv = 8;
    }

    /**
     * Sets bit 1 of markFlags on this side's sprites beyond its line: for side 0, x above
     * offsideLines[0]; for side 1, x at or below offsideLines[1]; the bit is cleared otherwise.
     */
    private final static void updateOffside(final int side) {
        Sprite o;
        int i;
        int a1;
        if (side == 0) {
            i = 0;
        } else {
            i = 11;
        }
        a1 = i + 11;
        while (a1-- > i) {
            o = cars[a1];

            if (side == 1 ^ o.posX > offsideLines[side]) {
                o.markFlags |= 1;
            } else {
                o.markFlags &= ~1;
            }
        }
    }

    /**
     * Moves both lines to the far edges (columns 32 and 0) and clears all mark bits, so nothing is
     * flagged until the lines are recomputed.
     */
    private final static void resetOffside() {
        offsideLines[0] = 13440;
        offsideLines[1] = -13440;
        scratchVertsB[0] = 32;
        scratchVertsB[1] = 0;

        int i;
        i = cars.length;
        do {
            if (i-- <= 0) {
                break;
            }
            cars[i].markFlags = 0;
        } while (true);

        currentActor = null;
    }

    // offside line: the second-last opponent, or the ball if it is further
    private final static void computeOffsideLine(final int side) {
        // The line for side 0 comes from sprites 11-21 and for side 1 from 0-10. Both passes start
        // at 0, so only positions past the centre count. Example, side 0: sprites at 12000, 11000
        // and 5000 with cursorX 9000 give a line of 11000, column 25336/896 = 28.
        Sprite o;
        int i;
        Sprite t = null;
        int h2 = 0;
        int h3;
        int a1;

        if (side == 0) {
            i = 11;
        } else {
            i = 0;
        }

        a1 = i + 11;
        while (a1-- > i) {
            o = cars[a1];

            if (side == 1 ^ h2 < o.posX) {
                h2 = o.posX;
                t = o;
            }
        }

        a1 = i + 11;
        h3 = 0;
        while (a1-- > i) {
            if ((o = cars[a1]) == t) {
                continue;
            }

            if (side == 1 ^ h3 < o.posX) {
                h3 = o.posX;
            }
        }

        if (side == 1 ^ h3 < cursorX) {
            h3 = cursorX;
        }

        offsideLines[side] = h3;
        scratchVertsB[side] = (h3 + 14336) / 896;
    }

    /**
     * Freezes offside status for o's team: teammates with bit 1 set get bit 2, every other sprite,
     * o included, loses it, and the team's line is copied into slot team + 2. Nothing changes
     * while currentActor is set.
     */
    private static void markOffside(final Sprite o) {
        if (currentActor != null) {
            return;
        }

        int i = cars.length;
        Sprite t;
        do {
            if (i-- <= 0) {
                break;
            }

            if ((t = cars[i]) != o && t.team == o.team && (t.markFlags & 1) != 0) {
                t.markFlags |= 2;
                continue;
            }
            t.markFlags &= ~2;
        } while (true);

        offsideLines[o.team + 2] = offsideLines[o.team];
    }

    /**
     * Records p and the point only while actionFlags is zero, then sets 512 when the point is in
     * the central band (|y| under 5161) and deep on the team's own side (x below -9216 for team 0,
     * above 9216 for team 1), or 1024 otherwise.
     */
    public final static void lockCamera(final Sprite p, final int x, final int y) {
        if (actionFlags != 0) {
            return;
        }

        menuSelection = p;
        modalX = x;
        modalY = y;

        if (y > -5161 && modalY < 5161
                && (menuSelection.team == 0 && modalX < -9216
                || menuSelection.team == 1 && modalX > 9216)) {
            actionFlags = 512;
            return;
        }

        actionFlags = 1024;
    }
}
