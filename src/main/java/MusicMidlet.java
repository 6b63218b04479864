/*
 * Plays sound segments that sit at fixed offsets in a resource, switching between them when the
 * game asks. The table gives each segment's offset and length: loadMusicData copies the first six
 * once into a buffer, and play slices them from there, while later segments are read on demand
 * through Game. play stops the current player through stopPlayer, builds a new one with
 * createPlayer, sets its loop count and starts it, and a flag stops nested calls. The display, the
 * engine and its thread are shared statics, set up by the constructor and startApp.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MusicMidlet extends MIDlet {
    public static Display display;
    public static Game engine;
    private static Thread thread;
    // Pairs of (offset, length) for each sound segment
    private static final int[] segmentTable = {5135, 472, 5607, 280, 5887, 175, 6062, 193, 6255, 416, 6671, 104, 6775, 9043, 15818, 1169, 16987, 1027, 18014, 3023};
    // Holds the first six segments, kept in memory
    private static final byte[] musicData = new byte[1640];
    /**
     * -1 means no track. It is set only once a new player has been prefetched.
     */
    private static int currentTrack = -1;
    private static Player player;
    /**
     * True while play swaps players, so a nested call returns at once.
     */
    private static boolean switching;

    public MusicMidlet() {
        display = Display.getDisplay(this);
        engine = new Game(this);
        ListScreen.setMode(2);
    }

    public final void startApp() {
        // Starts the engine thread only once; destroyApp clears it, so a later startApp starts it
        // again.
        if (thread == null) {
            display.setCurrent(engine);
            (thread = new Thread(engine)).start();
        }
    }

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) {
        thread = null;
    }

    public static final int getCurrentTrack() {
        return currentTrack;
    }

    private static final Player createPlayer(int track, byte[] data, boolean inMemory) {
        int offset;
        if (inMemory) {
            offset = 0;
        } else {
            // Segments lie back to back, so track 2 starts at 5887 - 5135 = 752 in musicData,
            // after 472 + 280 bytes.
            offset = segmentTable[track << 1] - segmentTable[0];
        }
        // The first byte of a segment tells its format
        String mimeType;
        if (data[offset] == 0) {
            mimeType = "audio/midi";
        } else {
            mimeType = "audio/amr";
        }
        try {
            // Audio starts one byte after the format byte, and runs to the end of the segment whose
            // length the table gives, format byte included.
            return Manager.createPlayer(new ByteArrayInputStream(data, offset + 1, segmentTable[(track << 1) + 1] - 1), mimeType);
        } catch (Throwable e) {
            // A null return makes play's realize call throw, and play's catch then ends the
            // switch.
            return null;
        }
    }

    public static final void loadMusicData() {
        try {
            int offset = 0;
            // Packs the six segments side by side; their lengths add up to 1640, the buffer size.
            // An exception stops the copy and leaves the remaining bytes unfilled.
            for (int index = 0; index != 6; index++) {
                int entry = index << 1;
                int length = segmentTable[entry + 1];
                System.arraycopy(Match.readStream(segmentTable[entry], length), 0, musicData, offset, length);
                offset += length;
            }
            return;
        } catch (Throwable e) {
            return;
        }
    }

    public static final void play(int track, boolean loop) {
        // Nothing plays unless Game.settings[2] is zero and no match is paused.
        if (Game.settings[2] == 0 && (Match.matchState == -1 || !Match.paused)) {
            // Tracks 5 and 6 are not interrupted while they are playing
            if (currentTrack != 6 && currentTrack != 5 || player == null || player.getState() != Player.STARTED) {
                if (switching) {
                    return;
                }
                switching = true;
                try {
                    stopPlayer();
                    if (track >= 6) {
                        Game.loadResource("/0");
                        // Later segments are not cached: each is read into Game.segmentData,
                        // wrapped in a player, then released.
                        Game.prepareSegment(segmentTable[track << 1], segmentTable[(track << 1) + 1]);
                        player = createPlayer(track, Game.segmentData, true);
                        Game.releaseData();
                    } else {
                        player = createPlayer(track, musicData, false);
                    }
                    player.realize();
                    player.prefetch();
                    if (!loop) {
                        player.setLoopCount(1);
                    } else {
                        // A loop count of -1 repeats the track without end.
                        player.setLoopCount(-1);
                    }
                    // This is set before start, so the track is recorded even if start throws.
                    currentTrack = track;
                    player.start();
                } catch (Throwable e) {}
                switching = false;
                return;
            }
            return;
        }
    }

    public static final void playOnce(int track) {
        play(track, false);
    }

    public static final void stopPlayer() {
        if (currentTrack >= 0 && player != null && player.getState() != Player.CLOSED) {
            // A later track that has already stopped playing is forgotten, so getCurrentTrack
            // reports -1.
            if (currentTrack >= 6 && Player.STARTED != player.getState()) {
                currentTrack = -1;
            }
            try {
                player.stop();
            } catch (Exception e) {}
            player.close();
            player = null;
            try {
                // Waits 50 ms and yields after closing, before play creates the next player.
                Thread.sleep(50L);
                Thread.yield();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }
}
