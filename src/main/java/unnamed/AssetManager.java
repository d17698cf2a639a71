/*
 * Holds the game's frame images and named tables in one shared instance. load sizes the frame
 * array and cuts each track loader strip whose image is already in memory. getFrame loads and cuts
 * any other strip the first time one of its ids is asked for. load must run before getFrame,
 * because getFrame indexes the array that load creates.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class AssetManager {

    private static AssetManager instance = null;

    // Frames cut from the strips of the mesh table, by frame id
    private Image[] frames;
    /**
     * Number of strips cut during the last load.
     */
    public int loadedCount;
    /**
     * Rows stored by name through add and get; clear empties it.
     */
    private final Hashtable tables = new Hashtable();

    public static final AssetManager getInstance() {
        if (instance == null) {
            instance = new AssetManager();
        }
        return instance;
    }

    /**
     * The path is the first canvas string, then the name, then the second canvas string. On an
     * IOException it logs and returns null.
     */
    public static final Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append(GameCanvasBase.strings[1])
                    .append(name).append(GameCanvasBase.strings[2]).toString());
        } catch (IOException e) {
            GameCanvasBase.logError(e, name);
            return null;
        }
    }

    // ─── Frames ───────────────────────────────────────────────

    public final void load(String archive, int count) {
        frames = new Image[count];
        loadedCount = 0;
        TrackLoader[] loaders = RaceGame.getInstance().trackLoaders;
        for (int i = 0; i < loaders.length; i++) {
            // Only strips that are already loaded are cut here; the rest wait for getFrame.
            if (loaders[i] != null && loaders[i].image != null) {
                cut(loaders[i]);
                loadedCount++;
            }
        }
    }

    public final Image getFrame(int id) {
        if (frames[id] == null) {
            TrackLoader[] loaders = RaceGame.getInstance().trackLoaders;
            for (int i = 0; i < loaders.length; i++) {
                // Matches on the strip's first and last id, so this relies on the ids being in
                // ascending order.
                if (loaders[i] != null && loaders[i].ids[0] <= id && id <= loaders[i].ids[loaders[i].ids.length - 1]) {
                    loaders[i].prepare();
                    cut(loaders[i]);
                }
            }
        }
        return frames[id];
    }

    private void cut(TrackLoader strip) {
        // The strip width is split evenly by frame count; 96 px with 4 ids gives 24 px frames at x
        // 0, 24, 48 and 72, and any leftover pixels on the right are dropped.
        int width = strip.image.getWidth() / strip.ids.length;
        for (int i = 0; i < strip.ids.length; i++) {
            frames[strip.ids[i]] = Image.createImage(strip.image, i * width, 0, width, strip.image.getHeight(), 0);
        }
        // Drops the strip once it is cut; a later lookup reloads it through prepare.
        strip.image = null;
    }

    // ─── Tables ───────────────────────────────────────────────

    public final void add(String name, Object[] row) {
        tables.put(name, row);
    }

    public final Object[] get(String name) {
        return (Object[]) tables.get(name);
    }

    public final void clear() {
        frames = null;
        loadedCount = 0;
        tables.clear();
    }
}
