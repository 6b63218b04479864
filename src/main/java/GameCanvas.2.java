/*
 * Predicts and resolves the flight of a moving point in fixed-point units, and loads the binary
 * tables, palettes and image sheets used alongside it. sampleTrack turns the current position
 * (cursorX, cursorY, counter) and velocity (cameraX, cameraY, cameraZ) into a cached list of
 * bounce arcs above a floor at height 36, followed by a final roll, and writes the position at a
 * requested tick into camX, camY and camZ. classifyZone and resolveCollisions sort such a position
 * into numbered zones around a box spanning x 13440 to 14040, y -1093 to 1093 and height 625, and
 * resolveCollisions reflects the step from cursor to cam off that box's edges. The loaders fill
 * chunkBuffer through loadResource and parse it big-endian, with loadFrameTables and
 * releaseLoadBuffers splitting image decoding across two calls that share counterN and counterO.
 * resetGameState and initFlags clear or set the shared static state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static Image[] images;
    private static String[] texts;
    private static String[] altTexts;
    private static int[] frameCounts;
    private static byte[] pairBytes;
    /**
     * cursorX, cursorY and counter hold the current position; sampleTrack starts its path from
     * them, and the collision tests treat them as the start of the step that ends at camX, camY,
     * camZ.
     */
    public static int cursorX;
    public static int cursorY;
    public static int counter;
    /**
     * Output of sampleTrack and the end point of every collision test; collisions mirror these in
     * place.
     */
    public static int camX;
    public static int camY;
    public static int camZ;
    /**
     * Layout: index 0 holds the tick the path was built for, then 10-int arc records (duration in
     * 1/256 ticks, x, y, z, vx, vy, vz, deceleration x, y, z), then a -1 marker followed by roll
     * start x, y, roll velocity x, y and roll time.
     */
    private static int[] pathBuffer;
    /**
     * Velocity per tick in position units; the collision code negates and damps it.
     */
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    public static Sprite focusActor;
    /**
     * Returned unchanged by sampleTrack when it makes no prediction.
     */
    private static int fallbackResult;
    /**
     * Set by any reflection in a pass so that resolveCollisions repeats the tests on the new end
     * point.
     */
    private static boolean collided;
    private static Image[] rollFrames;
    public static byte[][][][] cellData;
    /**
     * animTickA is the current rollFrames index, animTickB counts calls since the last frame
     * change, and animTickC is the delay derived from speed.
     */
    private static int animTickA;
    private static int animTickB;
    private static int animTickC;
    private static final int[] dirXOffsets = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    private static final int[] altJumpTable = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    /**
     * counterN is the first slot left for releaseLoadBuffers to decode; counterO is the packedData
     * offset where that slot's chunk starts.
     */
    private static int counterN;
    private static int counterO;
    /**
     * Slots up to baseSlotMax get a sheet 0 image; slots from teamSlotMin up get sheet 1 and sheet
     * 2 images.
     */
    private static int baseSlotMax;
    private static int teamSlotMin;
    /**
     * codeBytes lists extra slots that get sheets 1 and 2; codeBytesAlt is the 36-byte block
     * spliced at offset 41 for sheet 0.
     */
    private static byte[] codeBytes;
    private static byte[] codeBytesAlt;
    public static boolean soundOn;
    private static String dataPath;
    public static int frameCounter;
    private static int[] highScores;
    private static Sprite pendingScene;
    private static int[] gridPos;
    public static Sprite[] cars;
    public static Sprite player;
    public static Sprite nearestOpponent;
    public static Sprite bossObj;
    public static int[][] pointLists = new int[2][];
    public static int[] pointList;
    private static int[][] pathTables = new int[2][];
    public static short[][] pieceTiles;
    public static byte[][] byteTables;
    /**
     * Three rows indexed by slot: row 0 is built with the codeBytesAlt patch, and rows 1 and 2
     * with paletteA and paletteB.
     */
    public static Image[][] imageSheets;
    private static int[][] frameCache;
    public static boolean musicOn;
    private static Image backgroundImage;
    private static Image cursorImage;
    private static Image arrowImage;
    private static Image checkImage;
    private static Image panelImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image titleImage;
    private static Image logoImage;
    private static Image buttonImage;
    private static Image overlayImage;
    private static boolean cameraDirty;
    private static boolean hudDirty;
    private static boolean scoreDirty;
    public static boolean debugMode;
    private static boolean panelDirty;
    private static boolean menuDirty;
    private static boolean timerDirty;
    public static int[][] lineTable;
    public static Sprite[] spriteList;
    public static byte[][] byteGrid;
    public static short[] shortTable;
    public static byte[] byteData;
    public static Sprite hero;
    public static Sprite rightActor;
    public static Sprite[] actorPool;
    public static Sprite exitActor;
    public static int[] indexTable;
    public static Sprite[] doorActors;
    public static int[][] doorTable;
    public static int timer;
    public static int bonusScore;
    public static int actionFlags;
    private static Sprite currentActor;
    private static Sprite menuSelection;
    public static int mode;
    public static int tickCount;
    private static Image messageImage;
    /**
     * Shared scratch filled by loadResource and rebuilt per chunk by readPackedChunk; each parser
     * here reads it from offset 0.
     */
    private static byte[] chunkBuffer;
    private static byte[] packedData;
    /**
     * Nine offsets into the 691-byte block, each pointing at a group's entry count followed by two
     * bytes per entry.
     */
    private static int[] groupOffsets;
    private static String loadMessage;
    /**
     * highlightIndex and startIndexB are two distinct entry indexes in the chosen group;
     * paletteSlotA and paletteSlotB hold the 16-bit values stored for them.
     */
    private static int highlightIndex;
    private static int startIndexB;
    private static int paletteSlotA;
    private static int paletteSlotB;
    private static Image checkOffIcon;
    private static Image checkOnIcon;
    private static String[] messages;
    private static byte[][] rawPaletteSetA;
    private static byte[][] rawPaletteSetB;
    private static byte[] paletteA;
    private static byte[] paletteB;
    private static short[] sampleTable;

    /**
     * Sorts a position into a zone code. It gives 1 or 2 when |localY| is past 8704, 0 when
     * |localX| is under 13466, and otherwise a code for the positive-x side (8, 96, 160) or the
     * negative-x side (4, 80, 144). Codes 4 and 8 mark the space below innerHeight, within x 14040
     * and |y| under outerHeight, which probeSurface tests with mask 12. Example: (20000, -500, 0)
     * gives group 20000 and camHeight 0; 20000 is not under 14040 and y is not positive, so the
     * result is 160.
     */
    private static final int classifyZone(int localX, int localY, int localZ, boolean lowerCam) {
        if (localY > 8704) {
            return 2;
        }
        if (localY < -8704) {
            return 1;
        }
        int group;
        int camHeight;
        // camHeight is 0 for x at or above 13466 and 1 for x at or below -13466; group holds |x|.
        if (localX >= 13466) {
            group = localX;
            camHeight = 0;
        } else {
            if (localX > -13466) {
                return 0;
            }
            group = -localX;
            camHeight = 1;
        }
        // lowerCam raises both limits by 256, giving 881 and 1349 instead of 625 and 1093.
        int innerHeight = lowerCam ? 881 : 625;
        int outerHeight = lowerCam ? 1349 : 1093;
        if (localZ < innerHeight && group < 14040 && localY > -outerHeight && localY < outerHeight) {
            return camHeight != 0 ? 4 : 8;
        }
        if (localY > 0) {
            return camHeight != 0 ? 80 : 96;
        }
        return camHeight != 0 ? 144 : 160;
    }

    /**
     * Returns the zone of the predicted position segmentTicks - 1 ticks after the first arc start
     * and leaves that position in camX, camY, camZ. Example: segmentTicks 1 gives remaining 0, so
     * the first record's start is returned, which is the cursor plus one tick of velocity.
     */
    public static final int sampleTrack(int segmentTicks) {
        if (segmentTicks < 1 || focusActor != null) {
            camX = cursorX;
            camY = cursorY;
            camZ = counter;
            return fallbackResult;
        }
        // The flight path is rebuilt only once per tick and cached in pathBuffer.
        if (pathBuffer[0] != tickCount) {
            pathBuffer[0] = tickCount;
            int writeIdx = 1;
            int vx = cameraX;
            int vy = cameraY;
            int vz = cameraZ;
            int px = cursorX + vx;
            int py = cursorY + vy;
            int pz = counter + vz;
            // The start is clamped to the floor at 36, and a start at or below the floor loses
            // speed as on a bounce before any arc is built.
            if (pz <= 36) {
                pz = 36;
                vz = vz * 135 >> 8;
            }
            // Arcs are built only if the start is above the floor or still rising at 8 or more;
            // otherwise the terminator follows index 0 directly and the point only rolls.
            if (pz > 36 || vz >= 8) {
                int tx;
                int ty;
                int t;
                int norm;
                // The deceleration points against the velocity with a length of about 5, plus 8
                // downward; a zero-length velocity or a t of 0 falls back to a pure downward 8.
                if ((norm = Sprite.length(vx, vy, vz)) != 0) {
                    tx = vx * 5 / norm;
                    ty = vy * 5 / norm;
                    if ((t = vz * 5 / norm + 8) == 0) {
                        tx = 0;
                        ty = 0;
                        t = 8;
                    }
                } else {
                    tx = 0;
                    ty = 0;
                    t = 8;
                }
                // Time to reach the floor under constant deceleration t is (vz + sqrt(vz² +
                // 2·t·height)) / t, kept in 1/256 tick units; stepDist is also the vertical speed
                // at impact.
                int stepDist = Sprite.sqrt(vz * vz + (t * (pz - 36) << 1));
                int tValue = (vz + stepDist << 8) / t;
                // Stopping 16 short of the end leaves room for the 6-int terminator after the last
                // 10-int record.
                int end = pathBuffer.length - 16;
                while (writeIdx < end) {
                    pathBuffer[writeIdx++] = tValue;
                    pathBuffer[writeIdx++] = px;
                    pathBuffer[writeIdx++] = py;
                    pathBuffer[writeIdx++] = pz;
                    pathBuffer[writeIdx++] = vx;
                    pathBuffer[writeIdx++] = vy;
                    pathBuffer[writeIdx++] = vz;
                    pathBuffer[writeIdx++] = tx;
                    pathBuffer[writeIdx++] = ty;
                    pathBuffer[writeIdx++] = t;
                    // Computes p += v·T - a·T²/2 in 8.8 fixed point: T² is shifted by 8, and the
                    // extra shift in >> 9 supplies the division by 2.
                    int tv2 = tValue * tValue >> 8;
                    px += (vx * tValue >> 8) - (tx * tv2 >> 9);
                    py += (vy * tValue >> 8) - (ty * tv2 >> 9);
                    vx -= tx * tValue >> 8;
                    vy -= ty * tValue >> 8;
                    // Each bounce keeps 135/256 of the vertical speed.
                    if (pz > 36) {
                        pz = 36;
                        tValue = ((vz = stepDist * 135 >> 8) << 9) / t;
                    } else {
                        // Later hops scale both speed and flight time by the same 135/256.
                        vz = vz * 135 >> 8;
                        tValue = tValue * 135 >> 8;
                    }
                    // A hop slower than 8 ends the arc list and hands over to rolling.
                    if (vz < 8) {
                        break;
                    }
                    int norm2;
                    if ((norm2 = Sprite.length(vx, vy, vz)) != 0) {
                        tx = vx * 5 / norm2;
                        ty = vy * 5 / norm2;
                        t = vz * 5 / norm2 + 8;
                        continue;
                    }
                    tx = 0;
                    ty = 0;
                    t = 8;
                }
            }
            // -1 marks the end of the arc records; Sprite.rollTime supplies the roll duration from
            // the remaining horizontal velocity.
            pathBuffer[writeIdx++] = -1;
            pathBuffer[writeIdx++] = px;
            pathBuffer[writeIdx++] = py;
            pathBuffer[writeIdx++] = vx;
            pathBuffer[writeIdx++] = vy;
            pathBuffer[writeIdx] = Sprite.rollTime(vx, vy);
        }
        // Remaining time in 1/256 ticks; each arc that fits is subtracted until the arc containing
        // the time is found.
        int remaining = segmentTicks - 1 << 8;
        int readIdx;
        int segTime;
        for (readIdx = 1; (segTime = pathBuffer[readIdx]) != -1; readIdx += 10) {
            if (remaining <= segTime) {
                camX = pathBuffer[++readIdx];
                camY = pathBuffer[++readIdx];
                camZ = pathBuffer[++readIdx];
                int ovx = pathBuffer[++readIdx];
                int ovy = pathBuffer[++readIdx];
                int ovz = pathBuffer[++readIdx];
                int ox = pathBuffer[++readIdx];
                int oy = pathBuffer[++readIdx];
                int oz = pathBuffer[++readIdx];
                // Same kinematics as the build loop, evaluated at the time left inside this arc.
                int tv2 = remaining * remaining >> 8;
                camX += (ovx * remaining >> 8) - (ox * tv2 >> 9);
                camY += (ovy * remaining >> 8) - (oy * tv2 >> 9);
                camZ += (ovz * remaining >> 8) - (oz * tv2 >> 9);
                return classifyZone(camX, camY, camZ, true);
            }
            remaining -= segTime;
        }
        // Rolling phase after the last bounce.
        camX = pathBuffer[++readIdx];
        camY = pathBuffer[++readIdx];
        int rx = pathBuffer[++readIdx];
        int ry = pathBuffer[++readIdx];
        int rd;
        if ((rd = pathBuffer[++readIdx]) != 0) {
            int halfDist;
            // halfDist is the elapsed roll time scaled by 8/256. Before rd, the offset is d·(1 -
            // halfDist/(2·rd)), a slowing roll. At halfDist = rd this equals d/2 = v·rd/16, which
            // the else branch then holds, so the point stops without a jump.
            if ((halfDist = remaining << 3 >> 8) < rd) {
                int dx = rx * remaining >> 8;
                int dy = ry * remaining >> 8;
                int half = halfDist >> 1;
                camX += dx - dx * half / rd;
                camY += dy - dy * half / rd;
            } else {
                camX += rx * rd / 16;
                camY += ry * rd / 16;
            }
        }
        camZ = 36;
        return classifyZone(camX, camY, camZ, true);
    }

    /**
     * Reports whether the predicted path reaches a zone with bit 4 or 8 within 12 ticks. A zero
     * zone at tick 12 gives false and a flagged zone gives true. Otherwise a binary search narrows
     * the span where the zone first turns non-zero, returning true as soon as any sample is
     * flagged.
     */
    public static final boolean probeSurface(int rawState) {
        int localClass;
        if ((localClass = sampleTrack(12)) == 0) {
            return false;
        }
        if ((localClass & 12) != 0) {
            return true;
        }
        int lo = 0;
        int hi = 12;
        int mid = 6;
        // The loop ends once hi - lo is 1. Example: a zero at tick 6 sets lo to 6 and mid to 9; a
        // non-zero but unflagged tick 9 sets hi to 9 and mid to 7; the search then samples tick 7
        // and, if that is zero, tick 8.
        while (lo < mid) {
            int lowerClass;
            if (((lowerClass = sampleTrack(mid)) & 12) != 0) {
                return true;
            }
            if (lowerClass != 0) {
                hi = mid;
            } else {
                lo = mid;
            }
            mid = lo + hi >> 1;
        }
        return false;
    }

    /**
     * Tests the step only against the wall at y = 1093; resolveCollisions mirrors y to reuse it
     * for y = -1093. The outer test checks that the step crosses that plane between heights -256
     * and 625 in the y-z view.
     */
    private static final void handleSideCollision() {
        if (Sprite.segmentsCross(1093, -256, 1093, 625, cursorY, counter, camY, camZ)) {
            // A step passing within 62 of the edge at (13440, 1093) bounces off it. The step is
            // mirrored about x = 13440 (26880 = 2·13440) or about y = 1093 (2186 = 2·1093),
            // whichever offset from the start is larger, and the velocity along that axis becomes
            // -50/256 of itself.
            if (Sprite.segmentNearPoint(13440, 1093, cursorX, cursorY, camX, camY, 62)) {
                collided = true;
                if (Sprite.abs(cursorX - 13440) > Sprite.abs(cursorY - 1093)) {
                    camX = 26880 - camX;
                    cameraX = -(50 * cameraX) >> 8;
                } else {
                    camY = 2186 - camY;
                    cameraY = -(50 * cameraY) >> 8;
                }
                player = null;
                Effects.play(9, 1);
            }
            // Crossing the wall face between x 13440 and 14040 mirrors y and clamps the end point
            // 36 from 1093 (1129 or 1057) by the sign of cameraY. The velocity is then reversed
            // and cut to 4/256.
            if (Sprite.segmentsCross(13440, 1093, 14040, 1093, cursorX, cursorY, camX, camY)) {
                collided = true;
                camY = 2186 - camY;
                if (cameraY < 0) {
                    if (camY < 1129) {
                        camY = 1129;
                    }
                } else if (cameraY > 0 && camY > 1057) {
                    camY = 1057;
                }
                cameraY = -((cameraY) << 2) >> 8;
            }
        }
    }

    /**
     * Bounces the step from the cursor position to the cam position off the box's edges and
     * returns its zone code. The do-while runs at most four passes, because a pass repeats only
     * while collided was set and iterations, counted down from 3, is still above 0.
     */
    private static final int resolveCollisions(boolean lowerCam) {
        int iterations = 3;
        do {
            collided = false;
            // Top edge at height 625: the step must cross that height with y between -1093 and
            // 1093 in the y-z view. The x-z tests then mirror z about 625 (1250 = 2·625) and clamp
            // it to 661 or 589, 36 on either side.
            if (Sprite.segmentsCross(-1093, 625, 1093, 625, cursorY, counter, camY, camZ)) {
                if (Sprite.segmentNearPoint(13440, 625, cursorX, counter, camX, camZ, 62)) {
                    collided = true;
                    if (Sprite.abs(cursorX - 13440) > Sprite.abs(counter - 625)) {
                        camX = 26880 - camX;
                        cameraX = -(50 * cameraX) >> 8;
                    } else {
                        camZ = 1250 - camZ;
                        cameraZ = -(50 * cameraZ) >> 8;
                    }
                    player = null;
                    Effects.play(9, 1);
                }
                if (Sprite.segmentsCross(13440, 625, 14040, 625, cursorX, counter, camX, camZ)) {
                    collided = true;
                    camZ = 1250 - camZ;
                    if (cameraZ < 0) {
                        if (camZ < 661) {
                            camZ = 661;
                        }
                    } else if (cameraZ > 0 && camZ > 589) {
                        camZ = 589;
                    }
                    cameraZ = -(cameraZ << 2) >> 8;
                }
            }
            // Test one side, then mirror across y to test the other.
            handleSideCollision();
            cursorY = -cursorY;
            camY = -camY;
            cameraY = -cameraY;
            handleSideCollision();
            // All three y values are flipped together so position and velocity stay consistent,
            // and they are flipped back before the back-wall test, which needs real y.
            cursorY = -cursorY;
            camY = -camY;
            cameraY = -cameraY;
            // The back edge at x = 14040 needs the step to cross it in both the x-z view (height
            // -256 to 625) and the x-y view (|y| up to 1093). x is mirrored about 14040 and
            // clamped to 14076 or 14004.
            if (Sprite.segmentsCross(14040, -256, 14040, 625, cursorX, counter, camX, camZ) && Sprite.segmentsCross(14040, -1093, 14040, 1093, cursorX, cursorY, camX, camY)) {
                collided = true;
                camX = 28080 - camX;
                if (cameraX < 0) {
                    if (camX < 14076) {
                        camX = 14076;
                    }
                } else if (cameraX > 0 && camX > 14004) {
                    camX = 14004;
                }
                cameraX = -(cameraX << 2) >> 8;
            }
        } while (collided && iterations-- > 0);
        // Only the positive-x side is classified here, and lowerCam chooses between the two code
        // sets that classifyZone uses for its two sides.
        if (camX < 13466) {
            return 0;
        }
        if (camZ < 625 && camX < 14040 && camY > -1093 && camY < 1093) {
            return lowerCam ? 4 : 8;
        }
        // Past x 17488, the velocity is rescaled by the cosine and sine of a random angle and the
        // vertical speed is set to 8.
        if (camX > 17488) {
            int ang = Sprite.random(256);
            cameraX = Sprite.cos(ang) * cameraX >> 9;
            cameraY = Sprite.sin(ang) * cameraY >> 9;
            cameraZ = 8;
        }
        if (camY > 0) {
            return lowerCam ? 80 : 96;
        }
        return lowerCam ? 144 : 160;
    }

    /**
     * Draws the current roll frame and, while soundOn is false and the speed is non-zero, moves to
     * the next frame every animTickC + 1 calls. The delay is 312 / speed - 1, floored at 0. Speed
     * 52 gives 5, so the frame changes on every sixth call, and speeds above 312 change it on
     * every call. Passing the last frame wraps to 0.
     */
    public static final void advanceFrame(int destX, int destY) {
        drawSprite(rollFrames[animTickA], destX, destY - 1, 3);
        int dist;
        if (!soundOn && (dist = Sprite.speed(cameraX, cameraY)) != 0) {
            animTickC = Sprite.max(0, 312 / dist - 1);
            // A smaller new delay could leave animTickB above it, and the reset keeps the count in
            // range.
            if (animTickB > animTickC) {
                animTickB = 0;
            }
            if (animTickB >= animTickC) {
                animTickB = 0;
                if (rollFrames.length <= ++animTickA) {
                    animTickA = 0;
                    return;
                }
            } else {
                ++animTickB;
            }
        }
    }

    /**
     * cellData is indexed [table][frame][position][0 for x, 1 for y]; getCellY reads entry 1 of
     * the same layout.
     */
    public static final int getCellX(int xIdx, int frameIdx, int pos) {
        return cellData[xIdx][frameIdx][pos][0];
    }

    public static final int getCellY(int yIdx, int frameIdx, int pos) {
        return cellData[yIdx][frameIdx][pos][1];
    }

    /**
     * Parses big-endian 16-bit values with a signed high byte: a table count, then for each table
     * an outer and an inner length followed by outer × inner values. Example: lengths 2 and 3
     * consume 4 header bytes and 12 value bytes. It then copies 132 flag bytes from a second
     * block.
     */
    private static void loadSegments() {
        loadResource(20175, 58);
        int pos = 0;
        short tableCount = (short) ((chunkBuffer[pos++] << 8) | (chunkBuffer[pos++] & 0xFF));
        Sprite.segmentTables = new short[tableCount][][];
        for (int i = 0; i < tableCount; ++i) {
            short outerLen = (short) ((chunkBuffer[pos++] << 8) | (chunkBuffer[pos++] & 0xFF));
            Sprite.segmentTables[i] = new short[outerLen][];
            short innerLen = (short) ((chunkBuffer[pos++] << 8) | (chunkBuffer[pos++] & 0xFF));
            for (int j = 0; j != outerLen; ++j) {
                Sprite.segmentTables[i][j] = new short[innerLen];
                for (int k = 0; k < innerLen; ++k) {
                    Sprite.segmentTables[i][j][k] = (short) ((chunkBuffer[pos++] << 8) | (chunkBuffer[pos++] & 0xFF));
                }
            }
        }
        loadResource(20233, 132);
        Sprite.segmentFlags = new byte[132];
        System.arraycopy(chunkBuffer, 0, Sprite.segmentFlags, 0, 132);
    }

    /**
     * Reads entries made of a count byte and a kind byte, followed by count × 3 items whose byte
     * size depends on the kind; kinds outside 0 to 5 carry no bytes. Example: count 2 with kind 1
     * reads 6 × 2 × 3 = 36 bytes. pieceTiles[i][2] is left at 0.
     */
    private static void loadSpriteData() {
        openResourceStream();
        loadResource(20365, 568);
        int pos = 0;
        byte entryCount = chunkBuffer[pos++];
        pieceTiles = new short[entryCount][3];
        byteTables = new byte[entryCount][];
        for (int i = 0; i < entryCount; ++i) {
            pieceTiles[i][0] = (short) chunkBuffer[pos];
            pos++;
            pieceTiles[i][1] = (short) chunkBuffer[pos];
            // Bytes per item depend on the entry kind.
            int perItem = 0;
            if (pieceTiles[i][1] == 0) {
                perItem = 8;
            }
            if (pieceTiles[i][1] == 1 || pieceTiles[i][1] == 2) {
                perItem = 6;
            }
            if (pieceTiles[i][1] == 3) {
                perItem = 1;
            }
            if (pieceTiles[i][1] == 4) {
                perItem = 2;
            }
            if (pieceTiles[i][1] == 5) {
                perItem = 4;
            }
            pos++;
            int len = perItem * pieceTiles[i][0] * 3;
            byteTables[i] = new byte[len];
            for (int j = 0; j < len; ++j) {
                byteTables[i][j] = chunkBuffer[pos];
                pos++;
            }
        }
        releaseResource();
    }

    /**
     * Reads a 7-byte block: baseSlotMax as unsigned, teamSlotMin as signed, then a count and that
     * many slot codes, so the block has room for at most 4 codes.
     */
    private static void loadThresholds() {
        openResourceStream();
        int pos = 0;
        loadResource(20933, 7);
        baseSlotMax = chunkBuffer[pos++] & 0xFF;
        teamSlotMin = chunkBuffer[pos++];
        byte count = chunkBuffer[pos++];
        codeBytes = new byte[count];
        for (int i = 0; i < codeBytes.length; ++i) {
            codeBytes[i] = chunkBuffer[pos++];
        }
        releaseResource();
    }

    /**
     * Copies 36 bytes into codeBytesAlt. The rest runs only while either palette is missing: it
     * picks two distinct entries at random from one random group and builds paletteA, paletteB and
     * two 11 × 7 icons for them.
     */
    private static void loadPalettes() {
        openResourceStream();
        loadResource(20940, 36);
        codeBytesAlt = new byte[36];
        System.arraycopy(chunkBuffer, 0, codeBytesAlt, 0, 36);
        releaseResource();
        if (paletteA == null || paletteB == null) {
            openResourceStream();
            loadResource(28613, 18);
            closeResourceStream();
            int offset = 0;
            groupOffsets = new int[9];
            // Group offsets are 16-bit big-endian with a signed high byte.
            for (int i = 0; i < 9; ++i) {
                groupOffsets[i] = (chunkBuffer[offset++] << 8) | (chunkBuffer[offset++] & 0xFF);
            }
            releaseResource();
            openResourceStream();
            loadResource(28631, 691);
            byte[] tmpData = new byte[691];
            System.arraycopy(chunkBuffer, 0, tmpData, 0, 691);
            closeResourceStream();
            int groupCount = Sprite.random(6);
            int baseIdx = 0;
            // baseIdx adds up the entry counts of all groups before the chosen one, giving a
            // running row index into the icon strip used below.
            for (int i = 0; i < groupCount; ++i) {
                baseIdx += chunkBuffer[groupOffsets[i]];
            }
            byte entryCount;
            highlightIndex = Sprite.random(entryCount = chunkBuffer[groupOffsets[groupCount]]);
            // Pick a second entry different from the first.
            do {
                startIndexB = Sprite.random(entryCount);
            } while (startIndexB == highlightIndex);
            int pos = groupOffsets[groupCount] + 1;
            for (int i = 0; i < entryCount; ++i) {
                // Each entry is two unsigned bytes; the loop walks the whole group to pick out the
                // two chosen values.
                int paletteIdx = ((tmpData[pos++] & 0xFF) << 8) | (tmpData[pos++] & 0xFF);
                if (highlightIndex == i) {
                    paletteSlotA = paletteIdx;
                }
                if (startIndexB == i) {
                    paletteSlotB = paletteIdx;
                }
            }
            releaseResource();
            loadPaletteNames();
            paletteA = new byte[30];
            paletteB = new byte[30];
            // Needs rawPaletteSetA and rawPaletteSetB to be filled at this point; both sets are
            // dropped after the copies.
            System.arraycopy(rawPaletteSetA[0], 0, paletteA, 0, 30);
            pairBytes = new byte[2];
            openResourceStream();
            loadResource(44209, 14520);
            closeResourceStream();
            pairBytes[0] = chunkBuffer[paletteSlotA + 64];
            pairBytes[1] = chunkBuffer[paletteSlotB + 64];
            releaseResource();
            // Equal high nibbles in the two looked-up bytes select the second alternate set for
            // paletteB; otherwise the first set is used.
            if (pairBytes[0] >> 4 == pairBytes[1] >> 4) {
                System.arraycopy(rawPaletteSetB[1], 0, paletteB, 0, 30);
            } else {
                System.arraycopy(rawPaletteSetB[0], 0, paletteB, 0, 30);
            }
            rawPaletteSetA = null;
            rawPaletteSetB = null;
            openResourceStream();
            loadResource(58729, 3919);
            Image tmpSrc = Image.createImage(chunkBuffer, 0, 3919);
            releaseResource();
            // Each icon is an 11 × 7 crop of the strip. Drawing the strip shifted up by (baseIdx +
            // index) × 7 with TOP|LEFT anchoring (0x14) leaves that row in view. Example: baseIdx
            // 10 and index 2 draw at y -84.
            checkOffIcon = Image.createImage(11, 7);
            Graphics gfx = checkOffIcon.getGraphics();
            gfx.drawImage(tmpSrc, 0, -((baseIdx + highlightIndex) * 7), 0x14);
            checkOnIcon = Image.createImage(11, 7);
            gfx = checkOnIcon.getGraphics();
            gfx.drawImage(tmpSrc, 0, -((baseIdx + startIndexB) * 7), 0x14);
            System.gc();
        }
    }

    /**
     * Reads the packed image block, whose first byte is the slot count, allocates three sheet rows
     * of that size and decodes the first half. codeBytes, codeBytesAlt and the palettes must
     * already be loaded, because readPackedChunk patches from them. Example: 9 slots decode slots
     * 0 to 3 here and 4 to 8 later.
     */
    private static void loadFrameTables() {
        counterO = 0;
        openResourceStream();
        packedData = null;
        System.gc();
        packedData = readResource(62648, 14498);
        int pos = 0;
        int count1 = packedData[pos++] & 0xFF;
        imageSheets = new Image[3][count1];
        int i = 0;
        // The first half is decoded here, the rest in releaseLoadBuffers.
        counterN = count1 >> 1;
        while (i < counterN) {
            pos = readPackedChunk(pos, i);
            ++i;
        }
        releaseResource();
        counterO = pos;
    }

    /**
     * Must follow loadFrameTables. It decodes slots counterN up to the count in packedData[0],
     * starting at offset counterO, and only then drops the decode inputs that readPackedChunk
     * reads for every slot.
     */
    private static void releaseLoadBuffers() {
        int count = packedData[0] & 0xFF;
        int i = counterO;
        for (int idx = counterN; idx < count; ++idx) {
            i = readPackedChunk(i, idx);
        }
        releaseResource();
        codeBytes = null;
        codeBytesAlt = null;
        chunkBuffer = null;
        packedData = null;
        paletteA = null;
        paletteB = null;
        pairBytes = null;
        System.gc();
    }

    /**
     * Reads one chunk made of an unsigned length byte and that many bytes, and returns the next
     * chunk's offset whether or not decoding succeeds. Each sheet image starts from the untouched
     * copy in unpacked, with its block patched at offset 41 (36 bytes) or 47 (30 bytes). Both
     * patches end at byte 77, so any patch on a chunk shorter than 77 bytes throws and leaves the
     * slot empty.
     */
    private static int readPackedChunk(int pos, int slot) {
        int packLen = packedData[pos++] & 0xFF;
        try {
            chunkBuffer = null;
            chunkBuffer = new byte[packLen];
            byte[] unpacked = new byte[packLen];
            System.arraycopy(packedData, pos, chunkBuffer, 0, packLen);
            System.arraycopy(chunkBuffer, 0, unpacked, 0, packLen);
            if (slot <= baseSlotMax) {
                System.arraycopy(unpacked, 0, chunkBuffer, 0, packLen);
                System.arraycopy(codeBytesAlt, 0, chunkBuffer, 41, 36);
                imageSheets[0][slot] = createCrcImage(77);
            }
            if (slot >= teamSlotMin) {
                System.arraycopy(unpacked, 0, chunkBuffer, 0, packLen);
                System.arraycopy(paletteA, 0, chunkBuffer, 47, 30);
                imageSheets[1][slot] = createCrcImage(77);
                System.arraycopy(unpacked, 0, chunkBuffer, 0, packLen);
                System.arraycopy(paletteB, 0, chunkBuffer, 47, 30);
                imageSheets[2][slot] = createCrcImage(77);
            }
            // A slot listed in codeBytes gets sheets 1 and 2 built even when it is below
            // teamSlotMin.
            for (int i = 0; i < codeBytes.length; ++i) {
                if (slot == codeBytes[i]) {
                    System.arraycopy(unpacked, 0, chunkBuffer, 0, packLen);
                    System.arraycopy(paletteA, 0, chunkBuffer, 47, 30);
                    imageSheets[1][slot] = createCrcImage(77);
                    System.arraycopy(unpacked, 0, chunkBuffer, 0, packLen);
                    System.arraycopy(paletteB, 0, chunkBuffer, 47, 30);
                    imageSheets[2][slot] = createCrcImage(77);
                }
            }
        } catch (Exception e) {
            // a frame that fails to decode is left empty
        }
        return pos + packLen;
    }

    /**
     * Drops references to level data, actors, tables and images, and clears Sprite's state so that
     * System.gc can reclaim the memory before loadTitleImages runs.
     */
    private static void resetGameState() {
        soundOn = false;
        focusActor = null;
        pathBuffer = null;
        rollFrames = null;
        cellData = null;
        Sprite.clearAll();
        cars = null;
        player = null;
        nearestOpponent = null;
        bossObj = null;
        Sprite.segmentFlags = null;
        pieceTiles = null;
        byteTables = null;
        currentActor = null;
        menuSelection = null;
        sampleTable = null;
        dataPath = null;
        highScores = null;
        pendingScene = null;
        gridPos = null;
        frameCache = null;
        backgroundImage = null;
        cursorImage = null;
        arrowImage = null;
        checkImage = null;
        panelImage = null;
        frameImage = null;
        iconImage = null;
        logoImage = null;
        buttonImage = null;
        overlayImage = null;
        pointLists[0] = null;
        pointLists[1] = null;
        pointList = null;
        pathTables[0] = null;
        pathTables[1] = null;
        lineTable = null;
        spriteList = null;
        byteGrid = null;
        shortTable = null;
        byteData = null;
        hero = null;
        rightActor = null;
        doorTable = null;
        actorPool = null;
        indexTable = null;
        doorActors = null;
        exitActor = null;
        loadMessage = null;
        messageImage = null;
        messages = null;
        System.gc();
        loadTitleImages();
        titleImage = null;
    }

    /**
     * Sets all six dirty flags, together with debugMode and musicOn, to true.
     */
    private static void initFlags() {
        cameraDirty = true;
        hudDirty = true;
        scoreDirty = true;
        panelDirty = true;
        menuDirty = true;
        debugMode = true;
        musicOn = true;
        panelDirty = true;
        hudDirty = true;
        panelDirty = true;
        timerDirty = true;
    }
}
