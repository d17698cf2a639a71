package unnamed;

import javax.microedition.lcdui.Graphics;

public class RaceScene extends Scene {

    // Read by RaceGame after the race: mode, cup, stage, place
    public byte mode;
    public byte slot;
    public byte level;
    public byte count;

    public boolean load(byte[] param) {
        mode = param[0];
        return true;
    }

    public void update(int dt) {
    }

    public void paint(Graphics g) {
    }
}
