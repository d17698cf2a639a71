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

    static RaceScene raceStarted() {
        waitFor(() -> game.state == 8 && game.currentScene instanceof RaceScene);
        return (RaceScene) game.currentScene;
    }

    @Test
    public void quickRaceStartsWithTheChosenTrackCarLapsAndOpponents() {
        MenuScene menu = mainPage();
        press(DOWN, DOWN, SELECT);
        assertEquals(2, menu.page);
        press(RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, SELECT);
        assertEquals(2, raceStarted().mode);
        short[] info = game.trackData[1][2];
        assertEquals(2, menu.menuIndex);
        assertEquals(1, menu.trackIndex);
        assertEquals(1, menu.carIndex);
        assertEquals(1, menu.team);
        assertEquals(2, menu.laps);
        assertEquals(1, menu.opponents);
        assertEquals(info[1], menu.weather);
        assertEquals(info[3], menu.rank);
        assertEquals(info[4], menu.timeOfDay);
        assertEquals(game.cameraMode, menu.camera);
        assertNotNull(player());
    }

    @Test
    public void careerStartsItsNextRaceAndNewCareerResetsAfterTheIntro() {
        MenuScene menu = mainPage();
        press(SELECT);
        assertEquals(6, menu.page);
        game.gameWorld.race = 1;
        press(UP, UP, SELECT);
        assertEquals(0, raceStarted().mode);
        assertEquals(game.areaData[0][1][0], menu.trackIndex);
        assertEquals(game.areaData[0][1][1], menu.laps);
        menu = mainPage();
        game.gameWorld.money = 0;
        press(SELECT, UP, SELECT);
        waitFor(() -> game.currentScene instanceof LoadingScene);
        assertTrue(game.needsReload);
        mainPage();
        assertFalse(game.needsReload);
        assertEquals(0, game.gameWorld.race);
        assertEquals(game.appData[0][0], game.gameWorld.money);
    }

    @Test
    public void cupRunsItsStagesFromThePagesThatRacesReturnTo() {
        MenuScene menu = mainPage();
        press(DOWN, SELECT);
        assertEquals(12, menu.page);
        press(RIGHT, UP, SELECT);
        RaceScene race = raceStarted();
        assertEquals(1, race.mode);
        assertEquals(game.cupData[1][0][0], menu.trackIndex);
        race.slot = 1;
        race.level = (byte) (game.cupData[1].length - 1);
        race.count = 2;
        game.setState((byte) 10);
        waitFor(() -> game.state == 8 && game.currentScene instanceof MenuScene);
        menu = (MenuScene) game.currentScene;
        assertEquals(12, menu.page);
        assertEquals(1, menu.cursor);
        assertEquals(game.cupData[1].length, MenuScene.stage);
        press(DOWN, DOWN, SELECT);
        raceStarted();
        assertEquals(0, MenuScene.stage);
        assertEquals(game.cupData[1][0][0], menu.trackIndex);
    }

    @Test
    public void racesReturnToThePageOfTheirMode() {
        byte[][] modePage = {{0, 6}, {2, 1}, {3, 23}};
        for (byte[] pair : modePage) {
            MenuScene menu = mainPage();
            press(DOWN, DOWN, SELECT, UP, SELECT);
            raceStarted().mode = pair[0];
            game.setState((byte) 10);
            waitFor(() -> game.state == 8 && game.currentScene != menu && game.currentScene instanceof MenuScene);
            assertEquals(pair[1], ((MenuScene) game.currentScene).page);
        }
    }

    @Test
    public void shopBuysWhatMoneyAllowsBelowTheTopAndTestDrives() {
        MenuScene menu = mainPage();
        press(UP, UP, UP, SELECT);
        assertEquals(23, menu.page);
        game.gameWorld.money = 3;
        game.savedStats[0] = 0;
        press(UP, UP, UP, UP, UP, UP, UP, UP, SELECT, SELECT);
        assertEquals(1, game.savedStats[0]);
        assertEquals(1, game.gameWorld.money);
        game.gameWorld.money = 100;
        game.savedStats[0] = 3;
        press(SELECT);
        assertEquals(3, game.savedStats[0]);
        game.savedStats[0] = 0;
        game.loadConfig();
        assertEquals(1, game.savedStats[0]);
        press(UP, UP, SELECT);
        waitFor(() -> game.currentScene instanceof ShopScene);
    }

    @Test
    public void optionsChangeTheGameAndAreSavedOnLeaving() {
        MenuScene menu = mainPage();
        press(UP, UP, SELECT);
        assertEquals(3, menu.page);
        game.setMusicLevel(2);
        press(LEFT, LEFT);
        assertEquals(0, game.musicLevel);
        assertNull(player());
        press(RIGHT);
        assertNotNull(player());
        int camera = game.cameraMode;
        int hints = game.hintFlag;
        int tutorial = game.tutorialFlag;
        int detail = Scene.sceneOption;
        game.difficulty = 1;
        press(DOWN, SELECT, DOWN, SELECT, DOWN, SELECT, DOWN, RIGHT, DOWN, SELECT);
        assertEquals(2, game.difficulty);
        press(UP, LEFT, LEFT);
        assertEquals(0, game.difficulty);
        press(SOFT_RIGHT);
        assertEquals(1, menu.page);
        game.cameraMode = (byte) camera;
        game.loadConfig();
        assertEquals(1 - camera, game.cameraMode);
        assertEquals(1 - hints, game.hintFlag);
        assertEquals(1 - tutorial, game.tutorialFlag);
        assertEquals(1 - detail, Scene.sceneOption);
        assertEquals(0, game.difficulty);
    }
}
