/*
 * Simulates a race for the player's car on a straight-scrolling road against rivals whose
 * positions are plain distances. load reads the ten race parameters from MenuScene. It builds the
 * car's stats with upgrades added, and sets the player and rivals on the grid. On each update, the
 * car accelerates, brakes and steers from held keys, and bends push it sideways by speed. Leaving
 * the road slows the car and plays a particle effect. When the set laps are done, finish works out
 * the place, pays and advances the career, then hands back with state 10. paint draws everything
 * relative to the player at a fixed row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class RaceScene extends Scene {

    // Keys held: down/8 brakes, left/4/7 and right/6/9 steer; right soft pauses, left soft leaves
    private static final int KEY_BRAKE = 256;
    /**
     * Left is 144 = 1<<4 | 1<<7. KEY_RIGHT is 576 = 1<<6 | 1<<9.
     */
    private static final int KEY_LEFT = 144;
    private static final int KEY_RIGHT = 576;
    /**
     * Pause is the right soft bit 1<<18, and leave is the left soft bit 1<<17.
     */
    private static final int KEY_PAUSE = 262144;
    private static final int KEY_LEAVE = 131072;

    // Half the road's width, the player's row on the screen, the gap between places on the grid
    private static final int ROAD = 60;
    /**
     * This is the screen row where the player's car is drawn; rivals are drawn relative to it.
     */
    private static final int CAR_Y = 240;
    /**
     * GAP is also the spacing of the roadside stripes.
     */
    private static final int GAP = 40;

    // Road colour by weather, grass colour by time of day
    private static final int[] ROAD_COLOURS = {0x606060, 0x303848, 0xD0D0D8};
    private static final int[] GRASS_COLOURS = {0x70B050, 0x40A030, 0xA07030, 0x102818};
    /**
     * Rival i is drawn in lane i % 3.
     */
    private static final int[] LANES = {-30, 30, 0};
    /**
     * This is the text id of the tutorial line shown in the first three seconds.
     */
    private static final int TUTORIAL = 44;

    // Read by RaceGame after the race
    public byte mode;
    /**
     * These fields are copied from MenuScene's statics in finish.
     */
    public byte cup;
    public byte stage;
    public byte place;

    // 0 mode, 1 car frame, 2 car, 3 track, 4 laps, 5 weather, 6 time of day, 7 camera, 8 opponents, 9 start place
    public byte[] param;
    /**
     * The bend values are spread evenly over one lap, one segment each.
     */
    public short[] bends;
    public int lapLength;
    // The car's row of cars.2d raised by the upgrades: [1] top speed, [2] acceleration, [3] grip
    public int[] stats;
    /**
     * speed is in distance units per second, from 0 up to stats[1].
     */
    public int speed;
    /**
     * distance is negative on the grid, behind the line.
     */
    public int distance;
    // From the road's middle, the road's edges at -ROAD and ROAD
    public int offset;
    /**
     * These are rival distances on the same scale as distance.
     */
    public int[] rivals;
    public int[] rivalSpeeds;
    /**
     * time counts milliseconds since the race began, not counting updates cut short by pause or
     * leave.
     */
    public int time;

    public final boolean load(byte[] param) {
        RaceGame game = RaceGame.getInstance();
        this.param = param;
        mode = param[0];
        short[][] track = game.trackData[param[3]];
        title = game.getText(track[0][0]);
        lapLength = track[0][1];
        bends = track[1];
        short[] car = game.carData[param[2]];
        // A new array is built, so the upgrade sums below do not change carData.
        stats = new int[]{car[0], car[1], car[2], car[3]};
        for (int i = 0; i < game.toolData.length; i++) {
            // Upgrade i adds its level times toolData[i][2] to stat toolData[i][1]. For example,
            // level 2 with a step of 5 adds 10.
            stats[game.toolData[i][1]] += game.savedStats[i] * game.toolData[i][2];
        }
        // Start place 0 is on the line, and place 2 starts 80 behind it.
        distance = -param[9] * GAP;
        rivals = new int[param[8]];
        rivalSpeeds = new int[param[8]];
        for (int i = 0; i < rivals.length; i++) {
            // Rivals take every grid place except the player's. For example, with start place 1
            // and three rivals, the rivals sit at 0, -80 and -120.
            rivals[i] = -(i < param[9] ? i : i + 1) * GAP;
            // The rival car's top speed is scaled by 70% plus 15% per difficulty level. At
            // difficulty 2 this is 100%.
            rivalSpeeds[i] = game.carData[rivalCar(i)][1] * (70 + 15 * game.difficulty) / 100;
        }
        return true;
    }

    /**
     * Rivals drive the cars after the player's, wrapping to the first.
     */
    private int rivalCar(int rival) {
        return (param[2] + rival + 1) % RaceGame.getInstance().carData.length;
    }

    /**
     * On the grid (negative distance) the road is straight. Otherwise the position in the lap
     * picks a segment. For example, with lapLength 1000 and 4 bends, 2600 gives 600 * 4 / 1000 =
     * 2.
     */
    private int bend(int at) {
        return at < 0 ? 0 : bends[at % lapLength * bends.length / lapLength];
    }

    // ─── Driving ──────────────────────────────────────────────

    public final void update(int dt) {
        RaceGame game = RaceGame.getInstance();
        // Pause and leave return before time and motion advance.
        if (game.isKeyHeld(KEY_PAUSE)) {
            game.pauseGame();
            return;
        }
        if (game.isKeyHeld(KEY_LEAVE)) {
            game.setState(mode == 3 ? (byte) 10 : (byte) 12);
            return;
        }
        time += dt;
        int keys = game.keysHeld;
        // Acceleration is stats[2] per second and braking is three times that. This uses integer
        // division, so stats[2] = 50 over 40 ms adds 2.
        speed += ((keys & KEY_BRAKE) != 0 ? -3 * stats[2] : stats[2]) * dt / 1000;
        speed = Math.max(0, Math.min(speed, stats[1]));
        int steer = ((keys & KEY_RIGHT) != 0 ? 1 : 0) - ((keys & KEY_LEFT) != 0 ? 1 : 0);
        // Steering moves the car by its grip. A bend pushes it by speed / 10 against the bend's
        // sign.
        offset += (steer * stats[3] - bend(distance) * speed / 10) * dt / 1000;
        if (Math.abs(offset) > ROAD) {
            // Off the road, the offset is kept within twice the half-width, and speed loses dt/500
            // of itself. At 40 ms that is 8%.
            offset = Math.max(-2 * ROAD, Math.min(offset, 2 * ROAD));
            speed -= speed * dt / 500;
            // A new effect starts only when none is playing, at the spot where the car left the
            // road.
            if (effectFrame < 0) {
                effect = game.effectData.data[0];
                effectFrame = 0;
                effectX = offset;
                effectY = distance;
            }
        }
        // The frame advances, and the effect stops after its last frame.
        if (effectFrame >= 0 && ++effectFrame >= effect.length) {
            stopAll();
        }
        distance += speed * dt / 1000;
        for (int i = 0; i < rivals.length; i++) {
            // A rival's speed is the smaller of its top speed and stats[2] * elapsed seconds, so
            // rivals ramp up over time.
            rivals[i] += Math.min(rivalSpeeds[i], stats[2] * time / 1000) * dt / 1000;
        }
        // With zero laps the race never finishes.
        if (param[4] > 0 && distance >= param[4] * lapLength) {
            finish(game);
        }
    }

    private void finish(RaceGame game) {
        // Place is 1 plus each rival strictly ahead, so a tie does not cost a place.
        place = 1;
        for (int i = 0; i < rivals.length; i++) {
            if (rivals[i] > distance) {
                place++;
            }
        }
        GameWorld world = game.gameWorld;
        // Career and cup races pay appData[0][place], and only for places the table covers.
        if (mode < 2 && place < game.appData[0].length) {
            world.money += game.appData[0][place];
        }
        // Only a career win moves on. The last race of an area moves to the next area, and after
        // the last area the career is marked ready and a reload is requested.
        if (mode == 0 && place == 1 && ++world.race >= game.areaData[world.area].length) {
            world.race = 0;
            if (++world.area >= game.areaData.length) {
                world.ready = true;
                game.needsReload = true;
            }
        }
        cup = MenuScene.cup;
        stage = MenuScene.stage;
        game.setState((byte) 10);
    }

    // ─── Drawing ──────────────────────────────────────────────

    public final void paint(Graphics g) {
        RaceGame game = RaceGame.getInstance();
        AssetManager assets = AssetManager.getInstance();
        // With camera 1 the road shifts by -offset, so the car stays at x = 120.
        int middle = param[7] == 1 ? 120 - offset : 120;
        g.setColor(GRASS_COLOURS[param[6]]);
        g.fillRect(0, 0, 240, 320);
        g.setColor(ROAD_COLOURS[param[5]]);
        g.fillRect(middle - ROAD, 0, 2 * ROAD, 320);
        g.setColor(0xFFFFFF);
        if (detail == 1) {
            // Stripes scroll with distance and start one gap above the screen, so the top is
            // always covered.
            for (int y = distance % GAP - GAP; y < 320; y += GAP) {
                g.fillRect(middle - ROAD - 4, y, 4, GAP / 2);
                g.fillRect(middle + ROAD, y, 4, GAP / 2);
            }
        }
        for (int i = 0; i < rivals.length; i++) {
            // A rival 40 ahead of the player is drawn 40 px above the player's row.
            g.drawImage(assets.getFrame(rivalCar(i)), middle + LANES[i % 3], CAR_Y + distance - rivals[i],
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        g.drawImage(assets.getFrame(param[1]), middle + offset, CAR_Y, Graphics.HCENTER | Graphics.VCENTER);
        // The lap counter is the current lap out of the set laps.
        g.drawString(new StringBuffer().append(distance / lapLength + 1).append('/').append(param[4]).toString(),
                5, 5, Graphics.LEFT | Graphics.TOP);
        if (game.tutorialFlag == 1 && time < 3000) {
            g.drawString(game.getText(TUTORIAL), 120, 80, Graphics.HCENTER | Graphics.TOP);
        }
        // The hint arrow shows the bend one segment ahead.
        int next = bend(distance + lapLength / bends.length);
        if (game.hintFlag == 1 && next != 0) {
            g.fillTriangle(next > 0 ? 140 : 100, 40, 120, 30, 120, 50);
        }
        if (effectFrame >= 0) {
            g.setColor(0xFFD020);
            // Effect points are x, y pairs, anchored where the effect began, so they scroll away
            // with distance.
            for (int i = 0; i + 1 < effect[effectFrame].length; i += 2) {
                g.fillRect(middle + effectX + effect[effectFrame][i], CAR_Y + distance - effectY + effect[effectFrame][i + 1], 2, 2);
            }
        }
    }
}
