/*
 * Hides the ui table in the built classes, launches the game, and expects the MIDlet to be
 * replaced and the loop stopped. finally restores the file for later tests.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class LoadFailTest {

    @Test
    public void missingUiTableQuitsTheGame() {
        File ui = new File("target/classes/d/ui.cwa");
        File hidden = new File("target/classes/d/ui.hidden");
        assertTrue(ui.renameTo(hidden));
        try {
            launch();
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != RaceMIDlet.instance);
            assertFalse(game.running);
        } finally {
            hidden.renameTo(ui);
        }
    }
}
