package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's headless runner and drives RaceGame as a player does
final class Phone {

    /**
     * Key codes as the emulated device gives them; the soft keys match those keyBit knows.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;

    static RaceGame game;

    static void launch() {
        // The runner goes on its own thread so the test can keep driving the game.
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", "unnamed.RaceMIDlet"})).start();
        waitFor(() -> RaceMIDlet.instance != null);
        game = RaceGame.getInstance();
    }

    // Starts the game and answers the sound question: yes is the left soft key, no the right
    static RaceGame toMenu(int answer) {
        launch();
        // State 5 waits for a key, then state 6 asks about sound.
        waitFor(() -> game.state == 5);
        press('0');
        waitFor(() -> game.state == 6);
        press(answer);
        waitFor(() -> game.state == 8 && game.currentScene instanceof MenuScene);
        return game;
    }

    // Leaves the scene as the end of a race or of the intro does, to a new menu's main page
    static MenuScene mainPage() {
        Scene left = game.currentScene;
        game.setState((byte) 12);
        // Waits for a new MenuScene, not the one left, so the check cannot pass before the change.
        waitFor(() -> game.state == 8 && game.currentScene != left && game.currentScene instanceof MenuScene);
        return (MenuScene) game.currentScene;
    }

    static RaceScene started() {
        waitFor(() -> game.state == 8 && game.currentScene instanceof RaceScene);
        return (RaceScene) game.currentScene;
    }

    // Pauses, puts the first rivals ahead and the rest behind, moves the car to the line and resumes
    static MenuScene finish(RaceScene race, int ahead) {
        // Paused while rivals and distance are set so no pass moves them half done; resuming lets
        // the next pass finish the race.
        press(SOFT_RIGHT);
        for (int i = 0; i < race.rivals.length; i++) {
            // 100000 is far beyond any move made in the finishing pass.
            race.rivals[i] = i < ahead ? 100000 : -100000;
        }
        race.distance = race.param[4] * race.lapLength;
        press(SOFT_RIGHT);
        waitFor(() -> game.state == 8 && game.currentScene instanceof MenuScene);
        return (MenuScene) game.currentScene;
    }

    static void press(int... codes) {
        for (int code : codes) {
            // Press and release before the loop runs: the held bit is gone, but the press stays in
            // keysPressed for the next update.
            game.keyPressed(code);
            game.keyReleased(code);
            taken();
        }
    }

    static void tap(int x, int y) {
        game.onPointerPressed(x, y);
        game.onPointerReleased(x, y);
        taken();
    }

    // Waits until the game loop has taken the presses and acted on them
    static void taken() {
        // keysPressed is 0 once updateInput has run; the 80 ms, two loop sleeps, gives the update
        // time to act.
        waitFor(() -> (Integer) field(GameCanvasBase.class, "keysPressed") == 0);
        sleep(80);
    }

    static void waitFor(BooleanSupplier done) {
        // Fails the test after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null when no music plays.
     */
    static Object player() {
        return field(RaceGame.class, "midiPlayer");
    }
}
