/*
 * Holds the match's global state in static fields and loads team and player data from fixed
 * offsets in a resource blob, reading each block into chunkBuffer between
 * openResourceStream/loadResource and closeResourceStream/releaseResource. loadTitleImage fills
 * chunkOffsets, which loadTeams then uses to pick a group's teams, so it must run first.
 * loadTeams, readString, loadTeamData and loadPlayerNames all walk the same fixed record layout: a
 * leading byte, 60 bytes of data, 3 info bytes, 22 bytes of name offsets, one more byte, then two
 * length-prefixed UTF strings. startLevel, focusOn and launch share the camera vector cameraX/Y/Z
 * and the focusActor lock.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	private static Image[] images;

	private static String labels[];
	private static String labels2[];

	private static byte stringInfo[][];
	private static int frameCounts[];
	private static byte dataBytes[];

	public static int cursorX;

	public static int cursorY;

	public static int counter;

	private static int frameCounter;

	public static int camX;

	public static int camY;

	public static int camZ;

	/**
	 * Sixty-slot buffer; focusOn writes 0 into its first slot each time it refocuses.
	 */
	private static int pathBuffer[] = new int[60];

	public static int cameraX;

	public static int cameraY;

	public static int cameraZ;

	/**
	 * Sprite that locks the camera. While it is set and has flag bit 0, focusOn ignores other
	 * sprites; launch sets it when the camera vector is short.
	 */
	public static Sprite focusActor;

	/**
	 * Result of sectorCode for the cursor position and counter passed to startLevel.
	 */
	private static int fallbackResult;

	private static boolean collided;

	private static Image cellImages[];

	public static byte cellData[][][][];

	private static int animTickA;

	private static int animTickB;

	private static int animTickC;

	private static int playerScores[] = new int[6];

	/**
	 * Three rows of three offsets, each row 32 apart and the whole table shifting down 32 per row.
	 */
	private static final int offsetTable[][] = {
		{
			64, 96, 128
		}, {
			0, 32, 64
		}, {
			-32, 0, 32
		}
	};

	/**
	 * One row of 19 parameters for each of three levels, read by index elsewhere; the row count
	 * must match levelInfo's three rows.
	 */
	public static final int levelParams[][] = {
		{
			5120, 1536, 2304, 2560, 94, -5120, 83, 2048, 18, 7, 
			10, 90, -1, 4, 50, 66, 1024, 230, 190
		}, {
			5120, 1280, 2048, 2304, 100, -3840, 94, 1792, 13, 4, 
			7, 54, 20, 2, 50, 66, 1280, 260, 230
		}, {
			6400, 1024, 1792, 2048, 111, -2560, 105, 1536, 9, 2, 
			3, 36, 10, 1, 58, 83, 1536, 300, 256
		}
	};

	private static final int levelInfo[][] = {
		{
			138
		}, {
			122
		}, {
			111
		}
	};

	private static int pairBuffer[][] = new int[2][2];

	/**
	 * Computed once at class load so that Sprite.cos is not called again for this constant angle.
	 */
	private static final int cosTwelve = Sprite.cos(12);

	/**
	 * Eight (dx, dy) pairs covering the cells around a centre cell in row order, with (0, 0) left
	 * out.
	 */
	private static final int neighbourOffsets[] = {
		-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, 
		-1, 1, 0, 1, 1, 1
	};

	/**
	 * Seven (x, y) pairs; leftSlots holds its seven counterparts with negative x.
	 */
	private static final int rightSlots[] = {
		4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 
		3, -3, 3, -4
	};

	private static final int leftSlots[] = {
		-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, 
		-1, -4, -1, -5
	};

	public static final int stepPattern[] = {
		2, 1, 0, 1, -2, 1
	};

	/**
	 * Four slots filled elsewhere; only its length is fixed here.
	 */
	public static final int offsideLines[] = new int[4];

	public static final int scratchVertsB[] = new int[2];

	private static int keysDown;

	private static int keyEdges;

	private static int lastKeys;

	private static int keysLatched;

	private static byte keyCodes[];

	private static byte keyStates[];

	public static boolean soundOn;

	private static boolean musicOn2 = true;

	private static boolean vibrateOn;

	private static int extraCount;

	private static int frameLimit;

	private static int menuIndex;

	public static int score;

	public static boolean gameOver;

	private static String dataPath;

	private static int selectedItem;

	public static int lives;

	public static int frameCounter2;

	private static int markerTable[];

	private static int bufferOffset;

	private static int smoothY;

	private static int stateX;

	private static int stateY;

	private static int centerX;

	private static int centerY;

	private static boolean scrolling;

	private static int panX;

	private static int panY;

	private static Sprite pendingScene;

	private static int sceneParams[];

	private static int viewLeft;

	private static int viewTop;

	private static int viewRight;

	private static int viewBottom;

	public static int bonusPoints;

	public static int bonusLevel;

	private static int bonusTimer;

	public static Sprite actors[];

	public static Sprite player;

	public static Sprite nearestOpponent;

	public static Sprite targetActor;

	public static int columns;

	public static int scrollY;

	public static int tables[][] = new int[2][];

	public static int frameIndex[];

	private static int pathTables[][] = new int[2][];

	public static Sprite bossActor;

	private static int bossTimer;

	private static int bossState;

	public static short pieceTiles[][];

	public static byte byteTables[][];

	public static Image imageSheets[][];

	private static int frameCache[][];

	private static int cacheIndex;

	private static final short spawnTable[][] = {
		{
			2, -13440, -8704, 0, 36, 6, 13
		}, {
			2, -13440, 8704, 0, 36, 6, 13
		}, {
			2, 13440, 8704, 0, 36, 6, 13
		}, {
			2, 13440, -8704, 0, 36, 6, 13
		}, {
			0, -13440, 1093, 0, 40, 25, 28
		}, {
			0, -13440, -1093, 0, 40, 25, 28
		}, {
			0, 13440, 1093, 0, 36, 25, 28
		}, {
			0, 13440, -1093, 0, 36, 25, 28
		}, {
			1, -13440, 1093, 625, 24, 40, 37
		}, {
			1, 13440, 1093, 625, 20, 40, 37
		}
	};

	public static boolean musicOn;

	public static boolean showMap;

	private static Image panelImage;

	private static Image hudImage;

	private static Image frameImage;

	private static Image buttonImage;

	private static Image iconImage;

	private static Image logoImage;

	private static Image bannerImage;

	private static Image cursorImage;

	private static Image arrowImage;

	private static Image checkImage;

	private static Image arrowDown;

	public static Image arrowUp;

	private static Image scoreboardImage;

	private static Image pitchImage;

	private static Image ballImage;

	private static int selectionIndex;

	private static boolean paused;

	private static boolean redraw;

	private static boolean keyRepeat;

	public static boolean menuVisible;

	private static boolean needsRepaint;

	private static boolean fullRepaint;

	private static boolean hudDirty;

	public static int[][] levelColors;

	public static Sprite benchActors[];

	public static byte frameData[][];

	public static short animOffsets[];

	public static byte animFrames[];

	public static int frameX;

	public static int frameY;

	private static int shakeX;

	private static int shakeY;

	private static int shakeTime;

	private static int fadeLevel;

	private static int fadeStep;

	private static boolean fading;

	public static Sprite passTarget;

	public static Sprite passSource;

	private static int passTimer;

	public static Sprite squad[];

	public static Sprite ballOwner;

	public static int[] indexTable;

	public static Sprite doorActors[];

	public static int[][] doorTable;

	public static int mode;

	public static int bonusScore;

	private static int modeTimer;

	private static int modeStep;

	public static int matchTime;

	private static int clockTicks;

	private static int clockSeconds;

	public static int actionFlags;

	private static Sprite menuSelection;

	private static Sprite lastSelection;

	private static int selectionX;

	private static int selectionY;

	private static byte redTable[] = new byte[256];

	private static byte greenTable[] = new byte[256];

	private static byte blueTable[] = new byte[256];

	private static final int sequenceA[];

	private static final int columnLabelIds[];

	private static final int starPoints[][];

	private static final int paletteA[];

	private static final int paletteB[];

	private static final int textIds[];

	private static int menuLayouts[][];

	public static final int menuGroups[][];

	private static final int menuExtras[];

	private static final int stringMap[];

	/**
	 * Number of (key, value) pairs in stringMap, i.e. half its length: 48 entries give 24.
	 */
	private static final int stringMapSize;

	private static final String languageLabels[];

	public static int screenWidth;

	public static int screenHeight;

	private static int edgeMargin;

	public static int clipTop;

	public static int clipBottom;

	private static int clipLeft;

	public static int clipRight;

	private static int lineHeight;

	public static int fontHeight;

	public static int textWidth;

	private static int textHeight;

	private static MIDlet midlet;

	public static Graphics graphics;

	public static int frameTime;

	private static int frameDelay;

	private static long lastFrameTime;

	private static String menuTexts[];

	private static String helpTexts[];

	private static String aboutTexts[];

	private static String optionTexts[];

	private static boolean textsLoaded;

	private static Image splashImage;

	private static Image logoSmallImage;

	private static Image fontImage;

	private static Image digitImage;

	private static Image flagImage;

	private static Image sprites;

	private static Image shadowImage;

	private static Image flagImages[];

	private static Image loadingImage;

	public static int selectedHome;

	public static int selectedAway;

	private static Font fontLarge;

	private static Font fontSmall;

	private static Font fontNumbers;

	private static Font fontTitle;

	private static byte scratchBytes[];

	private static int resourceOffset;

	private static int resourceLength;

	private static int soundIndex;

	private static int soundLength;

	private static InputStream dataStream;

	private static int streamPos;

	private static byte chunkBuffer[];

	private static byte backupBuffer[];

	private static int recordValues[];

	private static RecordStore recordStore;

	private static byte settingsFlags;

	private static short buttonFlags;

	private static byte languageIndex;

	private static int recordCount;

	private static int recordId;

	private static int recordSize;

	/**
	 * Nine offsets into the first team blob, one per group; the byte at each offset is the group's
	 * team count, followed by two-byte entry offsets.
	 */
	private static int chunkOffsets[];

	private static int defaultSize;

	private static String playerName;

	private static boolean nameEntered;

	private static String saveName;

	private static byte difficulty;

	private static byte savedLanguage;

	private static int pageNumber;

	private static int pageCount;

	private static int scrollOffset;

	private static int scrollMax;

	private static int textLines;

	private static int lineBreaks[];

	private static int lineCount;

	private static short charWidths[];

	private static byte charMap[];

	private static byte charOffsets[];

	private static int charHeight;

	private static boolean fontLoaded;

	private static Image fontImages[];

	private static boolean softKeyLeft;

	private static boolean softKeyRight;

	private static int softKeyMask;

	private static int keyQueue[];

	private static boolean anyKeyPressed;

	private static boolean anyKeyReleased;

	private static int lastKeyCode;

	private static int touchPoints[];

	private static int touchX;

	private static int touchY;

	public static int state;

	private static String message;

	private static int matchState;

	private static int homeIndex;

	private static int awayIndex;

	private static int cupIndex;

	private static int round;

	private static int roundCount;

	private static int teamCount;

	private static int teamBase;

	private static int homeTeam;

	private static int awayTeam;

	private static int leagueGroup;

	private static int cupGroup;

	/**
	 * Offset of the home team's record in the team data blob; loadTeamData and loadPlayerNames
	 * read fixed fields relative to it, as they do for awayEntryPos.
	 */
	private static int homeEntryPos;

	private static int awayEntryPos;

	private static int homeScore;

	private static int awayScore;

	private static int periodTime;

	private static int period;

	private static int extraTime;

	private static int penaltyRound;

	private static int homePenalties;

	private static int awayPenalties;

	private static int kickoffTeam;

	private static int possessionTeam;

	private static int replayFrame;

	private static int replayLength;

	private static int replayBuffer[];

	private static int replayPos;

	private static int replayStart;

	private static int statusTimer;

	private static int statusMessage;

	private static int goalTimer;

	private static int goalTeam;

	private static boolean cupMode;

	private static Image homeFlag;

	private static Image awayFlag;

	private static String roundNames[];

	private static byte homeTeamData[][];

	private static byte awayTeamData[][];

	private static Image homeKit[];

	private static Image awayKit[];

	private static byte homeColors[];

	private static byte awayColors[];

	/**
	 * Eleven names filled by loadPlayerNames from the home team's name offsets; an entry stays
	 * null if reading stops early.
	 */
	private static String playerNames[];

	private static boolean menuOpen;

	private static Label currentMenu;

	private static final int circleRadius;

	private static final int arcAngle;

	private static final int arcX1;

	private static final int arcY1;

	private static final int arcX2;

	private static final int arcY2;

	private static final int pitchLines[];

	private static final byte lineOrder[];

	private static final byte arcSegments[];

	private static short screenPoints[];

	private static int screenPointCount;

	static {
		// Only the static finals and the start values below are kept; the local arrays in this
		// block go out of scope when it ends.
		int[][] resourceTable = {{22584, 648}, {23232, 689}, {23232, 689}, {23232, 689}, {23232, 689}, {23921, 612},
				{24946, 718}, {25664, 598}, {26262, 424}, {22056, 528}, {26686, 608}, {27294, 482}, {27294, 482},
				{27294, 482}, {27294, 482}};
		sequenceA = new int[] {
			0, 112, 1, 86, 2, 87, 3, 89, 4, 90, 
			5, 92
		};
		columnLabelIds = new int[] {
			102, 103, 97, 101, 100, 98, 99
		};
		starPoints = new int[][] {{0, -9, 0, -1}, {9, -3, 6, 0}, {5, 8, 7, 3}, {-5, 8, -7, 3}, {-9, -3, -6, 0}};
		paletteA = new int[] {
			0xaaaaaa, 0xcccccc, 0xffffff, 0xcccccc, 0xaaaaaa, 0x777777
		};
		paletteB = new int[] {
			0x991111, 0xcc0011, 0xee0000, 0xcc0011, 0x991111, 0x660000
		};
		textIds = new int[] {159, 160, 161, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 172, 173};
		menuLayouts = new int[][] {{84, 0, 6, 107, 0, 7, 12, 0, 48, 124, 0, 11, 78, 0, 12, 72, 0, 47, 63, 0, 16},
				{68, 1, 0, 59, 1, 1, 67, 1, 10}, {68, 1, 0, 59, 1, 1, 141, 1, 2, 159, 0, 0, 62, 0, 42},
				{51, 0, 9, 93, 0, 8, 146, 0, 10}, {69, 0, 13, 36, 0, 32, 83, 0, 14, 0, 0, 15}, {-1, 1, 6},
				{133, 0, -1, 141, 1, 2, 78, 0, 12, 105, 0, -1, 65, 0, -1}, {-1, -1, -1, 105, 0, 34, 65, 0, 16},
				{129, 0, 6, 105, 0, 5}, {129, 0, 6, 154, 0, 29, 105, 0, 5}, {120, 0, 11, 158, 0, 43},
				{120, 0, 45, 158, 0, 5}, {120, 0, 5, 158, 0, 46}, {117, 0, 17, 104, 0, -1}, {113, 0, 21, 9, 0, 22},
				{68, 1, 0, 59, 1, 1, 153, 1, 11}, {54, 0, 7, 53, 0, 8}, {45, 0, 6, 46, 0, 5},
				{119, 0, 39, 96, 0, 25, 105, 0, 5}};
		menuGroups = new int[][] {{2, 3, 5, 10}, {1, 61, 121, 77}, {2, 123, 122}, {1, 160, 161, 162, 165, 163, 164},
				{1, 35, 32, 33, 37}, {1, 40, 38, 39, 41}, {1, 84, 107, 93, 51, 146}, {1, 85, 108, 94, 52, 149},
				{1, 126, 80}, {1, 82, 81}, {1, 158, 120}, {1, 131, 2}, {1, 123, 122}};
		int[] menuItemIds = {114, 87, 86, 89, 90, 45, 46, 54, 53, 47, 44, 48, 49};
		menuExtras = new int[] {174, 0, 40};
		// Assigns stringMap and derives its pair count in one expression, so the two cannot
		// disagree.
		stringMapSize = (stringMap = new int[] {-1, 0, 157, 0, 19, 1, 20, 2, 21, 3, 0, 4, 1, 5, 2, 6, 3, 7, 4, 8, 5,
				9, 6, 10, 7, 11, 8, 12, 9, 13, 10, 14, 11, 15, 12, 16, 13, 17, 14, 18, 15, 19, 16, 20, 17, 21, 18,
				22}).length >> 1;
		String[] languageNames = {"English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol", "Italiano", "Portugu\u00eas"};
		languageLabels = new String[] {"Language", "Langue", "Sprache", "Idioma", "Lingua", "Idioma"};
		// These selection and group indices start at -1, not 0; loadTeams indexes chunkOffsets
		// with leagueGroup or cupGroup, so the right one must be set to 0..8 before it runs.
		selectedHome = -1;
		selectedAway = -1;
		scratchBytes = new byte[256];
		soundLength = 130;
		defaultSize = -1;
		savedLanguage = -1;
		homeIndex = -1;
		awayIndex = -1;
		cupIndex = -1;
		homeTeam = -1;
		awayTeam = -1;
		leagueGroup = -1;
		cupGroup = -1;
		menuOpen = false;
		currentMenu = null;
		// circleRadius is the integer square root of the constant; arcAngle is the asin of its
		// ratio to 2342, scaled by 256 as Sprite.asin's argument.
		arcAngle = Sprite.asin(((circleRadius = Sprite.sqrt(3502500)) << 8) / 2342);
		// Points on radius 2342 at two thirds and one third of arcAngle, shifted right by 8 to
		// undo the sine scale; pitchLines uses them to trace an arc.
		arcX1 = Sprite.cos(2 * arcAngle / 3) * 2342 >> 8;
		arcY1 = Sprite.sin(2 * arcAngle / 3) * 2342 >> 8;
		arcX2 = Sprite.cos(arcAngle / 3) * 2342 >> 8;
		arcY2 = Sprite.sin(arcAngle / 3) * 2342 >> 8;
		// Flat (x, y) pairs; the arc points appear once with +arcY and once with -arcY, so the arc
		// is symmetric about y = 0.
		pitchLines = new int[] {13440, 8704, 0, 8704, 0, -8704, 13440, -8704, 13440, 5161, 9216, 5161, 9216, -5161,
				13440, -5161, 13440, 2345, 12032, 2345, 12032, -2345, 13440, -2345, 0, 0, 10624, 0, 13184, 8704, 13259,
				8523, 13440, 8448, 13184, -8704, 13218, -8576, 13312, -8482, 13440, -8448, 9216, circleRadius,
				10624 - arcX1, arcY1, 10624 - arcX2, arcY2, 8282, 0, 10624 - arcX2, -arcY2, 10624 - arcX1, -arcY1, 9216,
				-circleRadius};
		lineOrder = new byte[] {0, 32, 35, 3, 64, 1, 66, 4, 5, 6, -121, 8, 9, 10, -117, 14, 15, -112, 17, 18, 19,
				-108, 21, 22, 23, 24, 25, 26, -101};
		arcSegments = new byte[] {12, 13, 45};
		int[] shirtColors = {5146428, 6794573};
	}

	/**
	 * Reads the group offset table, then the image block, and keeps the decoded image in sprites.
	 */
	private static final void loadTitleImage() {
		openResourceStream();
		loadResource(28613, 1361);
		closeResourceStream();
		int pos = 0;
		chunkOffsets = new int[9];
		for (int c = 0; c < 9; c++) {
			// Each offset is a signed high byte shifted left by 8, ORed with the unsigned low
			// byte, taking 18 bytes for 9 offsets.
			chunkOffsets[c] = chunkBuffer[pos++] << 8 | chunkBuffer[pos++] & 255;
		}

		openResourceStream();
		loadResource(29322, 1343);
		sprites = null;
		// sprites is cleared before decoding so the old image can be freed while the new one is
		// built from the same buffer.
		sprites = Image.createImage(chunkBuffer, 0, 1343);
		releaseResource();
	}

	// Returns the second length-prefixed UTF string of the record at pos
	private static String readString(int pos) {
		String str = "";
		int namePos;
		// The fixed-size fields from the leading byte to the extra byte span 87 bytes; the first
		// string's two-byte prefix, with 2 added to its low byte, is skipped so textPos lands on
		// the second string.
		int textPos = (namePos = pos + 1 + 60 + 3 + 1 + 22)
				+ ((chunkBuffer[namePos] & 255) << 8 | (chunkBuffer[namePos + 1] & 255) + 2);
		try {
			// readUTF reads the two-byte length itself; the stream's limit is the same
			// prefix-plus-length span. Any failure leaves the empty string as the result.
			str = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(chunkBuffer, textPos,
					(chunkBuffer[textPos] & 255) << 8 | (chunkBuffer[textPos + 1] & 255) + 2)));
		} catch (Throwable t) {
		}

		return str;
	}

	/**
	 * Builds per-team arrays for the current league or cup group: display strings, info bytes and
	 * entry offsets into the team data blob.
	 */
	private static void loadTeams() {
		openResourceStream();
		loadResource(28631, 691);
		// The group table is copied out because the next loadResource overwrites chunkBuffer, and
		// the entry offsets are read from that copy.
		byte[] offsets = new byte[691];
		System.arraycopy(chunkBuffer, 0, offsets, 0, 691);
		closeResourceStream();
		int group;
		if (cupMode) {
			group = cupGroup;
		} else {
			group = leagueGroup;
		}
		teamBase = 0;
		// teamBase is the number of teams in all earlier groups. For example, if groups 0 and 1
		// hold 8 and 6 teams, group 2 starts at 14.
		for (int n = 0; n < group; n++) {
			teamBase += chunkBuffer[chunkOffsets[n]];
		}
		// teamCount is the signed byte at the group's offset; a negative value there would make
		// the allocation throw.
		labels = new String[teamCount = chunkBuffer[chunkOffsets[group]]];
		labels2 = new String[teamCount];
		frameCounts = new int[teamCount << 1];
		// The group's two-byte entry offsets start right after its count byte.
		int pos = chunkOffsets[group] + 1;
		int count = 0;
		stringInfo = new byte[teamCount][];
		openResourceStream();
		loadResource(44209, 14520);
		closeResourceStream();
		for (int n = 0; n < teamCount; n++) {
			// Big-endian unsigned offset of this team's record in the 14520-byte blob now held in
			// chunkBuffer.
			int entry = (offsets[pos++] & 255) << 8 | offsets[pos++] & 255;
			frameCounts[(n << 1) + 1] = entry;
			// Slot 2n holds the record's leading byte and slot 2n+1 its offset, so each team takes
			// two adjacent ints.
			frameCounts[n << 1] = chunkBuffer[entry++] & 255;
			entry += 60;
			stringInfo[n] = new byte[3];
			// Only the low four bits of the first info byte are kept; the next two are stored as
			// read.
			stringInfo[n][0] = (byte) (chunkBuffer[entry++] & 15);
			stringInfo[n][1] = chunkBuffer[entry++];
			stringInfo[n][2] = chunkBuffer[entry++];
			// Skips the 22 name-offset bytes and the byte after them, putting entry on the first
			// UTF string, as readString does.
			entry += 23;
			try {
				// Span of the first string including its two-byte prefix; textPos after it points
				// at the second string.
				int nameLength = (chunkBuffer[entry] & 255) << 8 | (chunkBuffer[entry + 1] & 255) + 2;
				labels[count] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(chunkBuffer,
						entry, nameLength)));
				int textPos = entry + nameLength;
				int textLength = (chunkBuffer[textPos] & 255) << 8 | (chunkBuffer[textPos + 1] & 255) + 2;
				labels2[count] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(chunkBuffer,
						textPos, textLength)));
			} catch (Throwable t) {
			}
			// count advances even when reading failed, so labels and labels2 stay aligned with
			// team index n and failed entries stay null.
			count++;
		}
		releaseResource();
	}

	/**
	 * Copies the two 30-byte rows that follow each selected team's leading byte, home and away,
	 * into fresh arrays.
	 */
	private static void loadTeamData() {
		homeTeamData = new byte[2][30];
		awayTeamData = new byte[2][30];
		try {
			openResourceStream();
			loadResource(44209, 14520);
			closeResourceStream();
			// Rows start one byte after the entry position and 30 bytes apart, covering the 60
			// bytes loadTeams skips.
			System.arraycopy(chunkBuffer, homeEntryPos + 1, homeTeamData[0], 0, 30);
			System.arraycopy(chunkBuffer, homeEntryPos + 1 + 30, homeTeamData[1], 0, 30);
			System.arraycopy(chunkBuffer, awayEntryPos + 1, awayTeamData[0], 0, 30);
			System.arraycopy(chunkBuffer, awayEntryPos + 1 + 30, awayTeamData[1], 0, 30);
			releaseResource();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Reads the home team's 11 two-byte name offsets and resolves each against a second blob into
	 * a UTF name.
	 */
	private static void loadPlayerNames() {
		byte[] nameOffsets = new byte[22];
		playerNames = new String[11];
		try {
			openResourceStream();
			loadResource(44209, 14520);
			// The offsets sit 64 bytes into the home record: one leading byte, 60 data bytes, then
			// 3 info bytes.
			System.arraycopy(chunkBuffer, homeEntryPos + 1 + 60 + 3, nameOffsets, 0, 22);
			closeResourceStream();
			releaseResource();
			openResourceStream();
			loadResource(30665, 13544);
			closeResourceStream();
			int n = 11;
			while (n-- > 0) {
				// Runs from n = 10 down to 0; a failure partway leaves the lower indices null.
				int pos = (nameOffsets[n << 1] & 255) << 8 | nameOffsets[(n << 1) + 1] & 255;
				// Each name offset points one byte before the string's length prefix, so it is
				// advanced by one.
				pos++;
				int length = (chunkBuffer[pos] & 255) << 8 | (chunkBuffer[pos + 1] & 255) + 2;
				playerNames[n] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(chunkBuffer,
						pos, length)));
			}
			releaseResource();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Resets the camera to the given cursor position with no focus lock and a zero camera vector,
	 * then caches sectorCode for that position.
	 */
	private static void startLevel(int x, int y, int r, boolean showOSD) {
		GameCanvas.focusActor = null;
		GameCanvas.cursorX = x;
		GameCanvas.cursorY = y;
		GameCanvas.counter = r;
		GameCanvas.cameraX = 0;
		GameCanvas.cameraY = 0;
		GameCanvas.cameraZ = 0;
		GameCanvas.fallbackResult = GameCanvas.sectorCode(GameCanvas.cursorX,
				GameCanvas.cursorY, GameCanvas.counter, false);
		// When showOSD is set, player and nearestOpponent are cleared so no sprite stays selected
		// from before.
		if (showOSD) {
			GameCanvas.nearestOpponent = null;
			GameCanvas.player = null;
		}
	}

	/**
	 * Points the camera vector at a sprite's position and makes that sprite both player and
	 * nearestOpponent, unless another flagged sprite holds the lock.
	 */
	public static final void focusOn(Sprite take, boolean _world) {
		// A lock is kept only by a different sprite with flag bit 0; refocusing the same sprite or
		// an unflagged one goes through.
		if (GameCanvas.focusActor != null && GameCanvas.focusActor != take
				&& (GameCanvas.focusActor.flags & 0x0001) != 0) {
			return;
		}
		GameCanvas.cameraX = take.posX;
		GameCanvas.cameraY = take.posY;
		GameCanvas.cameraZ = take.posZ;
		int lastEvent;
		// lastEvent is the length of the new camera vector. A nonzero length drops the lock, so a
		// lock survives only a zero vector.
		if ((lastEvent = Sprite.distance(GameCanvas.cameraX, GameCanvas.cameraY,
                GameCanvas.cameraZ)) != 0) {
			GameCanvas.focusActor = null;
		}
		GameCanvas.nearestOpponent = take;
		GameCanvas.player = take;
		GameCanvas.markOffside(take);
		// Resets the first slot of pathBuffer so a stale value is not reused after the focus
		// changes.
		GameCanvas.pathBuffer[0] = 0;
		// The effect fires only when _world is set and the vector length is at least 213.
		if (_world
				&& lastEvent >= 213) 
        Effects.trigger(8, 1);
		if (lastEvent < 213) {
			return;
		}
		if (take.team == 0) {
			if (take.pitchX < 4480) {
				return;
			}
		} else if (take.pitchX > -4480) {
			return;
		}
	}


	/**
	 * For a flagged sprite, either locks the camera onto it when the current camera vector is
	 * short, or rescales and tilts that vector to frame it; either way it becomes nearestOpponent.
	 */
	public static final void launch(Sprite launch) {
		// Needs flag bit 0 on the sprite and both bits 0x30 of actionFlags clear; otherwise
		// nothing changes.
		if ((launch.flags & 0x0001) != 0
				&& (GameCanvas.actionFlags & 0x30) == 0) {
			int lastEvent;
			if ((lastEvent = Sprite.distance(GameCanvas.cameraX,
                    GameCanvas.cameraY, GameCanvas.cameraZ)) < 284) {
				GameCanvas.focusActor = launch;
				GameCanvas.cameraX = 0;
				GameCanvas.cameraY = 0;
				GameCanvas.cameraZ = 0;
			} else {
				int cameraPitch = 32;
				int cameraDistance = 192;
				// From length 312 down to 284 the pitch rises and the distance factor falls. At
				// 300, 12 * -37449 >> 16 is -7, so pitch becomes 39, and 12 * 585 >> 8 is 27, so
				// the factor becomes 165; at 284 they reach 48 and 129.
				if (lastEvent < 312) {
					cameraPitch -= ((312 - lastEvent) * -37449) >> 16;
					cameraDistance -= ((312 - lastEvent) * 585) >> 8;
				}
				// sinb is the vector's elevation sine scaled by 256; adding cameraPitch to its
				// asin tilts the view further up.
				final int sinb = (GameCanvas.cameraZ << 8) / lastEvent;
				final int angleb = cameraPitch
						+ Sprite.asin(sinb);
				int cameraDistance2;
				// cameraDistance2 is the length scaled by the factor over 256, so 192 keeps three
				// quarters; the new height is that length times the sine of the tilted angle.
				GameCanvas.cameraZ = ((cameraDistance2 = (lastEvent
						* cameraDistance) >> 8) * Sprite.sin(angleb)) >> 8;
				final int lastEvent2;
				// lastEvent2 is the remaining horizontal length over the old length, scaled by
				// 256; multiplying X and Y by it keeps their direction while the height changes.
				GameCanvas.cameraX = (((lastEvent2 = (Sprite.sqrt(cameraDistance2
						* cameraDistance2 - GameCanvas.cameraZ
						* GameCanvas.cameraZ) << 8) / lastEvent)
						* GameCanvas.cameraX) >> 8);
				GameCanvas.cameraY = ((lastEvent2 * GameCanvas.cameraY) >> 8);
			}
			GameCanvas.nearestOpponent = launch;
			GameCanvas.markOffside(launch);
		}
	}
}
