package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {

    // Keys: up/2/7, down/8/9, select/5/0/left soft, right soft
    private static final int KEY_UP = 132;
    private static final int KEY_DOWN = 768;
    private static final int KEY_SELECT = 131105;
    private static final int KEY_BACK = 262144;

    // Page ids; a page's title is the text at its index, and the main page's items open them
    private static final int[] PAGES = {1, 6, 12, 2, 23, 3};

    // The race to start, read by RaceGame
    public byte menuIndex;
    public byte team;
    public byte carIndex;
    public byte trackIndex;
    public byte laps = 1;
    public byte weather;
    public byte timeOfDay;
    public byte camera;
    public byte opponents;
    public byte rank;

    public byte page;
    public byte cursor;
    // Text ids of the page's items
    private int[] items;

    public final boolean load(byte[] param) {
        if (param == null) {
            open(1, 0);
        } else {
            open(param[0], Math.max(param[1], 0));
        }
        return true;
    }

    private void open(int id, int position) {
        page = (byte) id;
        cursor = (byte) position;
        switch (id) {
            default:
                items = new int[]{1, 2, 3, 4, 5, 6};
        }
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == id) {
                title = RaceGame.getInstance().getText(i);
            }
        }
    }

    // ─── Keys ─────────────────────────────────────────────────

    public final void update(int dt) {
        RaceGame game = RaceGame.getInstance();
        int code = items[cursor];
        if (game.isKeyHeld(KEY_UP)) {
            cursor = (byte) ((cursor + items.length - 1) % items.length);
        } else if (game.isKeyHeld(KEY_DOWN)) {
            cursor = (byte) ((cursor + 1) % items.length);
        } else if (game.isKeyHeld(KEY_SELECT)) {
            act(code);
        } else if (game.isKeyHeld(KEY_BACK)) {
            open(1, 0);
        }
    }

    private void act(int code) {
        RaceGame game = RaceGame.getInstance();
        switch (code) {
            case 6:
                game.setState((byte) 4);
                break;
            default:
                break;
        }
    }

    // ─── Drawing ──────────────────────────────────────────────

    private static int colour(int index) {
        return ((Integer) AssetManager.getInstance().get("ui")[index]).intValue();
    }

    public final void paint(Graphics g) {
        RaceGame game = RaceGame.getInstance();
        g.setColor(colour(0));
        g.fillRect(0, 0, 240, 320);
        g.setColor(colour(1));
        g.drawString(title, 120, 15, Graphics.HCENTER | Graphics.TOP);
        g.drawString(game.getMessage(0), 10, 295, Graphics.LEFT | Graphics.TOP);
        g.drawString(game.getMessage(2), 230, 295, Graphics.RIGHT | Graphics.TOP);
        for (int i = 0; i < items.length; i++) {
            g.setColor(colour(i == cursor ? 3 : 2));
            g.drawString(game.getText(items[i]), 20, 45 + i * 20, Graphics.LEFT | Graphics.TOP);
        }
    }
}
