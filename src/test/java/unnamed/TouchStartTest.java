/*
 * Launches the game and answers two screens by tapping: a tap at (120, 300) must move state 5 to
 * 6, and one at (220, 300) must reach the menu with music level 0 and no player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import org.junit.Test;

public class TouchStartTest {

    @Test
    public void tapsAnswerTheWarningAndTheSoundQuestionWithNo() {
        launch();
        waitFor(() -> game.state == 5);
        tap(120, 300);
        waitFor(() -> game.state == 6);
        tap(220, 300);
        waitFor(() -> game.state == 8 && game.currentScene instanceof MenuScene);
        assertEquals(0, game.musicLevel);
        assertNull(player());
    }
}
