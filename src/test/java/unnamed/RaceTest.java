/*
 * Runs races in an emulator started once with sound on. race() opens a fresh main page, presses
 * the menu keys and waits for the race scene. Phone.finish pauses and sets the rivals ahead or
 * behind and the car at the line to produce a chosen place. shot paints a scene into an offscreen
 * 240×320 image so drawings can be compared pixel by pixel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {

    /**
     * This opens the quick race page, then UP wraps to start with the default values.
     */
    static final int[] QUICK_RACE = {DOWN, DOWN, SELECT, UP, SELECT};

    @BeforeClass
    public static void start() {
        toMenu(SOFT_LEFT);
    }

    static RaceScene race(int... keys) {
        mainPage();
        press(keys);
        return started();
    }

    /**
     * It is called while the race is paused, so two shots differ only by what the test changed.
     */
    static int[] shot(Scene scene) {
        Image image = Image.createImage(240, 320);
        scene.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    @Test
    public void carSpeedsUpBrakesLeavesTheRoadSlowedAndFinishesInPlace() {
        // This opens the quick race page, sets one opponent with RIGHT on item 3, and starts.
        RaceScene race = race(DOWN, DOWN, SELECT, DOWN, DOWN, DOWN, RIGHT, DOWN, SELECT);
        assertEquals(1, race.rivals.length);
        waitFor(() -> race.speed > 100 && race.rivals[0] > 0);
        // '8' sets bit 8, which is part of the brake mask, and it stays held until the car stops.
        game.keyPressed('8');
        waitFor(() -> race.speed == 0);
        game.keyReleased('8');
        game.onPointerPressed(220, 260);
        // The pointer is held until the car is past the road's edge at 60 and the effect is
        // playing.
        waitFor(() -> race.offset > 60 && Scene.effectFrame >= 0);
        sleep(1000);
        assertTrue(race.speed < race.stats[1] / 3);
        game.onPointerReleased(220, 260);
        // With one rival ahead the place is 2, and a quick race returns to the main page.
        assertEquals(1, finish(race, 1).page);
        assertEquals(2, race.place);
    }

    @Test
    public void optionsWeatherAndTimeOfDayChangeWhatIsDrawn() {
        // Hints, tutorial and detail start off so each toggle alone must change the picture.
        // Offset 30 makes the camera toggle visible.
        game.hintFlag = 0;
        game.tutorialFlag = 0;
        Scene.detail = 0;
        RaceScene race = race(QUICK_RACE);
        press(SOFT_RIGHT);
        race.offset = 30;
        int[] plain = shot(race);
        for (Runnable toggle : new Runnable[]{() -> game.hintFlag ^= 1, () -> game.tutorialFlag ^= 1,
                () -> Scene.detail ^= 1, () -> race.param[5] ^= 1, () -> race.param[6] ^= 1, () -> race.param[7] ^= 1}) {
            toggle.run();
            assertFalse(Arrays.equals(plain, shot(race)));
            toggle.run();
        }
    }

    @Test
    public void careerRacePaysMovesOnAndAfterTheLastOneStartsANewCareer() {
        GameWorld world = game.gameWorld;
        world.reset();
        // This opens the career page, and three DOWN presses reach start.
        int[] career = {SELECT, DOWN, DOWN, DOWN, SELECT};
        assertEquals(6, finish(race(career), 0).page);
        // A win pays appData[0][1] on top of the starting money.
        assertEquals(game.appData[0][0] + game.appData[0][1], world.money);
        assertEquals(1, world.race);
        world.area = game.areaData.length - 1;
        world.race = game.areaData[world.area].length - 1;
        // Winning the last race of the last area returns to the main page and resets the career to
        // its starting money.
        assertEquals(1, finish(race(career), 0).page);
        assertEquals(0, world.area);
        assertEquals(game.appData[0][0], world.money);
    }

    @Test
    public void cupRacesBringCupStageAndPlaceToTheCupPageUntilTheCupIsOver() {
        game.gameWorld.money = 0;
        // RIGHT on the cup item picks cup 1, and UP wraps to start.
        RaceScene race = race(DOWN, SELECT, RIGHT, UP, SELECT);
        assertEquals(game.cupData[1][0][0], race.param[3]);
        MenuScene menu = finish(race, 1);
        assertEquals(12, menu.page);
        // Second place returns to the cup page with the cursor on item 1 and pays appData[0][2].
        assertEquals(1, menu.cursor);
        assertEquals(1, race.cup);
        assertEquals(0, race.stage);
        assertEquals(2, race.place);
        assertEquals(game.appData[0][2], game.gameWorld.money);
        race = race(DOWN, SELECT, UP, SELECT);
        assertEquals(game.cupData[1][1][0], race.param[3]);
        finish(race, 0);
        // After the cup's last race, stage equals its length, and the next start wraps to the
        // first race.
        assertEquals(game.cupData[1].length, MenuScene.stage);
        press(DOWN, DOWN, SELECT);
        assertEquals(game.cupData[1][0][0], started().param[3]);
    }

    @Test
    public void pauseHoldsTheRaceWhereItWas() {
        RaceScene race = race(QUICK_RACE);
        press(SOFT_RIGHT);
        // While paused, distance must not change.
        int at = race.distance;
        sleep(200);
        assertEquals(at, race.distance);
        press(SOFT_RIGHT);
        waitFor(() -> race.distance > at);
    }

    @Test
    public void leftSoftLeavesARaceToTheMainPageAndTheTestDriveToTheShop() {
        race(QUICK_RACE);
        press(SOFT_LEFT);
        waitFor(() -> game.currentScene instanceof MenuScene);
        assertEquals(1, ((MenuScene) game.currentScene).page);
        // This opens the shop, picks car 1 with RIGHT, moves to test drive and starts it.
        RaceScene drive = race(UP, UP, UP, SELECT, RIGHT, DOWN, SELECT);
        assertTrue(drive instanceof ShopScene);
        assertEquals(3, drive.mode);
        assertEquals(1, drive.param[2]);
        // Passing any number of laps must not end a test drive.
        drive.distance = 10 * drive.lapLength;
        sleep(200);
        assertSame(drive, game.currentScene);
        press(SOFT_LEFT);
        waitFor(() -> game.currentScene instanceof MenuScene);
        assertEquals(23, ((MenuScene) game.currentScene).page);
    }

    @Test
    public void introEndsOnAKeyOrAfterItsTexts() {
        int[] newCareer = {SELECT, UP, SELECT};
        // The second pass presses 0 and expects the intro to run at least 4500 ms.
        for (int key : new int[]{'5', 0}) {
            mainPage();
            press(newCareer);
            waitFor(() -> game.currentScene instanceof LoadingScene);
            Scene intro = game.currentScene;
            press(key);
            waitFor(() -> game.currentScene instanceof MenuScene);
            assertEquals(key == 0, ((LoadingScene) intro).time >= 4500);
        }
    }
}
