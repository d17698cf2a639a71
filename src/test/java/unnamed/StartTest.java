/*
 * Drives the running game through a phone harness: a class-wide setup brings it to the menu with
 * the left soft key, then each test checks the tune, key handling, pause and resume, and saved
 * settings. All tests share the one static game and its current scene, so changes such as a moved
 * menu cursor carry into later tests, and JUnit does not guarantee their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() {
        // Runs once for the whole class, not before each test.
        toMenu(SOFT_LEFT);
    }

    @Test
    public void zeroThenYesOpensTheMenuWithTheMainTune() {
        assertNotNull(AssetManager.getInstance().getFrame(332));
        assertEquals(2, game.musicLevel);
        // Polls rather than asserting once, so the check still passes if the player appears a
        // little after the menu.
        waitFor(() -> player() != null);
    }

    @Test
    public void eachPressAnswersOnceAndHeldKeysStayReadable() {
        MenuScene menu = (MenuScene) game.currentScene;
        // The cursor is read first so the check holds from any starting position.
        int cursor = menu.cursor;
        press(DOWN);
        sleep(200);
        assertEquals(cursor + 1, menu.cursor);
        game.keyPressed('9');
        sleep(200);
        // While '9' is held the test expects keysHeld to read 512, and release clears it to 0 with
        // no wait.
        assertEquals(512, game.keysHeld);
        game.keyReleased('9');
        assertEquals(0, game.keysHeld);
    }

    @Test
    public void pauseStopsTheTuneAndRightSoftResumes() {
        // The pause hook is called directly, then the right soft key must bring back both state 8
        // and a player.
        RaceMIDlet.instance.pauseApp();
        assertEquals(2, game.state);
        assertNull(player());
        press(SOFT_RIGHT);
        waitFor(() -> game.state == 8);
        assertNotNull(player());
    }

    @Test
    public void firstRunDefaultsThenSavedOptionsComeBack() {
        assertEquals(1, game.firstRun);
        assertEquals(1, game.cameraMode);
        assertEquals(0, game.difficulty);
        game.cameraMode = 0;
        game.hintFlag = 1;
        game.difficulty = 2;
        game.tutorialFlag = 1;
        Scene.detail = 1;
        game.savedStats[3] = 2;
        assertTrue(game.saveConfig());
        // Changing two saved fields after saving shows that loadConfig really restores them.
        game.hintFlag = 0;
        game.savedStats[3] = 0;
        game.loadConfig();
        assertEquals(0, game.cameraMode);
        assertEquals(1, game.hintFlag);
        assertEquals(2, game.difficulty);
        assertEquals(1, game.tutorialFlag);
        assertEquals(1, Scene.detail);
        assertEquals(2, game.savedStats[3]);
    }
}
