/*
 * Drives each menu page in an emulator started once with sound on, then checks the fields, state
 * and saved settings that result. Every test begins from a fresh main page from mainPage, and sets
 * values directly on the game where a case needs them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void start() {
        toMenu(SOFT_LEFT);
    }

    @Test
    public void quickRaceStartsWithTheChosenTrackCarLapsAndOpponents() {
        MenuScene menu = mainPage();
        // Two DOWN presses reach item 3, which opens page 2, the quick race page.
        press(DOWN, DOWN, SELECT);
        assertEquals(2, menu.page);
        // Each RIGHT steps one item from its first value (track 1, car 1, laps 2, opponents 1),
        // and the last DOWN reaches start, item 7.
        press(RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, SELECT);
        assertEquals(2, started().mode);
        short[] info = game.trackData[1][2];
        assertEquals(2, menu.mode);
        assertEquals(1, menu.trackIndex);
        assertEquals(1, menu.carIndex);
        assertEquals(1, menu.carFrame);
        assertEquals(2, menu.laps);
        assertEquals(1, menu.opponents);
        assertEquals(info[1], menu.weather);
        assertEquals(info[3], menu.rank);
        assertEquals(info[4], menu.timeOfDay);
        assertEquals(game.cameraMode, menu.camera);
        waitFor(() -> player() != null);
    }

    @Test
    public void careerStartsItsNextRaceAndNewCareerResetsAfterTheIntro() {
        MenuScene menu = mainPage();
        press(SELECT);
        assertEquals(6, menu.page);
        // The race is set to 1 so the start uses areaData[0][1].
        game.gameWorld.race = 1;
        press(UP, UP, SELECT);
        assertEquals(0, started().mode);
        assertEquals(game.areaData[0][1][0], menu.trackIndex);
        assertEquals(game.areaData[0][1][1], menu.laps);
        menu = mainPage();
        game.gameWorld.money = 0;
        // This opens the career page, then UP wraps to item 8, new career.
        press(SELECT, UP, SELECT);
        waitFor(() -> game.currentScene instanceof LoadingScene);
        assertTrue(game.needsReload);
        mainPage();
        assertFalse(game.needsReload);
        assertEquals(0, game.gameWorld.race);
        assertEquals(game.appData[0][0], game.gameWorld.money);
    }

    @Test
    public void shopBuysWhatMoneyAllowsBelowTheTopAndTestDrives() {
        MenuScene menu = mainPage();
        // Three UP presses from item 0 of 6 reach index 3, which opens the shop, page 23.
        press(UP, UP, UP, SELECT);
        assertEquals(23, menu.page);
        game.gameWorld.money = 3;
        game.savedStats[0] = 0;
        // Eight UP presses on 11 items reach index 3, the first upgrade. The second SELECT is
        // refused with the money left.
        press(UP, UP, UP, UP, UP, UP, UP, UP, SELECT, SELECT);
        assertEquals(1, game.savedStats[0]);
        assertEquals(1, game.gameWorld.money);
        game.gameWorld.money = 100;
        game.savedStats[0] = 3;
        // The upgrade is already at its top, so the purchase is refused.
        press(SELECT);
        assertEquals(3, game.savedStats[0]);
        game.savedStats[0] = 0;
        // Reloading brings back level 1, which shows the purchase was saved.
        game.loadConfig();
        assertEquals(1, game.savedStats[0]);
        // From index 3, two UP presses reach item 13, the test drive.
        press(UP, UP, SELECT);
        waitFor(() -> game.currentScene instanceof ShopScene);
    }

    @Test
    public void optionsChangeTheGameAndAreSavedOnLeaving() {
        MenuScene menu = mainPage();
        press(UP, UP, SELECT);
        assertEquals(3, menu.page);
        // At music level 0 there is no player, and one step right brings it back.
        press(LEFT, LEFT);
        assertEquals(0, game.musicLevel);
        assertNull(player());
        press(RIGHT);
        assertNotNull(player());
        // Camera, hints, tutorial and detail are toggled with SELECT, and difficulty is stepped
        // with RIGHT.
        press(DOWN, SELECT, DOWN, SELECT, DOWN, SELECT, DOWN, RIGHT, DOWN, SELECT);
        assertEquals(1, game.difficulty);
        press(UP, LEFT, LEFT);
        press(SOFT_RIGHT);
        assertEquals(1, menu.page);
        // The hand-set camera must be replaced by the value saved on leaving.
        game.cameraMode = 1;
        game.loadConfig();
        assertEquals(0, game.cameraMode);
        assertEquals(1, game.hintFlag);
        assertEquals(1, game.tutorialFlag);
        assertEquals(1, Scene.detail);
        assertEquals(2, game.difficulty);
    }
}
