/*
 * Shows the career intro texts one line at a time, then switches the game to state 12.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The intro of a new career: its texts one by one, then back to the menu
public final class LoadingScene extends Scene {

    private static final int INTRO = 41;
    private static final int LINES = 3;
    private static final int LINE_TIME = 1500;

    public int time;

    public final boolean load(byte[] param) {
        title = RaceGame.getInstance().getText(INTRO);
        return true;
    }

    public final void update(int dt) {
        RaceGame game = RaceGame.getInstance();
        time += dt;
        // Ends after three lines of 1500 ms each, or earlier while key -1 is held.
        if (time >= LINES * LINE_TIME || game.isKeyHeld(-1)) {
            game.setState((byte) 12);
        }
    }

    public final void paint(Graphics g) {
        RaceGame game = RaceGame.getInstance();
        g.setColor(0xFFFFFF);
        for (int i = 0; i <= time / LINE_TIME && i < LINES; i++) {
            g.drawString(game.getText(INTRO + i), 120, 100 + i * 30, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
