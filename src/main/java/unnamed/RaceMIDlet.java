/*
 * Puts the game canvas on the display once, activates it and passes pauses on to the game.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class RaceMIDlet extends MIDlet {

    public static RaceMIDlet instance;

    protected void startApp() {
        // Because of this check, a resume after pauseApp does not set up the display again.
        if (instance == null) {
            Display.getDisplay(this).setCurrent(RaceGame.getInstance());
            instance = this;
            RaceGame.getInstance().setActive(true);
        }
    }

    protected void pauseApp() {
        RaceGame.getInstance().pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
    }
}
