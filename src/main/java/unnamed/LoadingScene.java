package unnamed;

import javax.microedition.lcdui.Graphics;

// The intro of a new career
public final class LoadingScene extends Scene {

    public final boolean load(byte[] param) {
        return true;
    }

    public final void update(int dt) {
    }

    public final void paint(Graphics g) {
    }
}
