/*
 * Shows menu pages as lists of text ids, and on start copies a race's settings into public fields
 * that RaceGame reads. load opens a page from a parameter array; on the cup page that array also
 * carries the cup, the stage just run and the place. On each update, one key moves the cursor,
 * changes a value item through change, or runs an action through act: open a page, change state,
 * start a race or buy an upgrade. cup and stage are static, so they carry over to the next
 * MenuScene and to RaceScene.finish. paint draws a fixed 240×320 layout, labelling each item with
 * its text and the value given by value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {

    // Keys: up/2/7, down/8/9, left/4, right/6, select/5/0/left soft, right soft
    private static final int KEY_UP = 132;
    /**
     * Each mask ORs keyBit bits. UP is 132 = 1<<2 | 1<<7, DOWN is 768 = 1<<8 | 1<<9, SELECT is
     * 131105 = 1<<17 | 1<<5 | 1<<0, and BACK is 262144 = 1<<18.
     */
    private static final int KEY_DOWN = 768;
    private static final int KEY_LEFT = 16;
    private static final int KEY_RIGHT = 64;
    private static final int KEY_SELECT = 131105;
    private static final int KEY_BACK = 262144;

    // Page ids; a page's title is the text at its index, and the main page's items open them
    private static final int[] PAGES = {1, 6, 12, 2, 23, 3};

    // Items from 100 on are the upgrades
    private static final int UPGRADE = 100;

    // The race to start, read by RaceGame
    public byte mode;
    public byte carFrame;
    public byte carIndex;
    public byte trackIndex;
    public byte laps = 1;
    public byte weather;
    public byte timeOfDay;
    public byte camera;
    public byte opponents;
    public byte rank;

    // The cup and its next stage, read by the cup race
    public static byte cup;
    /**
     * stage is the index of the cup's next race. For example, returning after stage 0 sets it to
     * 1.
     */
    public static byte stage;
    /**
     * place is the place from the last cup race, shown by item 25.
     */
    private byte place;

    /**
     * page is the id of the open page. start also uses it to choose the race mode.
     */
    public byte page;
    /**
     * cursor is an index into items, not a text id.
     */
    public byte cursor;
    // Text ids of the page's items
    private int[] items;

    /**
     * A null param opens the main page at the top. Math.max turns a negative cursor into 0.
     */
    public final boolean load(byte[] param) {
        if (param == null) {
            open(1, 0);
        } else {
            if (param[0] == 12) {
                cup = param[2];
                stage = (byte) (param[3] + 1);
                place = param[4];
            }
            open(param[0], Math.max(param[1], 0));
        }
        return true;
    }

    /**
     * Ids other than 6, 12, 2, 23 and 3 get the main page items.
     */
    private void open(int id, int position) {
        page = (byte) id;
        cursor = (byte) position;
        switch (id) {
            case 6:
                items = new int[]{20, 21, 22, 7, 8};
                break;
            case 12:
                items = new int[]{23, 24, 25, 7};
                break;
            case 2:
                items = new int[]{9, 10, 11, 12, 7};
                break;
            case 23:
                items = new int[]{10, 13, 22, 100, 101, 102, 103, 104, 105, 106, 107};
                break;
            case 3:
                items = new int[]{14, 15, 16, 17, 18, 19};
                break;
            default:
                items = new int[]{1, 2, 3, 4, 5, 6};
        }
        // The title is the text at the id's index in PAGES. For example, page 12 sits at index 2
        // and gets getText(2). An id not in PAGES keeps the previous title.
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == id) {
                title = RaceGame.getInstance().getText(i);
            }
        }
    }

    // ─── Keys ─────────────────────────────────────────────────

    public final void update(int dt) {
        RaceGame game = RaceGame.getInstance();
        // The item is read before the cursor moves, so left, right and select act on the item
        // under the cursor at the start of the update.
        int code = items[cursor];
        if (game.isKeyHeld(KEY_UP)) {
            // Adding length - 1 instead of subtracting 1 keeps the modulo non-negative. For
            // example, cursor 0 of 5 items goes to (0 + 4) % 5 = 4.
            cursor = (byte) ((cursor + items.length - 1) % items.length);
        } else if (game.isKeyHeld(KEY_DOWN)) {
            cursor = (byte) ((cursor + 1) % items.length);
        } else if (game.isKeyHeld(KEY_LEFT)) {
            change(code, -1);
        } else if (game.isKeyHeld(KEY_RIGHT)) {
            change(code, 1);
        } else if (game.isKeyHeld(KEY_SELECT)) {
            // On a value item, select steps the value forward as right does. Only items that hold
            // no value reach act.
            if (!change(code, 1)) {
                act(code);
            }
        } else if (game.isKeyHeld(KEY_BACK)) {
            // Leaving the options page saves the settings first. Back from any page returns to the
            // main page at the top.
            if (page == 3) {
                game.saveConfig();
            }
            open(1, 0);
        }
    }

    /**
     * Adding count before the modulo keeps a step of -1 in range. For example, next(0, -1, 4) = 3.
     */
    private static byte next(int value, int step, int count) {
        return (byte) ((value + step + count) % count);
    }

    // Changes a value item; false when the item is not one
    private boolean change(int code, int step) {
        RaceGame game = RaceGame.getInstance();
        switch (code) {
            case 9:
                trackIndex = next(trackIndex, step, game.trackData.length);
                break;
            case 10:
                carIndex = next(carIndex, step, game.carData.length);
                break;
            case 11:
                // Laps run 1 to 5, shifted to 0 to 4 for the wrap. For example, laps 1 with a step
                // of -1 gives next(0, -1, 5) + 1 = 5.
                laps = (byte) (next(laps - 1, step, 5) + 1);
                break;
            case 12:
                opponents = next(opponents, step, 4);
                break;
            case 14:
                if (step > 0) {
                    game.nextMusicLevel();
                } else {
                    game.prevMusicLevel();
                }
                break;
            case 15:
                game.toggleCamera();
                break;
            case 16:
                game.toggleHints();
                break;
            case 17:
                game.toggleTutorial();
                break;
            case 18:
                if (step > 0) {
                    game.nextDifficulty();
                } else {
                    game.prevDifficulty();
                }
                break;
            case 19:
                // This flips detail between 0 and 1.
                Scene.detail = (byte) (1 - Scene.detail);
                break;
            case 23:
                // A new cup starts from its first race with no place.
                cup = next(cup, step, game.cupData.length);
                stage = 0;
                place = 0;
                break;
            default:
                // Returning false lets select fall through to act.
                return false;
        }
        return true;
    }

    private void act(int code) {
        RaceGame game = RaceGame.getInstance();
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Main page items 1 to 5 open PAGES[code]. For example, item 1 opens page 6 and
                // item 4 opens page 23.
                open(PAGES[code], 0);
                break;
            case 6:
                game.setState((byte) 4);
                break;
            case 7:
                start();
                break;
            case 8:
                // The reload flag is set before the state change. MenuTest checks that after the
                // intro the flag is clear and the career is back at its start.
                game.needsReload = true;
                game.setState((byte) 13);
                break;
            case 13:
                game.setState((byte) 14);
                break;
            default:
                if (code >= UPGRADE) {
                    buy(code - UPGRADE);
                }
        }
    }

    /**
     * A buy needs the level to be below offer[1] and money of at least offer[0], the price. The
     * config is saved after each purchase. For example, with a price of 2, money 3 at level 0
     * becomes level 1 with money 1.
     */
    private void buy(int upgrade) {
        RaceGame game = RaceGame.getInstance();
        short[] offer = game.shopData[upgrade];
        if (game.savedStats[upgrade] < offer[1] && game.gameWorld.money >= offer[0]) {
            game.savedStats[upgrade]++;
            game.gameWorld.money -= offer[0];
            game.saveConfig();
        }
    }

    // Fills the ten fields of the race: career (page 6, mode 0), cup (12, mode 1), quick race (mode 2)
    private void start() {
        RaceGame game = RaceGame.getInstance();
        // Page 6 gives career mode 0, page 12 gives cup mode 1, and any other page gives quick
        // race mode 2.
        mode = (byte) (page == 6 ? 0 : page == 12 ? 1 : 2);
        if (page != 2) {
            short[] race;
            if (page == 6) {
                race = game.areaData[game.gameWorld.area][game.gameWorld.race];
            } else {
                // Once every race of the cup has been run, the cup starts again from its first
                // race.
                if (stage >= game.cupData[cup].length) {
                    stage = 0;
                }
                race = game.cupData[cup][stage];
            }
            trackIndex = (byte) race[0];
            laps = (byte) race[1];
            // Career and cup races take the track, laps and opponent count from their tables. A
            // quick race keeps the values chosen on its page.
            opponents = (byte) game.trackData[trackIndex][2][2];
        }
        short[] info = game.trackData[trackIndex][2];
        carFrame = carIndex;
        weather = (byte) info[1];
        rank = (byte) info[3];
        timeOfDay = (byte) info[4];
        camera = game.cameraMode;
        // RaceGame takes over with state 11 and reads the fields filled above.
        game.setState((byte) 11);
    }

    // ─── Drawing ──────────────────────────────────────────────

    private static int colour(int index) {
        // The colour comes from the "ui" table, whose entries are Integer objects.
        return ((Integer) AssetManager.getInstance().get("ui")[index]).intValue();
    }

    private String value(int code) {
        RaceGame game = RaceGame.getInstance();
        GameWorld world = game.gameWorld;
        // Upgrades show level/max and price, for example "1/3  $2".
        if (code >= UPGRADE) {
            short[] offer = game.shopData[code - UPGRADE];
            return new StringBuffer().append(game.savedStats[code - UPGRADE]).append('/')
                    .append(offer[1]).append("  $").append(offer[0]).toString();
        }
        switch (code) {
            case 9:
                return game.getText(game.trackData[trackIndex][0][0]);
            case 10:
                return game.getText(game.carData[carIndex][0]);
            case 13:
                // Item 13 shows its label only.
                return null;
            case 24:
                return new StringBuffer().append(stage).append('/').append(game.cupData[cup].length).toString();
            default:
                break;
        }
        // The numbers shown by items 11 to 25
        int[] numbers = {laps, opponents, 0, game.musicLevel, game.cameraMode, game.hintFlag, game.tutorialFlag,
                game.difficulty, Scene.detail, world.area + 1, world.race + 1, world.money, cup + 1, 0, place};
        // The array is indexed by code - 11. For example, item 18 shows difficulty and item 22
        // shows money. Codes below 11, other than 9 and 10, show no value.
        return code < 11 ? null : String.valueOf(numbers[code - 11]);
    }

    /**
     * Items are drawn 20 px apart from y = 45. The selected one uses colour 3 and the rest use
     * colour 2.
     */
    public final void paint(Graphics g) {
        RaceGame game = RaceGame.getInstance();
        g.setColor(colour(0));
        g.fillRect(0, 0, 240, 320);
        g.setColor(colour(1));
        g.drawString(title, 120, 15, Graphics.HCENTER | Graphics.TOP);
        g.drawString(game.getMessage(0), 10, 295, Graphics.LEFT | Graphics.TOP);
        g.drawString(game.getMessage(2), 230, 295, Graphics.RIGHT | Graphics.TOP);
        for (int i = 0; i < items.length; i++) {
            int code = items[i];
            String value = value(code);
            // Upgrade items take their label from toolData[upgrade][0].
            StringBuffer line = new StringBuffer().append(game.getText(code < UPGRADE ? code : game.toolData[code - UPGRADE][0]));
            if (value != null) {
                line.append(": ").append(value);
            }
            g.setColor(colour(i == cursor ? 3 : 2));
            g.drawString(line.toString(), 20, 45 + i * 20, Graphics.LEFT | Graphics.TOP);
        }
    }
}
