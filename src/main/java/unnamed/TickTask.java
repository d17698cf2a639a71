package unnamed;

import java.util.TimerTask;

// Repaints the loading screen while the game loop is busy loading
public final class TickTask extends TimerTask {

    public final void run() {
        RaceGame.getInstance().repaint();
    }
}
