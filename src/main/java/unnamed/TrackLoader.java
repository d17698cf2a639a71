/*
 * Names one image strip and the frame ids it holds; prepare loads the image, and AssetManager
 * drops it after cutting.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TrackLoader {

    public final String name;
    // Frame ids of the strip, left to right
    public final short[] ids;
    public Image image;

    public TrackLoader(String name, short[] ids) {
        this.name = name;
        this.ids = ids;
    }

    /**
     * Tells whether a resource exists at the same path that loadImage builds.
     */
    public final boolean check(String name) {
        return getClass().getResourceAsStream(new StringBuffer().append(GameCanvasBase.strings[1])
                .append(name).append(GameCanvasBase.strings[2]).toString()) != null;
    }

    public final void prepare() {
        image = AssetManager.loadImage(name);
    }
}
