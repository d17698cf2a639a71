/*
 * Picks exit from the main page, checks that the right soft key returns to the menu with music,
 * then confirms and expects the game loop to stop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Phone.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksNoComesBackWithTheTuneYesQuits() {
        toMenu(SOFT_LEFT);
        press(UP, SELECT);
        assertEquals(4, game.state);
        press(SOFT_RIGHT);
        waitFor(() -> game.state == 8);
        assertNotNull(player());
        press(SELECT, SOFT_LEFT);
        waitFor(() -> !game.running);
    }
}
