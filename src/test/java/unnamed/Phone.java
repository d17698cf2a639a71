package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's headless runner and drives RaceGame as a player does
final class Phone {

    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int DOWN = -2;

    static RaceGame game;

    static void launch() {
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "--device",
                "org/microemu/device/large/device.xml", "unnamed.RaceMIDlet"})).start();
        waitFor(() -> RaceMIDlet.instance != null);
        game = RaceGame.getInstance();
    }

    // Starts the game and answers the sound question: yes is the left soft key, no the right
    static RaceGame toMenu(int answer) {
        launch();
        waitFor(() -> game.state == 5);
        press('0');
        waitFor(() -> game.state == 6);
        press(answer);
        waitFor(() -> game.state == 8 && game.currentScene instanceof MenuScene);
        return game;
    }

    static void press(int... codes) {
        for (int code : codes) {
            game.keyPressed(code);
            game.keyReleased(code);
            sleep(120);
        }
    }

    static void tap(int x, int y) {
        game.onPointerPressed(x, y);
        game.onPointerReleased(x, y);
        sleep(120);
    }

    static void waitFor(BooleanSupplier done) {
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

    static Object player() throws Exception {
        Field field = RaceGame.class.getDeclaredField("midiPlayer");
        field.setAccessible(true);
        return field.get(game);
    }
}
