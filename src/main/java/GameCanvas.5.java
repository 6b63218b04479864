/*
 * Runs the game's canvas and keeps all of its state in static fields, so every helper reads and
 * writes the same tables and draws through the shared graphics field, which must be set before any
 * drawing method runs. setupLayout sizes cellData2, cellValues, cellOrder and cellIcons for the
 * current mode, and buildLabels and buildPieceImages then fill names and 11x7 icons from
 * cellData2. readPieces and writePieces move per-cell statistics in and out of cellValues,
 * updateNode adds one pairing result, and computeOrder ranks the cells. halveGrid and
 * shufflePieces rebuild the tables, while buildRecordHeader, saveConfig and resetRecords persist
 * settings.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
	private static Image[] images;
	private static String[] labels;
	private static String[] labels2;
	private static int[] frameCounts;
	public static int cursorY;
	private static int frameCounter;
	public static int camX;
	private static int[] pathBuffer;
	public static int cameraY;
	public static int cameraZ;
	private static Image[] cellImages;
	private static final int[] dirXOffsets = { 4, -2, 4, -3, 4, -4, 4, -5, 3,
			-2, 3, -3, 3, -4 };
	public static boolean soundOn;
	private static int[] gridPos;
	public static short[][] pieceTiles;
	public static byte[][] byteTables;
	public static short[] enemyTypes;
	public static byte[] byteData;
	public static int bonusScore;
	public static int actionFlags;
	private static final int[] paletteA;
	private static final int[] paletteB;
	public static final int[][] optionTable;
	/**
	 * Holds pairs: the entry at 2k+1 is the value that findNextGreater and findPrevLesser compare.
	 */
	private static final int[] pairTable;
	private static final int pairCount;
	public static int keysDown;
	public static int keyState;
	private static MIDlet midlet;
	public static Graphics graphics;
	private static long lastFrameTime;
	private static String[] labelText;
	public static int clipTop;
	public static int clipBottom;
	private static int cellWidth;
	private static byte[] chunkBuffer;
	private static byte configSetting;
	private static short buttonFlags;
	private static byte recordFlags;
	private static int recordCup;
	private static int defaultSize;
	private static int recordSc;
	private static int levelIndex;
	private static byte configOption;
	private static int pageNumber;
	private static int bitMask;
	/**
	 * Three ints per cell: slot 0 is the id given to readString, slot 1 the icon band row, and
	 * slot 2 a bit width used by readCodeCounts.
	 */
	private static int[] cellData2;
	private static int cellTotal;
	/**
	 * In the readPieces and updateNode layout, each cell owns 16 shorts starting at index<<4.
	 * After halveGrid the layout is two shorts per cell, which is what drawTree reads.
	 */
	private static short[] cellValues;
	/**
	 * A permutation of cell indices; computeOrder tracks used cells in an int bitmask, so indices
	 * must stay below 32.
	 */
	private static byte[] cellOrder;
	private static int phase;
	private static Image[] cellIcons;
	private static boolean groupStage;
	private static boolean roundOver;
	private static int shiftAmount;
	private static int[] altOrder;
	private static boolean altFlag;
	private static boolean altFlag2;
	public static int animTimer;
	private static int keyboardType;
	private static int firstVisible;
	private static int rangeHigh;
	private static int layoutMode;

	public final void hideNotify() {

		Effects.stopAll();

		Effects.release();

		// Clearing keysDown keeps a key that was held when the canvas was hidden from still
		// reading as pressed.
		keysDown = 0;

		if (keyboardType == 45) {
			soundOn = true;
			loadMenuStrings();
		}
	}

	public final void showNotify() {
		if ((keyboardType == 4 || keyboardType == 5) && Effects.enabled)
			Effects.play(0, 1);
		if (keyboardType == 45)
			initFlags();
		repaint();
	}

	/**
	 * Sets the window [firstVisible, rangeHigh) to run from index up to the first later pair whose
	 * second value is larger. For example, with second values 2,2,3 and index 0, rangeHigh becomes
	 * 2. If no later pair is larger, rangeHigh becomes pairCount.
	 */
	private static final void findNextGreater(int index) {

		firstVisible = index;

		int v = pairTable[(firstVisible << 1) + 1];

		for (int k = firstVisible; k < pairCount; k++)
			if (pairTable[(k << 1) + 1] > v) {
				rangeHigh = k;

				return;
			}

		rangeHigh = pairCount;

		return;
	}

	/**
	 * Works the other way: v is the second value of pair index-1, so index must be at least 1. The
	 * scan walks down to the first pair with a smaller value. With second values 1,3,3 and index
	 * 3, it stops at k=0, so firstVisible becomes 1.
	 */
	private static final void findPrevLesser(int index) {

		rangeHigh = index;

		int v = pairTable[(rangeHigh << 1) - 1];

		for (int k = rangeHigh; k-- > 0;)
			if (pairTable[(k << 1) + 1] < v) {
				firstVisible = k + 1;

				return;
			}

		firstVisible = 0;

		return;
	}

	// Packs the version hash and the saved settings into the 16-byte config record.
	private static final byte[] buildRecordHeader() {
		// Bytes 0 to 3 hold this hash big-endian, and every later 16-bit field is also written
		// high byte first, keeping only its low 16 bits.
		int hash = midlet.getAppProperty("MIDlet-Version").hashCode();

		byte[] data;

		(data = new byte[16])[0] = (byte) (hash >> 24);
		data[1] = (byte) (hash >> 16 & 255);
		data[2] = (byte) (hash >> 8 & 255);
		data[3] = (byte) hash;
		data[4] = configSetting;
		data[5] = configOption;
		// Packs two option values, each minus one, at bit 3 and bit 5. For example, values 2 and 3
		// give (1<<3)+(2<<5)=72.
		data[6] = (byte) (0 + (optionTable[1][0] - 1 << 3)
				+ (optionTable[0][0] - 1 << 5));
		data[7] = recordFlags;
		data[8] = (byte) (recordCup >> 8 & 255);
		data[9] = (byte) recordCup;
		data[10] = (byte) (defaultSize >> 8 & 255);
		data[11] = (byte) defaultSize;
		data[12] = (byte) (recordSc >> 8 & 255);
		data[13] = (byte) recordSc;
		data[14] = (byte) (buttonFlags >> 8 & 255);
		data[15] = (byte) buttonFlags;

		return data;
	}

	private static final void saveConfig() {
		writeRecord("cnf", buildRecordHeader(), 16);
	}

	/**
	 * Picks the cell count and the cellValues length. Mode 8 gives 32 cells and mode 10 gives 16,
	 * each with 16 shorts per cell. Other modes use shift: levelIndex 6 with pageNumber 2 gives 32
	 * cells and 32<<4=512 shorts. levelIndex 6 with pageNumber 4 halves this to 16 cells and
	 * 16<<1=32 shorts.
	 */
	private static final void setupLayout() {

		roundOver = false;

		phase = 0;

		int count;

		int size;

		if (layoutMode == 8) {
			count = 32;

			size = 512;

			bitMask = 31;

			cellOrder = new byte[32];

			int k = 32;

			while (k-- > 0)
				cellOrder[k] = (byte) k;
			groupStage = false;

			shiftAmount = 0;

			optionTable[10][0] = 2;
		} else if (layoutMode == 10) {
			count = 16;

			size = 256;

			bitMask = 15;

			altFlag = false;

			altOrder = new int[16];

			cellOrder = new byte[16];

			int k = 16;

			while (k-- > 0)
				cellOrder[k] = (byte) k;
			groupStage = false;

			shiftAmount = 0;

			altFlag2 = false;

			optionTable[10][0] = 2;
		} else {
			int shift;

			if (levelIndex > 5) {
				if (levelIndex == 7) {
					count = 32;

					bitMask = 7;

					shiftAmount = 3;
				} else if (levelIndex == 6) {
					count = 32;

					bitMask = 7;

					shiftAmount = 3;
				} else {
					count = 16;

					bitMask = 6;

					shiftAmount = 2;
				}

				if (pageNumber > 3) {
					shift = 1;

					count >>= 1;
					groupStage = false;

					optionTable[10][0] = 1;
				} else {
					shift = 4;
					groupStage = true;

					cellOrder = new byte[count];

					int k = count;

					while (k-- > 0)
						cellOrder[k] = (byte) k;
					optionTable[10][0] = 2;
				}
			} else {
				shift = 1;

				count = 16;

				bitMask = 4;

				shiftAmount = 3;
				groupStage = false;

				optionTable[10][0] = 1;
			}

			size = count << shift;
		}

		// These arrays are allocated fresh, so all earlier cell data is dropped and must be
		// reloaded.
		cellData2 = new int[count * 3];

		cellValues = new short[size];

		cellIcons = new Image[count];

		cellTotal = count;
	}

	/**
	 * Loads one strip image and cuts an 11x7 icon per cell. Drawing it at y=-row*7 with TOP|LEFT
	 * anchoring puts the wanted band at the icon's origin, so row 3 is drawn at y=-21.
	 */
	private static final void buildPieceImages() {

		openResourceStream();

		Object o = null;

		Image image = loadImage(58729, 3919);

		int n = cellTotal;

		while (n-- > 0) {
			int row = cellData2[n * 3 + 1];
			cellIcons[n] = null;
			cellIcons[n] = Image.createImage(11, 7);
			Graphics g;

			(g = cellIcons[n].getGraphics()).drawImage(image, 0, -row * 7,
					20);
		}

		releaseResource();

		return;
	}

	/**
	 * readString is called between closeResourceStream and releaseResource, the same order
	 * shufflePieces uses around loadResource.
	 */
	private static final void buildLabels() {

		labels = new String[cellTotal];

		openResourceStream();

		loadResource(44209, 14520);

		closeResourceStream();

		for (int i = 0; i < cellTotal; i++)
			labels[i] = readString(cellData2[i * 3]);

		releaseResource();

		return;
	}

	/**
	 * Decodes two counts from the NovaSprite bit stream, using slot 2 of both cells as code
	 * widths. A first 6-bit value of 5 adds up to three extra bits to the length reads. The code
	 * is compared against valueA and valueA+valueB to choose which count is larger. With valueA 3,
	 * valueB 2 and split 0, a 5-bit code of 1 takes the first branch. Then countB=1 followed by a
	 * 2-bit read of 2 gives countA=4.
	 */
	private static final int[] readCodeCounts(int first, int second) {
		int valueA = cellData2[first * 3 + 2];
		int valueB = cellData2[second * 3 + 2];

		int extraBits = 0;

		if (NovaSprite.readBits(6) == 5)
			extraBits = NovaSprite.readBits(3);
		int split;

		if (layoutMode != 8 && layoutMode != 10
				&& (levelIndex <= 5 || pageNumber >= 3))
			split = 0;
		else
			split = valueA + valueB >> 1;
		int code;

		int countB;

		int countA;

		if ((code = NovaSprite.readBits(valueA + valueB + split)) < valueA) {
			countB = NovaSprite.readBits(2);
			countA = countB + 1
					+ NovaSprite.readBits(3 - countB + extraBits);
		} else if (code < valueA + valueB) {
			countA = NovaSprite.readBits(2);
			countB = countA + 1
					+ NovaSprite.readBits(3 - countA + extraBits);
		} else
			countB = countA = NovaSprite.readBits(2);

		int[] counts;

		(counts = new int[8])[0] = countA;
		counts[1] = countB;

		// Each unit of countA adds one to a slot picked by three bits from index 2, and each unit
		// of countB does the same from index 5.
		if (countA != 0) {
			int n = countA;

			while (n-- > 0)
				counts[2 + NovaSprite.readBits(3)]++;
		}

		if (countB != 0) {
			int n = countB;

			while (n-- > 0)
				counts[5 + NovaSprite.readBits(3)]++;
		}

		return counts;
	}

	/**
	 * Selection-sorts positions start..end-1 into cellOrder. The keys, all descending, are points
	 * (+0), then the difference (+6), then the for total (+4). Only a strictly better value
	 * replaces the current best, so ties keep the lower index.
	 */
	private static final void computeOrder(int start, int end) {
		int used = 0;

		for (int i = start; end != i; i++) {
			short bestA = -1;

			short bestB = -128;

			short bestC = -1;

			int best = -1;

			for (int j = start; end != j; j++)
				if ((used & 1 << j) == 0) {
					int base = j << 4;

					short valA = cellValues[base];

					short valB = cellValues[base + 6];

					short valC = cellValues[base + 4];

					if (valA > bestA) {
						bestB = valB;
						bestC = valC;
						bestA = valA;

						best = j;
					} else if (valA == bestA)
						if (valB > bestB) {
							bestB = valB;
							bestC = valC;
							best = j;
						} else if (valB == bestB)
							if (valC > bestC) {
								bestC = valC;
								bestA = valA;
								best = j;
							}
				}
			cellOrder[i] = (byte) best;
			used |= 1 << best;
		}
	}

	/**
	 * nodeA and nodeB are block offsets (index<<4). For example, weights 2 and 1 add 2 to A's +4,
	 * 1 to A's +5 and 1 to A's +6. A also gains one at +1 and three points at +0, and B gains one
	 * at +3. Equal weights give each side one point at +0 and one at +2.
	 */
	private static final void updateNode(int nodeA, int nodeB, short weightA,
			short weightB) {
		cellValues[nodeA + 7] = weightA;
		cellValues[nodeB + 7] = weightB;
		cellValues[nodeA + 4] += weightA;
		cellValues[nodeA + 5] += weightB;
		cellValues[nodeA + 6] += weightA;
		cellValues[nodeA + 6] -= weightB;
		cellValues[nodeB + 4] += weightB;
		cellValues[nodeB + 5] += weightA;
		cellValues[nodeB + 6] += weightB;
		cellValues[nodeB + 6] -= weightA;

		if (weightA > weightB) {
			cellValues[nodeA + 1]++;
			cellValues[nodeA] += 3;
			cellValues[nodeB + 3]++;

			return;
		}

		if (weightB > weightA) {
			cellValues[nodeB + 1]++;
			cellValues[nodeB] += 3;
			cellValues[nodeA + 3]++;

			return;
		}

		cellValues[nodeB + 2]++;
		cellValues[nodeB]++;
		cellValues[nodeA + 2]++;
		cellValues[nodeA]++;

		return;
	}

	/**
	 * Mode 9, 8 and 10 each own one flag bit and one record: bit value 2 with cup, 1 with lg, and
	 * 4 with sc. all=true clears all three, and saveConfig then writes the changed flags.
	 */
	private static final void resetRecords(boolean all) {
		if (layoutMode == 9 || all) {
			recordFlags = (byte) (recordFlags & -3);

			recordCup = 0;
			deleteRecord("cup");
		}

		if (layoutMode == 8 || all) {
			recordFlags = (byte) (recordFlags & -2);

			defaultSize = 0;
			deleteRecord("lg");
		}

		if (layoutMode == 10 || all) {
			recordFlags = (byte) (recordFlags & -5);

			recordSc = 0;
			deleteRecord("sc");
		}

		saveConfig();

		return;
	}

	// Keeps four entries from each block of eight and shrinks the tables to half.
	private static final boolean halveGrid() {
		int parity;
		if (cellOrder[0] == 0)
			parity = 0;
		else if (cellOrder[1] == 0)
			parity = 1;
		else
			return false;

		optionTable[10][0] = 1;

		int size;
		int[] indices = new int[size = cellTotal >> 1];
		int outIdx2 = 0;
		// With parity 0, block positions 0 and 5 fill the first half, and positions 1 and 4 fill
		// the matching slots in the second half.
		for (int i = 0; i < cellTotal; i += 8) {
			indices[outIdx2] = cellOrder[i + parity];
			indices[outIdx2 + 1] = cellOrder[i + 5 - parity];
			indices[outIdx2 + (size >> 1)] = cellOrder[i + 1 - parity];
			indices[outIdx2 + (size >> 1) + 1] = cellOrder[i + 4 + parity];
			outIdx2 += 2;
		}

		int[] newGrid = new int[indices.length * 3];
		int outPos = 0;
		for (int h = 0; h < indices.length; h++) {
			int src;
			int srcBase = (src = indices[h]) * 3;
			newGrid[outPos++] = cellData2[srcBase];
			newGrid[outPos++] = cellData2[srcBase + 1];
			newGrid[outPos++] = cellData2[srcBase + 2];
		}
		cellData2 = newGrid;
		cellTotal = indices.length;

		cellValues = new short[indices.length << 1];

		groupStage = false;

		return true;
	}

	/**
	 * Draws a path for the cell whose step count is at cellValues[node<<1]. Each step below
	 * maxDepth draws a 4-pixel stub, then moves up if bit i of node is set and down otherwise,
	 * doubling len each time. With node 5 and len 6, the path goes up 6, down 12, then up 24.
	 * Steps at or beyond maxDepth draw a 16-pixel stub. flip mirrors the drawing to the left.
	 */
	private static final void drawTree(int x, int y, int len, int node,
			int maxDepth, boolean flip) {
		short count;

		if ((count = cellValues[node << 1]) > 0) {
			graphics.setColor(16711680);

			for (int i = 0; i < count; i++)
				if (i >= maxDepth) {
					if (!flip) {
						graphics.fillRect(x, y, 16, 1);
					} else
						graphics.fillRect(x - 16, y, 16, 1);
				} else {
					if (flip)
						x -= 4;
					graphics.fillRect(x, y, 4, 1);
					if (!flip)
						x += 4;

					if ((node & 1 << i) != 0) {
						graphics.drawLine(x, y, x, y - len);
						y -= len;
					} else {
						graphics.drawLine(x, y, x, y + len);
						y += len;
					}
					len <<= 1;
				}
		}

		return;
	}

	private static final void drawBranch(int x, int y, int node, int level,
			int maxLevel, boolean flip) {
		// The span halves at each level, so level 0 covers 48 pixels and level 1 covers 24.
		int span = 48 >> level;
		int top = y - (span >> 1);
		int bottom = y + (span >> 1);
		graphics.setColor(4868927);
		graphics.drawLine(x, top, x, bottom);

		// Unflipped, the ticks extend left and x stays moved. Flipped, they extend right and x
		// moves past them, so each level steps outward.
		if (!flip)
			x -= 4;
		graphics.fillRect(x, top, 4, 1);
		graphics.fillRect(x, bottom, 4, 1);
		if (flip)
			x += 4;

		int child = node << 1;

		if (++level >= maxLevel) {
			// The flipped side uses the upper half of the leaf indices; with maxLevel 3, its
			// leaves start at 8.
			if (flip)
				child += 1 << maxLevel;

			drawTree(x, top, span >> 1, child, maxLevel, flip);
			drawTree(x, bottom, span >> 1, child + 1, maxLevel, flip);

			if (!flip) {
				x -= 12;
			}
			graphics.setColor(0);

			graphics.drawRect(x, top - 4, 12, 8);
			graphics.drawImage(cellIcons[child], x + 1, top - 4 + 1, 20);
			graphics.setColor(0);

			graphics.drawRect(x, bottom - 4, 12, 8);
			graphics.drawImage(cellIcons[child + 1], x + 1, bottom - 4 + 1, 20);

			return;
		}

		drawBranch(x, top, child, level, maxLevel, flip);

		drawBranch(x, bottom, child + 1, level, maxLevel, flip);

		return;
	}

	/**
	 * Keeps 0 fixed in pair 0 and hands out pageNumber+1 onward, wrapping to 1 at pairSize. Values
	 * go first to firstHalf[1..count-1], then to secondHalf from count-1 down to 0. For count 2
	 * and pageNumber 0 this gives {0,3,1,2}. When pageNumber+1 is below pairSize, each value from
	 * 1 to pairSize-1 appears once.
	 */
	private static final byte[] createPairTable(int count) {
		int pairSize = count << 1;

		byte[] firstHalf = new byte[count];
		byte[] secondHalf = new byte[count];

		byte[] table = new byte[pairSize];

		byte next = (byte) (pageNumber + 1);
		firstHalf[0] = 0;
		for (int k = 1; k < count; k++) {
			byte value = next;
			next++;
			firstHalf[k] = value;
			if (next == pairSize)
				next = 1;
		}

		int k = count;
		while (k-- > 0) {
			byte value = next;
			next++;
			secondHalf[k] = value;
			if (next == pairSize)
				next = 1;
		}

		for (int m = 0; m < count; m++) {
			int dst = m << 1;
			table[dst] = firstHalf[m];
			table[dst + 1] = secondHalf[m];
		}

		return table;
	}

	// Each cell takes six bytes: two single-byte counters and two 16-bit values.
	private static final int readPieces(byte[] bytes, int pos) {
		for (int i = 0; cellTotal != i; i++) {

			short first = (short) (bytes[pos++] & 255);
			short second = (short) (bytes[pos++] & 255);
			short third = (short) ((bytes[pos++] & 255) << 8
					| (bytes[pos++] & 255));
			short fourth = (short) ((bytes[pos++] & 255) << 8
					| (bytes[pos++] & 255));

			int base = i << 4;

			cellValues[base + 1] = first;
			cellValues[base + 2] = second;
			cellValues[base + 4] = third;
			cellValues[base + 5] = fourth;
			// Fields +3, +0 and +6 are derived, not stored. With first 2, second 1 and pageNumber
			// 4, +3 is 1 and +0 is 7. The method returns the byte position just past the
			// 6*cellTotal bytes it read.
			cellValues[base + 3] = (short) (pageNumber - first - second);
			cellValues[base] = (short) (first * 3 + second);
			cellValues[base + 6] = (short) (third - fourth);
		}

		return pos;
	}

	/**
	 * Writes only the four stored fields in readPieces' order, with the counters cut to one byte.
	 * readPieces rebuilds the derived fields.
	 */
	private static final int writePieces(byte[] bytes, int pos) {
		for (int i = 0; cellTotal != i; i++) {
			int base = i << 4;

			bytes[pos++] = (byte) cellValues[base + 1];
			bytes[pos++] = (byte) cellValues[base + 2];

			short first = cellValues[base + 4];
			bytes[pos++] = (byte) (first >> 8);
			bytes[pos++] = (byte) first;

			short second = cellValues[base + 5];
			bytes[pos++] = (byte) (second >> 8);
			bytes[pos++] = (byte) second;
		}

		return pos;
	}

	private static final boolean shufflePieces() {

		// Returns true only in this early case; every other path returns false.
		if (altFlag && 0 == cellOrder[0])
			return true;

		int altStart;

		if (altFlag) {
			altStart = 14;
		} else
			altStart = 0;

		byte pivotA = cellOrder[altStart];

		byte pivotB = cellOrder[altStart + 1];

		int swap;

		// swap is 1 when either pivot at ranking position altStart or altStart+1 is cell 0, and
		// that also toggles altFlag, moving the pivots between positions 0 and 14.
		if ((swap = 0 != pivotA && 0 != pivotB ? 0 : 1) != 0)
			altFlag = (altFlag ? 1 : 0) == 0;

		openResourceStream();

		loadResource(44209, 14520);

		closeResourceStream();

		int out = 0;

		for (int i = 0; i < cellTotal; i++) {
			int oldValue = cellData2[out];

			// With swap 0 only the pivot cells are replaced, and with swap 1 every other cell is.
			// The id in slot 0 is stored in altOrder[i], so a later call can swap it back.
			if ((swap ^ (pivotA != i && pivotB != i ? 0 : 1)) != 0) {
				int idx = altOrder[i];

				cellData2[out++] = idx;

				cellData2[out++] = chunkBuffer[idx];

				cellData2[out++] = (chunkBuffer[idx + 24] & 255) << 16
						| (chunkBuffer[idx + 24 + 1] & 255) << 8
						| (chunkBuffer[idx + 24 + 2]) & 255;

				altOrder[i] = oldValue;
			} else
				out += 3;
			cellOrder[i] = (byte) i;
		}

		releaseResource();

		pageNumber = 0;

		// 256 shorts is 16 blocks of 16, one for each cell in the mode 10 layout.
		cellValues = new short[256];

		return false;
	}

	private static final void drawMenu(boolean wide, int selected,
			String[] items) {
		if (wide)
			drawGradient(16777215, 12303291);
		else {
			drawGradient(0, 6715272);
		}

		// A selected value of -1 draws the header with no title text.
		if (selected != -1) {
			graphics.setColor(10031377);

			graphics.fillRect(0, 6, 130, 1);
			graphics.fillRect(0, 10, 130, 1);
			drawText(items[selected], 65, 2, 17);
		}

		return;
	}

	private static final void drawMenuItem(int index) {
		drawMenu(false, index, labelText);
	}

	private static final void drawTitleBar(boolean flag, int unused) {
		drawMenu(true, -1, labelText);
	}

	/**
	 * Fades rows 0 to 41 from startColor toward endColor, mirrored at 129-row, and fills rows 42
	 * to 87 flat. The fraction t is row*256/42, so row 21 gives 128, which is halfway.
	 */
	private static final void drawGradient(int endColor, int startColor) {
		int sr = startColor >> 16 & 255;
		int sg = startColor >> 8 & 255;
		int sb = startColor & 255;
		int dr = (endColor >> 16 & 255) - sr;
		int dg = (endColor >> 8 & 255) - sg;
		int db = (endColor & 255) - sb;
		for (int row = 0; row < 42; row++) {
			int t;
			int r = ((t = (row << 8) / 42) * dr >> 8) + sr;
			graphics.setColor(r, (t * dg >> 8) + sg, (t * db >> 8) + sb);
			graphics.fillRect(0, row, 130, 1);
			graphics.fillRect(0, 129 - row, 130, 1);
		}

		graphics.setColor(endColor);

		graphics.fillRect(0, 42, 130, 46);

		return;
	}

	private static final void drawColorBar(boolean full, boolean secondPalette,
			int top, int index) {
		int[] palette;

		int width;

		int textStyle;

		if (secondPalette) {
			palette = paletteB;

			width = 130;

			if (!full) {
				textStyle = 18;
			} else
				textStyle = 3;
		} else {
			palette = paletteA;

			if (full)
				width = 130;
			else {
				width = 115;
			}

			textStyle = 3;
		}

		for (int p = 0; p < palette.length; p++) {
			// Splits 14 rows among the palette entries. With three entries they get 4, 5 and 5
			// rows.
			int y0 = top + 1 + p * 14 / palette.length;
			int h = (p + 1) * 14 / palette.length - p * 14 / palette.length;

			graphics.setColor(palette[p]);

			for (int y = y0; y < y0 + h; y++)
				if (full) {
					graphics.drawLine(0, y, width, y);
				} else
					graphics.drawLine(0, y, width - 1 - (15 - (y - top)), y);
		}

		drawText(labelText[index], textStyle, top + (cellWidth >> 1), 6);
	}

	/**
	 * In MIDP, drawRect with width 0 draws a vertical line of height+1 pixels. Each arrow is three
	 * such columns of 5, 3 and 1 pixels pointing outward. A black copy one pixel inward acts as a
	 * shadow.
	 */
	private static final void drawArrows(int leftX, int rightX, int y) {
		graphics.setColor(0);
		graphics.drawRect(leftX - 1, y, 0, 4);
		graphics.drawRect(leftX - 3, y + 1, 0, 2);
		graphics.drawRect(leftX - 5, y + 2, 0, 0);
		graphics.setColor(16093460);
		graphics.drawRect(leftX - 2, y, 0, 4);
		graphics.drawRect(leftX - 4, y + 1, 0, 2);
		graphics.drawRect(leftX - 6, y + 2, 0, 0);
		graphics.setColor(0);
		graphics.drawRect(rightX - 1, y, 0, 4);
		graphics.drawRect(rightX + 1, y + 1, 0, 2);
		graphics.drawRect(rightX + 3, y + 2, 0, 0);
		graphics.setColor(16093460);
		graphics.drawRect(rightX, y, 0, 4);
		graphics.drawRect(rightX + 2, y + 1, 0, 2);
		graphics.drawRect(rightX + 4, y + 2, 0, 0);

		return;
	}

	private static final void drawProgressBar(int x) {
		graphics.setColor(6684672);

		graphics.fillRect(x, 117, 47, 13);
		graphics.setColor(10031377);

		int innerX = x + 2;
		int innerRight = innerX + 43;

		graphics.drawLine(innerX, 118, innerRight, 118);
		graphics.setColor(10031377);
		graphics.fillRect(innerX, 119, innerRight - innerX + 1, 11);
		graphics.setColor(15597568);

		// Draws a line on every other row from y=129 up to y=119 across the inner area.
		for (int row = 10; row >= 0; row -= 2)
			graphics.drawLine(innerX, row + 119, innerRight, row + 119);

		return;
	}
}
