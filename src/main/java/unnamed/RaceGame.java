/*
 * Runs the game as one singleton canvas. update moves a byte state machine from the title, through
 * resource loading, a warning screen and a sound prompt, into the scene states, and render draws
 * whatever the current state needs each frame. A scene switch goes through a transitional state:
 * it copies settings from the outgoing scene into a byte array, releases that scene, then loads
 * the next scene with the array. Resource tables, settings kept in the record store and the MIDI
 * player live here in fields. loadAssets must run before loadWorldData, because loadWorldData
 * walks the mesh table that loadAssets reads.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RaceGame extends GameCanvasBase {

    // Game state constants
    private static final byte STATE_NONE = 0;
    /**
     * update and render switch on these values. setState drops any value of 15 or more, so every
     * real state must stay below that bound.
     */
    private static final byte STATE_EXIT = 1;
    private static final byte STATE_PAUSED = 2;
    private static final byte STATE_INTRO = 3;
    private static final byte STATE_EXIT_QUESTION = 4;
    private static final byte STATE_WARNING = 5;
    private static final byte STATE_SOUND_QUESTION = 6;
    private static final byte STATE_LOADING = 7;
    private static final byte STATE_RUNNING = 8;
    private static final byte STATE_IDLE = 9;
    private static final byte STATE_TO_MENU = 10;
    private static final byte STATE_RACE_MODE = 11;
    private static final byte STATE_RACE_FADE = 12;
    private static final byte STATE_RACE_INTRO = 13;
    private static final byte STATE_SHOP_MODE = 14;

    // Camera mode constants
    private static final int CAMERA_FOLLOW = 1;

    // Singleton
    private static RaceGame instance = null;

    // Short 2D resource arrays
    public short[][] appData;
    public short[][] carData;
    public short[][] toolData;
    public short[][] shopData;
    // Short 3D resource arrays
    public short[][][] areaData;
    public short[][][] cupData;
    public short[][][] trackData;

    // Game logic object
    public GameWorld gameWorld;

    // Configuration persisted to RMS
    public byte soundEnabled;
    public byte musicLevel;
    public byte cameraMode = CAMERA_FOLLOW;
    public byte hintFlag = 0;
    public byte difficulty = 1;
    public byte tutorialFlag = 1;
    public byte firstRun = 0;
    /**
     * Settings bytes are written by saveConfig and read back by loadConfig in this field order.
     * loadConfig always allocates savedStats with exactly 8 entries.
     */
    public byte[] savedStats;

    /**
     * When set, leaving for the menu calls gameWorld.reset after the new menu scene has loaded.
     */
    public boolean needsReload;

    /**
     * For race and loading scenes, update only stores dt here and render applies it, so those
     * scenes advance once per painted frame.
     */
    public int pendingTicks = 0;
    // MIDI playback
    private static String currentTrack = null;
    /**
     * currentTrack is static and keeps the last requested name even while music is off, so
     * resumeGame and a raised music level can restart that track.
     */
    private Player midiPlayer;
    private VolumeControl volumeControl;

    public byte state;
    /**
     * Holds the state from before the last setState call; resumeGame restores it.
     */
    private byte previousState;
    public Scene currentScene;
    /**
     * Millisecond accumulator for the intro and warning states; each of those states wraps it with
     * its own modulo.
     */
    private int stateTimer;

    // Images
    private Image loadingImage;
    private Image overlayImage;
    private Image bgImage;
    private static Image titleImage = null;

    // Resource tables (loaded from "cwa" resource)
    private Object[][] meshTable;
    private Object[] textTable;
    /**
     * Counts finished steps while the world loads, for the progress bar. Afterwards render reuses
     * it as a 0..7 counter for the transition animation.
     */
    private byte loadIndex;
    /**
     * Denominator of the loading bar, set in loadAssets from the mesh table size.
     */
    private int totalSteps;

    // Track loaders
    public TrackLoader[] trackLoaders;

    // Effects
    public EffectData effectData;

    // Warning messages
    public String[] messages = {
        "На слабых телефонах",
        "Игра может тормозить",
        "При сохранении игры",
        "Не выключайте",
        "Телефон!       "
    };

    // Button state for pointer handling
    public int touchAction = 0;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static final RaceGame getInstance() {
        if (instance == null) {
            instance = new RaceGame();
        }
        return instance;
    }

    /**
     * soundEnabled starts at 1 until loadConfig overwrites it from the record store or from the
     * defaults.
     */
    private RaceGame() {
        this.state = STATE_NONE;
        this.soundEnabled = 1;
    }

    // ─── Lifecycle ────────────────────────────────────────────

    public final void releaseResources() {
        // The scene is released here, so callers must copy anything they need from currentScene
        // before calling this. bgImage is deliberately kept, because the sound prompt and the
        // transition frames still draw it.
        if (currentScene != null) {
            currentScene.release();
            currentScene = null;
        }
        if (titleImage != null) {
            titleImage = null;
        }
        if (loadingImage != null) {
            loadingImage = null;
        }
        if (overlayImage != null) {
            overlayImage = null;
        }
        // Static scene data is cleared before the collection request, so everything dropped above
        // can be reclaimed together.
        Scene.clearStatic();
        System.gc();
    }

    public final boolean loadAssets() {
        ResourceArchive rm = ResourceArchive.getInstance();

        // If the base canvas cannot open "chs", this returns false and the intro state exits the
        // game.
        if (!super.open("chs")) {
            return false;
        }

        // strings[3] is the resource path prefix that every archive name below is built on.
        if (rm.open(strings[3] + "mesh", "cwa")) {
            meshTable = rm.readObjects();
            rm.close();
        }

        if (rm.open(strings[3] + "tex", "cwa")) {
            textTable = rm.readObjects()[0];
            rm.close();
        }

        // The loading bar divides its progress count by this total. For example, 20 mesh rows give
        // 55 steps.
        totalSteps = meshTable.length + 10 + 25;

        loadingImage = AssetManager.loadImage("cwa");
        bgImage = AssetManager.loadImage("bg");
        overlayImage = AssetManager.loadImage("sound");

        return true;
    }

    // ─── Game Loop ────────────────────────────────────────────

    public final void update(int dt) {
        // Nothing advances while the base canvas is not running; render has the same guard.
        if (!super.running) {
            return;
        }

        super.updateInput();

        switch (this.state) {
            case STATE_EXIT:
                break;

            case STATE_PAUSED:
                // Key masks are tested as the base class reports them. Only mask 262144 leaves the
                // pause screen.
                if (super.isKeyHeld(262144)) {
                    resumeGame();
                }
                break;

            case STATE_INTRO:
                // With dt = 100, the timer reaches 1600 on the sixteenth tick and passes 1500, so
                // loading starts about 1.5 s after the title appears.
                stateTimer = (stateTimer + dt) % 3000;
                if (stateTimer > 1500) {
                    Scene.stopAll();
                    if (loadAssets()) {
                        setState(STATE_LOADING);
                    } else {
                        exitGame();
                    }
                }
                break;

            case STATE_EXIT_QUESTION:
                if (super.isKeyHeld(131072)) {
                    exitGame();
                } else if (super.isKeyHeld(262144)) {
                    resumeGame();
                }
                break;

            case STATE_SOUND_QUESTION:
                if (super.isKeyHeld(131072)) {
                    setMusicLevel(2);
                    setState(STATE_TO_MENU);
                } else if (super.isKeyHeld(262144)) {
                    setMusicLevel(0);
                    setState(STATE_TO_MENU);
                }
                break;

            case STATE_WARNING:
                // The timer wraps every 1000 ms, and render shows the prompt only below 500, so
                // the prompt blinks at 1 Hz.
                stateTimer = (stateTimer + dt) % 1000;
                if (super.isKeyHeld(1)) {
                    setState(STATE_SOUND_QUESTION);
                }
                break;

            case STATE_LOADING: {
                // This TickTask starts after 10 ms and repeats every 100 ms. It runs on its own
                // thread only while loadWorldData blocks this one, and is cancelled right after.
                Timer timer = new Timer();
                TimerTask tick = new TickTask();
                timer.schedule(tick, 10L, 100L);

                // All world resources load synchronously inside this single update call.
                if (!loadWorldData()) {
                    exitGame();
                }
                tick.cancel();
                timer.cancel();
                setState(STATE_WARNING);
                break;
            }

            case STATE_RUNNING: {
                // Race and loading scenes are updated from render instead, with the dt stored
                // here; other scenes update now.
                if (currentScene instanceof RaceScene || currentScene instanceof LoadingScene) {
                    this.pendingTicks = dt;
                } else {
                    currentScene.update(dt);
                }
                break;
            }

            case STATE_IDLE:
                break;

            case STATE_TO_MENU: {
                // param stays null when there is no scene, for example after STATE_RACE_FADE.
                // MenuScene.load then receives null.
                byte[] param = null;
                if (currentScene != null) {
                    // The outgoing scene is treated as a RaceScene. Its mode picks the menu entry
                    // array: mode 1 sends 0xC followed by mode, cup, stage and place; modes 2 and
                    // 3 send fixed two-byte arrays.
                    byte mode = ((RaceScene) currentScene).mode;
                    if (mode == 1) {
                        param = new byte[]{
                            0xC,
                            mode,
                            ((RaceScene) currentScene).cup,
                            ((RaceScene) currentScene).stage,
                            ((RaceScene) currentScene).place
                        };
                    } else if (mode == 2) {
                        param = new byte[]{1, -1};
                    } else if (mode == 3) {
                        param = new byte[]{0x17, -1};
                    } else {
                        param = new byte[]{0, -1};
                        // Any other mode opens on entry 1 once the world is ready, and on entry 6
                        // otherwise.
                        if (gameWorld.ready) {
                            param[0] = 1;
                        } else {
                            param[0] = 6;
                        }
                    }
                }
                // Runs only after param is built, because it releases the scene the fields were
                // read from.
                releaseResources();
                currentScene = new MenuScene();
                if (!currentScene.load(param)) {
                    exitGame();
                } else {
                    if (needsReload) {
                        gameWorld.reset();
                    }
                    changeScene(currentScene);
                    setState(STATE_RUNNING);
                    playMusic("main");
                }
                break;
            }

            case STATE_RACE_MODE: {
                if (currentScene != null) {
                    // The ten menu selections are copied in a fixed order that RaceScene.load
                    // receives as its parameter array.
                    byte[] param = new byte[10];
                    param[0] = ((MenuScene) currentScene).mode;
                    param[1] = ((MenuScene) currentScene).carFrame;
                    param[2] = ((MenuScene) currentScene).carIndex;
                    param[3] = ((MenuScene) currentScene).trackIndex;
                    param[4] = ((MenuScene) currentScene).laps;
                    param[5] = ((MenuScene) currentScene).weather;
                    param[6] = ((MenuScene) currentScene).timeOfDay;
                    param[7] = ((MenuScene) currentScene).camera;
                    param[8] = ((MenuScene) currentScene).opponents;
                    param[9] = ((MenuScene) currentScene).rank;
                    // Runs only after all ten bytes are copied, since it releases the MenuScene
                    // they came from.
                    releaseResources();
                    currentScene = new RaceScene();
                    if (!currentScene.load(param)) {
                        exitGame();
                    } else {
                        changeScene(currentScene);
                        setState(STATE_RUNNING);
                        // The track name is the decimal string of getRandom(4), which playMusic
                        // turns into a .mid path.
                        playMusic(new StringBuffer().append(getRandom(4)).toString());
                    }
                } else {
                    exitGame();
                }
                break;
            }

            case STATE_RACE_FADE:
                // The scene is dropped and currentScene is left null, so STATE_TO_MENU builds no
                // parameter array on the next tick.
                currentScene.release();
                currentScene = null;
                System.gc();
                setState(STATE_TO_MENU);
                break;

            case STATE_RACE_INTRO:
                releaseResources();
                currentScene = new LoadingScene();
                if (!currentScene.load(null)) {
                    exitGame();
                } else {
                    changeScene(currentScene);
                    setState(STATE_RUNNING);
                    playMusic(new StringBuffer().append(getRandom(4)).toString());
                }
                break;

            case STATE_SHOP_MODE: {
                if (currentScene != null) {
                    byte[] param = new byte[10];
                    // Apart from carIndex, the shop's parameters are constants plus two values
                    // from trackData[2][2].
                    param[0] = 3;
                    param[1] = 2;
                    param[2] = ((MenuScene) currentScene).carIndex;
                    param[3] = 2;
                    param[4] = 0;
                    param[5] = 0;
                    param[6] = 3;
                    param[7] = 5;
                    // The short values are narrowed to byte, so only their low eight bits reach
                    // the shop.
                    param[8] = (byte) trackData[2][2][2];
                    param[9] = (byte) trackData[2][2][3];
                    releaseResources();
                    currentScene = new ShopScene();
                    if (!currentScene.load(param)) {
                        exitGame();
                    } else {
                        changeScene(currentScene);
                        setState(STATE_RUNNING);
                        playMusic(new StringBuffer().append(getRandom(4)).toString());
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    public final void render(Graphics g) {
        if (!super.running) {
            return;
        }

        // Every frame starts from a black screen, so states that draw nothing show black.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(super.getFont());

        switch (this.state) {
            case STATE_PAUSED:
                g.setColor(16757760);
                // Subtraction binds tighter than shift, so this is (width - textWidth) / 2, which
                // centres the text horizontally. Anchor 20 is TOP|LEFT.
                g.drawString(getMessage(1), getWidth() - getTextWidth(1) >> 1, 150, 20);
                g.setColor(16704523);
                g.drawString(getMessage(3), getWidth() - 10 - getTextWidth(3), getHeight() - 10 - getFont().getHeight(), 20);
                break;

            case STATE_INTRO:
                g.drawImage(titleImage, 0, 0, 20);
                break;

            case STATE_EXIT_QUESTION:
                g.setColor(16757760);
                g.drawString(getMessage(6), getWidth() - getTextWidth(6) >> 1, 150, 20);
                g.setColor(16704523);
                g.drawString(getMessage(4), 10, getHeight() - 10 - getFont().getHeight(), 20);
                g.drawString(getMessage(5), getWidth() - 10 - getTextWidth(5), getHeight() - 10 - getFont().getHeight(), 20);
                break;

            case STATE_WARNING:
                g.setColor(0xFFFFFF);
                // Anchor 17 is TOP|HCENTER, so x is the centre of each line.
                g.drawString("Внимание!", getWidth() >> 1, 20, 17);
                g.setColor(11974069);
                for (int i = 0; i < messages.length; i++) {
                    g.drawString(messages[i], getWidth() >> 1, 60 + i * 40, 17);
                }
                g.setColor(0xFFFFFF);
                if (stateTimer < 500) {
                    g.drawString("Нажмите 0", getWidth() >> 1, getHeight() - 30, 17);
                }
                break;

            case STATE_SOUND_QUESTION:
                g.drawImage(bgImage, 0, 110, 20);
                g.drawImage(overlayImage, 0, 110, 20);
                g.setColor(13421772);
                g.drawString(getMessage(4), 10, getHeight() - 10 - getFont().getHeight(), 20);
                g.drawString(getMessage(5), getWidth() - 10 - getTextWidth(5), getHeight() - 10 - getFont().getHeight(), 20);
                break;

            case STATE_LOADING:
                g.drawImage(loadingImage, getWidth() - loadingImage.getWidth() >> 1, 120, 20);
                g.setColor(0xFF0000);
                // Width is (loadIndex + loadedCount) * screen width / totalSteps. For example, 20
                // done steps on a 240-pixel screen with 55 steps give 87 pixels.
                g.fillRect(0, getHeight() - 10, (loadIndex + AssetManager.getInstance().loadedCount) * getWidth() / totalSteps, 5);
                break;

            case STATE_RUNNING: {
                if (currentScene instanceof RaceScene || currentScene instanceof LoadingScene) {
                    // This applies the dt that update stored, so these scenes update and paint in
                    // the same frame.
                    currentScene.update(this.pendingTicks);
                }
                currentScene.paint(g);
                break;
            }

            case STATE_IDLE:
            case STATE_TO_MENU:
            case STATE_RACE_MODE:
            case STATE_RACE_INTRO:
            case STATE_SHOP_MODE:
                // Each transition frame adds one icon: the count runs 0 to 7 and wraps, so the
                // icons fill from x = 13 in 31-pixel steps up to x = 199, then restart.
                loadIndex = (byte) ((loadIndex + 1) % 8);
                g.drawImage(bgImage, 0, 110, 20);
                for (int i = 0; i < loadIndex; i++) {
                    g.drawImage(AssetManager.getInstance().getFrame(332), 13 + i * 31, 222, 20);
                }
                if (currentScene != null) {
                    currentScene.renderOverlay(g);
                }
                break;

            default:
                break;
        }
    }

    // ─── State Management ─────────────────────────────────────

    public final void setState(byte newState) {
        // Values of 15 or more are ignored, and then neither state nor previousState changes.
        if (newState >= 15) {
            return;
        }
        this.previousState = this.state;
        this.state = newState;
    }

    public final void setActive(boolean active) {
        if (active) {
            showTitle();
        } else {
            exitGame();
        }
    }

    public final void showTitle() {
        titleImage = ImageLoader.load((byte) Sprite.TRANS_ROT270, "qq");
        setState(STATE_INTRO);
        super.setActive(true);
    }

    public final void exitGame() {
        setState(STATE_EXIT);
        AssetManager.getInstance().clear();
        super.setActive(false);
    }

    public final void pauseGame() {
        // The guard keeps a second pause from overwriting previousState with STATE_PAUSED, which
        // would leave resumeGame stuck in pause.
        if (this.state != STATE_PAUSED) {
            setState(STATE_PAUSED);
            stopMusic();
        }
    }

    public final void resumeGame() {
        playMusic(currentTrack);
        // The state is assigned directly, not through setState, so previousState is not changed by
        // the resume.
        this.state = this.previousState;
        onResume();
    }

    // ─── Settings ─────────────────────────────────────────────

    public final void nextMusicLevel() {
        // Levels cycle 0, 1, 2, 3, 0. Level 0 stops playback; any other level restarts the current
        // track at the new volume.
        musicLevel++;
        if (musicLevel > 3) {
            musicLevel = 0;
        }
        if (musicLevel == 0) {
            stopMusic();
        } else {
            playMusic(currentTrack);
        }
    }

    public final void prevMusicLevel() {
        musicLevel--;
        if (musicLevel < 0) {
            musicLevel = 3;
        }
        if (musicLevel == 0) {
            stopMusic();
        } else {
            playMusic(currentTrack);
        }
    }

    public final void toggleCamera() {
        // Flips between 0 and 1; hints and tutorial below use the same rule.
        cameraMode = (byte) ((cameraMode + 1) % 2);
    }

    public final void toggleHints() {
        hintFlag = (byte) ((hintFlag + 1) % 2);
    }

    public final void toggleTutorial() {
        tutorialFlag = (byte) ((tutorialFlag + 1) % 2);
    }

    public final void nextDifficulty() {
        // Difficulty cycles 0, 1, 2, then back to 0; prevDifficulty runs the same cycle backwards.
        difficulty++;
        if (difficulty > 2) {
            difficulty = 0;
        }
    }

    public final void prevDifficulty() {
        difficulty--;
        if (difficulty < 0) {
            difficulty = 2;
        }
    }

    public final void setMusicLevel(int level) {
        // Only stores the level. Playback starts at the next playMusic call, for example when the
        // menu opens.
        musicLevel = (byte) level;
    }

    // ─── Music ────────────────────────────────────────────────

    public final void playMusic(String name) {
        // The name is recorded before the mute check, so a muted game can still resume this track
        // later.
        currentTrack = name;
        if (midiPlayer != null) {
            stopMusic();
        }
        if (musicLevel == 0) {
            return;
        }
        try {
            // The resource path is strings[4] + name + ".mid".
            midiPlayer = Manager.createPlayer(
                    getClass().getResourceAsStream(
                            new StringBuffer().append(strings[4])
                                    .append(name)
                                    .append(".mid")
                                    .toString()),
                    "audio/midi");

            midiPlayer.realize();
            volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
            // Volume is level * 30, so levels 1 to 3 give 30, 60 and 90 on the 0..100 scale.
            volumeControl.setLevel(musicLevel * 30);
            midiPlayer.prefetch();
            // A loop count of -1 repeats the track without end until stopMusic.
            midiPlayer.setLoopCount(-1);
            System.gc();
            midiPlayer.start();
        } catch (MediaException e) {
            logError(e, "startMusic");
        } catch (Exception e) {
            logError(e, new StringBuffer().append(strings[4]).append(name).append(".mid").toString());
        }
    }

    public final void stopMusic() {
        try {
            if (midiPlayer == null) {
                return;
            }
            // A player that is already closed is not stopped again, but the references are still
            // dropped.
            if (midiPlayer.getState() != Player.CLOSED) {
                midiPlayer.stop();
                midiPlayer.close();
            }
            midiPlayer = null;
            volumeControl = null;
            System.gc();
        } catch (MediaException e) {
            logError(e, "stopMusic");
        }
    }

    // ─── Text ─────────────────────────────────────────────────

    public final String getText(int index) {
        // Negative indexes return null; an index past the end of the table throws instead.
        if (index < 0) {
            return null;
        }
        return (String) textTable[index];
    }

    // ─── RMS Config Persistence ───────────────────────────────

    public final boolean saveConfig() {
        RecordStore rs = null;
        byte[] data = null;
        try {
            // Record layout: seven setting bytes, then one byte per savedStats entry. loadConfig
            // reads the same order and takes exactly 8 stats bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeByte(soundEnabled);
            dos.writeByte(cameraMode);
            dos.writeByte(hintFlag);
            dos.writeByte(difficulty);
            dos.writeByte(tutorialFlag);
            dos.writeByte(Scene.detail);
            dos.writeByte(firstRun);
            for (int i = 0; i < savedStats.length; i++) {
                dos.writeByte(savedStats[i]);
            }
            dos.close();
            data = baos.toByteArray();

            // The store is created if it is missing; the settings always live in record 1.
            rs = RecordStore.openRecordStore("race_config", true);
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (InvalidRecordIDException e) {
            try {
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
            } catch (Exception ex) {
                logError(ex, "");
                return false;
            }
        } catch (Exception e) {
            logError(e, "");
            return false;
        }
        return true;
    }

    public final void loadConfig() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("race_config", false);
            DataInputStream dis = readRecord(rs, 1);
            soundEnabled = dis.readByte();
            cameraMode = dis.readByte();
            hintFlag = dis.readByte();
            difficulty = dis.readByte();
            tutorialFlag = dis.readByte();
            Scene.detail = dis.readByte();
            firstRun = dis.readByte();
            // Exactly 8 stats bytes are read, matching the default array length used below.
            savedStats = new byte[8];
            for (int i = 0; i < savedStats.length; i++) {
                savedStats[i] = dis.readByte();
            }

            // Stats 0 and 2 to 6 count double and stats 1 and 7 count once. For example, all eight
            // set to 1 give 6 * 2 + 1 + 1 = 14.
            int totalPoints = (savedStats[0] + savedStats[2] + savedStats[3] + savedStats[4] + savedStats[5] + savedStats[6])
                    * 2 + savedStats[1] + savedStats[7];
            System.out.println(new StringBuffer().append("Потратили ").append(totalPoints).append("\u0410\u0425!").toString());

            dis.close();
            rs.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            soundEnabled = 0;
            cameraMode = CAMERA_FOLLOW;
            hintFlag = 0;
            difficulty = 0;
            tutorialFlag = 0;
            Scene.detail = 0;
            firstRun = 1;
            savedStats = new byte[8];
        } catch (Exception e) {
            logError(e, "");
        }
    }

    /**
     * Wraps the record bytes in a stream. It returns null for a null store, and logs then returns
     * null on any record-store exception.
     */
    public static final DataInputStream readRecord(RecordStore rs, int id) {
        if (rs == null) {
            return null;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        } catch (RecordStoreNotOpenException e) {
            logError(e, "");
        } catch (InvalidRecordIDException e) {
            logError(e, "");
        } catch (RecordStoreException e) {
            logError(e, "");
        }
        return null;
    }

    // ─── Asset Loading ────────────────────────────────────────

    private boolean loadWorldData() {
        // Each mesh-table row holds a name in column 1 and an inclusive id range in columns 2 and
        // 3.
        trackLoaders = new TrackLoader[meshTable.length];
        loadIndex = 0;

        while (loadIndex < meshTable.length) {
            String meshName = (String) meshTable[loadIndex][1];
            if (!"null".equals(meshName)) {
                short start = ((Integer) meshTable[loadIndex][2]).shortValue();
                short end = ((Integer) meshTable[loadIndex][3]).shortValue();
                // The range is inclusive: start 5 and end 8 give ids 5, 6, 7, 8.
                short[] ids = new short[end - start + 1];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = (short) (start + i);
                }
                trackLoaders[loadIndex] = new TrackLoader(meshName, ids);
                // Only rows from index 4 onward are checked and prepared now; earlier loaders are
                // just created.
                if (loadIndex >= 4) {
                    if (trackLoaders[loadIndex].check(meshName)) {
                        trackLoaders[loadIndex].prepare();
                    }
                }
            }
            loadIndex++;
        }

        ResourceArchive rm = ResourceArchive.getInstance();

        // Each archive that fails to open is skipped and its field keeps its previous value. Every
        // loadIndex step still counts toward the bar.
        if (rm.open(new StringBuffer().append(strings[3]).append("app").toString(), "2d")) {
            appData = rm.shorts2d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("cars").toString(), "2d")) {
            carData = rm.shorts2d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("tools").toString(), "2d")) {
            toolData = rm.shorts2d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("areas").toString(), "3d")) {
            areaData = rm.shorts3d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("cups").toString(), "3d")) {
            cupData = rm.shorts3d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("tracks").toString(), "3d")) {
            trackData = rm.shorts3d;
            rm.close();
        }

        loadIndex++;

        if (rm.open(new StringBuffer().append(strings[3]).append("effect").toString(), "3d")) {
            effectData = new EffectData();
            effectData.setName("eft");
            effectData.setData(rm.shorts3d);
            rm.close();
        }

        loadIndex++;

        // This runs with no archive check in between, and its loadedCount also feeds the loading
        // bar.
        AssetManager.getInstance().load(null, 422);

        loadIndex++;

        // The whole load succeeds only if the "ui" archive opens. The shop data, game world and
        // settings load only on this path.
        if (rm.open(new StringBuffer().append(strings[3]).append("ui").toString(), "cwa")) {
            Object[][] uiRaw = rm.readObjects();
            rm.close();
            AssetManager.getInstance().add("ui", uiRaw[0]);

            loadIndex++;

            if (rm.open(new StringBuffer().append(strings[3]).append("shop").toString(), "2d")) {
                shopData = rm.shorts2d;
                rm.close();
            }

            loadIndex++;

            gameWorld = new GameWorld();
            gameWorld.init();

            loadIndex++;

            // Settings are read last, after gameWorld exists.
            loadConfig();
            return true;
        }
        return false;
    }

    // ─── Touch Input ──────────────────────────────────────────

    public final void onPointerPressed(int x, int y) {
        // The bottom strip (y 280 to 320) splits into three 80-pixel bands; two small boxes above
        // it on the right map to '7' and '9'.
        if (x >= 0 && x <= 80 && y >= 280 && y <= 320) {
            this.touchAction = -21;
        } else if (x >= 160 && x <= 240 && y >= 280 && y <= 320) {
            this.touchAction = -22;
        } else if (x > 80 && x < 160 && y >= 280 && y <= 320) {
            this.touchAction = '0';
        } else if (x > 205 && x < 238 && y > 209 && y < 243) {
            this.touchAction = '7';
        } else if (x > 205 && x < 238 && y > 246 && y < 281) {
            this.touchAction = '9';
        }
        // A press outside every region keeps the previous touchAction, which is 0 after a release.
        instance.onTouchDown(this.touchAction);
    }

    public final void onPointerReleased(int x, int y) {
        // The code sent on release is the one chosen at press time, whatever the release position.
        instance.onTouchUp(this.touchAction);
        this.touchAction = 0;
    }

}
