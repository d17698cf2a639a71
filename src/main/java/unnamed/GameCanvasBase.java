/*
 * Runs a full-screen MIDP canvas as a game loop on its own thread and turns key codes into bit
 * masks. setActive(true) clears the input, restarts the clock and starts the thread. run then
 * repeats a cycle: update with the elapsed milliseconds, repaint, wait for paint (which calls
 * render), and sleep. Key events arrive on the event thread and set bits in keysHeld and
 * keysPressed. updateInput snapshots the pressed bits into keysNew, and isKeyHeld reports and
 * consumes those snapshot bits. Message lines for a language are loaded by open and read by index.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class GameCanvasBase extends Canvas implements Runnable {

    // Paths: language folder, image folder, image extension, data folder, music folder
    public static final String[] strings = {"/", "/i/", ".png", "/d/", "/m/"};

    /**
     * Clearing this flag ends run after the pass in progress.
     */
    public boolean running;

    // Key bits: held down now, pressed since the last update, pressed and not yet answered
    public int keysHeld;
    private int keysPressed;
    private int keysNew;

    private long lastTime;
    private String[] lines;
    private final Random random = new Random();

    protected GameCanvasBase() {
        setFullScreenMode(true);
    }

    public abstract void update(int dt);

    public abstract void render(Graphics g);

    public abstract void onPointerPressed(int x, int y);

    public abstract void onPointerReleased(int x, int y);

    // ─── Loop ─────────────────────────────────────────────────

    public void setActive(boolean active) {
        running = active;
        if (active) {
            onResume();
            new Thread(this).start();
        } else {
            // The loop stops because running is already false, then the MIDlet is ended.
            RaceMIDlet.instance.notifyDestroyed();
        }
    }

    public final void run() {
        while (running) {
            long now = System.currentTimeMillis();
            // This is the time in milliseconds since the previous pass. Because onResume sets
            // lastTime, the first pass after a resume does not count the paused time.
            int dt = (int) (now - lastTime);
            lastTime = now;
            update(dt);
            repaint();
            // serviceRepaints waits for the pending paint, so render finishes before the next
            // update changes state.
            serviceRepaints();
            try {
                // The 40 ms sleep allows at most about 25 passes per second, and fewer when update
                // or paint take time.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                logError(e, "run");
            }
        }
    }

    protected final void paint(Graphics g) {
        render(g);
    }

    /**
     * Clearing all three masks keeps presses made before a pause or scene change from acting
     * afterwards.
     */
    public final void onResume() {
        keysHeld = 0;
        keysPressed = 0;
        keysNew = 0;
        lastTime = System.currentTimeMillis();
    }

    public final void changeScene(Scene scene) {
        onResume();
    }

    // ─── Keys and touch ───────────────────────────────────────

    private int keyBit(int code) {
        // Digits map to bits 0 to 9. For example, '7' gives 1 << 7 = 128.
        if (code >= '0' && code <= '9') {
            return 1 << (code - '0');
        }
        // Both left soft key codes give bit 17, and both right soft codes give bit 18.
        if (code == -6 || code == -21) {
            return 1 << 17;
        }
        if (code == -7 || code == -22) {
            return 1 << 18;
        }
        int action = getGameAction(code);
        // Each game action shares the bit of its keypad digit (UP 2, LEFT 4, FIRE 5, RIGHT 6, DOWN
        // 8), so one mask covers both. An unknown code gives 0, which changes no bit.
        return action == UP ? 1 << 2 : action == DOWN ? 1 << 8 : action == LEFT ? 1 << 4
                : action == RIGHT ? 1 << 6 : action == FIRE ? 1 << 5 : 0;
    }

    protected final void keyPressed(int code) {
        onTouchDown(code);
    }

    protected final void keyReleased(int code) {
        onTouchUp(code);
    }

    protected final void pointerPressed(int x, int y) {
        onPointerPressed(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        onPointerReleased(x, y);
    }

    /**
     * This is synchronized with updateInput so a press that lands while updateInput copies and
     * clears keysPressed is not lost.
     */
    public final synchronized void onTouchDown(int code) {
        int bit = keyBit(code);
        keysHeld |= bit;
        keysPressed |= bit;
    }

    public final void onTouchUp(int code) {
        keysHeld &= ~keyBit(code);
    }

    public final synchronized void updateInput() {
        keysNew = keysPressed;
        keysPressed = 0;
    }

    /**
     * This reads keysNew, the presses snapshotted by updateInput, and not keysHeld. It clears the
     * tested bits, so a second test of the same mask in one update returns false. A mask with
     * several bits is true if any of them is set.
     */
    public final boolean isKeyHeld(int mask) {
        boolean pressed = (keysNew & mask) != 0;
        keysNew &= ~mask;
        return pressed;
    }

    // ─── Messages ─────────────────────────────────────────────

    public final boolean open(String lang) {
        // The result is false when readLines gave null, which leaves lines null.
        lines = ResourceArchive.readLines(strings[0] + lang);
        return lines != null;
    }

    public final String getMessage(int index) {
        return lines[index];
    }

    public final int getTextWidth(int index) {
        // The width uses the same bold medium system font that getFont returns.
        return getFont().stringWidth(lines[index]);
    }

    public final Font getFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public final int getRandom(int bound) {
        return random.nextInt(bound);
    }

    public static final void logError(Exception e, String where) {
        System.out.println(new StringBuffer().append(where).append(": ").append(e).toString());
    }
}
