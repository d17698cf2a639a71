package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Effect and detail are static, shared by every scene.
 */
public abstract class Scene {

    // Detail: 1 draws the roadside stripes
    public static byte detail;

    // The effect playing: its frames, the frame shown (-1 stopped), where
    public static short[][] effect;
    public static int effectFrame = -1;
    public static int effectX;
    public static int effectY;

    // Drawn over the loading dots when the scene is left
    public String title;

    public abstract boolean load(byte[] param);

    public abstract void update(int dt);

    public abstract void paint(Graphics g);

    public final void renderOverlay(Graphics g) {
        if (title != null) {
            g.setColor(0xFFFFFF);
            g.drawString(title, 120, 190, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * With no title, renderOverlay draws nothing.
     */
    public final void release() {
        title = null;
    }

    public static final void stopAll() {
        effectFrame = -1;
    }

    /**
     * Drops the frames too; effectFrame -1 keeps update and paint from reading the null array.
     */
    public static final void clearStatic() {
        stopAll();
        effect = null;
    }
}
