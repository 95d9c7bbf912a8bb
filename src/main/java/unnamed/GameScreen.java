/*
 * Runs a tank game on a full-screen canvas as a state machine driven by a 50 ms repaint loop. Each
 * paint first turns held keys into one-frame presses, then applies any pending changeState by
 * calling handleState with phase 3 on the old state and phase 0 on the new one, and then runs
 * phase 1 (update) and phase 2 (draw) for the current state. A change requested through
 * startSequence passes through loading state 2, which runs one numbered load step per frame and
 * then moves on to the saved target. Nearly all game data sits in static fields shared by the
 * handlers: actors, image arrays, score, level, input masks and menu arrays. Key and touch
 * callbacks only write input masks, dialog answers come back through onCommand, and maxLevel,
 * bestScore and achievement flags are kept in record stores.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

/**
 * Constants of GameStrings and GameConfig are read through their interface names, run supplies the
 * frame loop, and this instance is passed to dialog.show as its listener argument, with onCommand
 * handling the ids given there.
 */
public final class GameScreen
extends FullCanvas
implements ExtendedTable,
LevelData,
GameStrings,
GameConfig,
Runnable,
Listener {
    /**
     * Set once by startThread; a second call finds it non-null and starts nothing.
     */
    private Thread thread;
    EmptyScreen settings;
    /**
     * Flipped by the options screen and by dialog id 1 in onCommand; read here to pick that
     * dialog's wording and the options label.
     */
    public static boolean soundOff;
    /**
     * Loop condition for run; the frame loop ends when it is false.
     */
    private static boolean running;
    public static Graphics graphics;
    /**
     * Selects the branch of handleState. It starts at -1, which reaches the default branch; paint
     * treats -1 specially so that the first leave call, which returns 0 there, does not block the
     * first change.
     */
    private static int currentState;
    /**
     * The state that was current when changeState was last called. Help, options and the level
     * picker read it to return or to decide what to do; after a loading run it is 2.
     */
    private static int lastState;
    /**
     * Target of the pending change. A direct change clears it to -1 once applied; a change routed
     * through loading keeps it, so state 2 can call changeState(nextState) when its steps are
     * done.
     */
    private static int nextState;
    /**
     * Set by startSequence and by the two places that copy its steps, so the next applied change
     * enters loading state 2 instead of nextState; cleared when that happens.
     */
    private static boolean stateRequested;
    /**
     * Stays true until the leave of the old state and the enter of the new state have both
     * returned nonzero.
     */
    private static boolean stateChangePending;
    /**
     * Counts paints since the last changeState, which zeroes it; the stats, menu and level picker
     * screens use it as their clock. Gameplay saves it in savedFrameCount and restores it while
     * fightStarted.
     */
    public static int frameCount;
    public static boolean fightStarted;
    /**
     * Wrapped lines shown by drawTextPage or TextListPainter; each text screen fills it on enter.
     */
    public String[] textLines;
    private String helpText;
    /**
     * Index of the first help line shown, kept between 0 and the line count minus
     * TextListPainter.maxVisibleLines.
     */
    public static int textScroll;
    /**
     * Set by hideNotify. While true, paint draws only the pause page and no state runs; keyPressed
     * or pointerPressed clear it when the mapped mask is 32768.
     */
    public static boolean paused;
    /**
     * loadStep counts frames spent in state 2 and indexes stateSequence; loadTotal is the frame
     * length of the whole loading run.
     */
    private static int loadStep;
    private static int loadTotal;
    /**
     * Load step ids that state 2 runs in order, one per frame.
     */
    private static int[] stateSequence;
    /**
     * Chosen per stage by load step 12; while true, every enemy is spawned through the
     * five-argument spawn call.
     */
    private static boolean allItemsOff;
    /**
     * Zero-based stage number; screens show level + 1, and the level picker keeps it within 0 to
     * maxLevel.
     */
    private static int level;
    /**
     * Highest level unlocked, raised by the stats screen and stored with bestScore in the level
     * record.
     */
    private static int maxLevel;
    private static int score;
    private static int difficultyIndex;
    public static int comboCount;
    /**
     * Stored with maxLevel. The stats screen raises it as the tally counts up, capped at
     * totalScore + score.
     */
    private static int bestScore;
    /**
     * Sum of type * 100 over the stage's recorded kills, computed when the stats screen is entered
     * and added to score when it is left.
     */
    private static int totalScore;
    /**
     * Current page of drawTextPage; paint zeroes it whenever a state change completes, and
     * resuming from pause zeroes it too.
     */
    public static int pageIndex;
    /**
     * Lines per text page, set in the static block from GameConfig.lineHeight.
     */
    private static int pageSize;
    /**
     * When 1, the stats screen saves without advancing the level, the upload and failure paths
     * lead to state 14 instead of 13, and gameplay draws a sliding banner.
     */
    public static int gameMode;
    /**
     * Shared modal dialog. keyPressed and pointerPressed give it input first, and several draw
     * phases paint it last when active.
     */
    private MessageBox dialog;
    /**
     * Position passed to every dialog.show call.
     */
    private int dialogX;
    private int dialogY;
    public static boolean autoLogin;
    /**
     * Animated dots for the waiting screens: one '.' is appended per paint and the buffer empties
     * when frameCount is a multiple of 4, so zero to three dots cycle.
     */
    private StringBuffer statusText;
    /**
     * Selected row for the options, in-game and stage-end menus; the main menu selects by rotating
     * menuOrder instead.
     */
    private static int cursor;
    /**
     * itemCount and menuOrder are set together by setMenuItems.
     */
    private static int itemCount;
    private static int unusedFlag;
    private static int unusedValue;
    private static int[] menuOrder;
    /**
     * Per-menu cursor memory: slot 0 is saved and restored by the main menu, slot 1 is restored by
     * the in-game menu, and slot 4 is written by the options screen.
     */
    private static int[] savedCursors;
    /**
     * Kill counts by enemy type for the stats tally; slots 0 to 3 hold types 1 to 4.
     */
    private static int[] killsByType;
    /**
     * The player tank; load steps 6 and 10 put it into actors[0].
     */
    public static Tank player;
    /**
     * All actors updated and drawn each game frame. Slot 0 is the player, slots 1 to 5 are shared
     * with enemies, slot 6 is set up by load step 11 and drawn before the others, and slot 14 is
     * drawn above the map overlay.
     */
    public static Tank[] actors;
    /**
     * Five spawn slots aliasing actors[1] to actors[5], set by load step 12.
     */
    public static Tank[] enemies;
    /**
     * Decremented once per game frame while positive.
     */
    public static int spawnTimer;
    public static int slideSteps;
    public static int slideLimit;
    /**
     * Decremented once per game frame while positive; in its last 37 frames it switches the blocks
     * of setProtectedBlocks between types 1 and 2 every 4 frames.
     */
    public static int effectTimer;
    public static boolean gridSnap;
    /**
     * Enemy type for each of the stage's 20 enemies in spawn order; index defeatedCount +
     * enemiesOnField picks the next one.
     */
    private static int[] enemyTypes;
    /**
     * enemyIndex is the number of filled entries of enemyKills; the stats screen reads that many
     * entries as enemy types.
     */
    public static int enemyIndex;
    public static int[] enemyKills;
    /**
     * Item id lists for setMenuItems. The arrays themselves become menuOrder, so the main menu's
     * rotation changes menuMain and persists across visits.
     */
    private static int[] menuMain;
    private static int[] menuOptions;
    private static int[] menuInGame;
    private static int[] menuStageEnd;
    /**
     * Load step lists for startSequence; the ids are the cases of state 2's update.
     */
    private static int[] loadStartup;
    private static int[] loadToMenu;
    private static int[] loadNewGame;
    private static int[] loadNextStage;
    private static int[] loadGameAssets;
    /**
     * The play field is drawn translated by this offset; drawGameField undoes the translation
     * before the HUD.
     */
    private int offsetX;
    private int offsetY;
    public static Image[] uiImages;
    private static Image[] hudImages;
    private static Image[] menuImages;
    public static Image[] gameImages;
    private static Image[] textImages;
    public static Image[] actorImages;
    public static Image[] redActorImages;
    /**
     * Holds the 40x40 overlay tile that drawGridBackground builds on first use.
     */
    private Image loadingImage;
    /**
     * Drawn by the loading screen; set in the constructor before the first loading run.
     */
    private Image backgroundImage;
    /**
     * Lines of the pause page, drawn by paint while paused.
     */
    private static final String[] pauseTexts;
    /**
     * frameCount at the moment gameplay left for the in-game menu, restored on return while
     * fightStarted so the 60-frame end check keeps its count.
     */
    private int savedFrameCount;
    /**
     * Stats tally phase: 0 to 3 count the four kill rows, 4 counts the points up, 5 adds the combo
     * bonus, and 6 is finished.
     */
    private int stageState;
    /**
     * Value being counted in the current tally phase: kills in a row, then points.
     */
    private int stageProgress;
    /**
     * stageWaiting marks that the current row's icon is shown and counting is about to begin;
     * stageCounting marks that its count is running.
     */
    private boolean stageWaiting;
    private boolean stageCounting;
    /**
     * Start time of the network request, shifted by adjustPauseTime so that time spent paused does
     * not count toward the timeouts.
     */
    private long requestStart;
    private long pauseStart;
    /**
     * Result posted through setNetResult: -1 means none yet and 0 means failure; handleUpload
     * polls it.
     */
    private byte netResult;
    /**
     * True from the press that starts a request until the state is left.
     */
    private boolean requesting;
    /**
     * Frames since the last spawn attempt; spawnEnabled must be true for an attempt to happen.
     */
    private int spawnTicks;
    private boolean spawnEnabled;
    /**
     * enemiesOnField counts spawned enemies; with defeatedCount it forms the next enemyTypes index
     * and the HUD's count of markers for enemies still to come.
     */
    public static int enemiesOnField;
    public static int defeatedCount;
    /**
     * Time at which the current frame began, used by run to sleep out the rest of 50 ms.
     */
    private long frameStart;
    /**
     * Mask of the key currently driving input; keyPressed replaces it rather than adding bits.
     */
    private static int heldKeys;
    /**
     * While positive, keyPressed and pointerPressed ignore input.
     */
    private static int inputLock;
    /**
     * heldKeys as of the previous paint; the basis of the press edge and of the isXHeld tests.
     */
    private static int heldKeysPrev;
    /**
     * Bits of every key currently down, set by keyPressed and cleared by keyReleased.
     */
    public static int keysHeld;
    /**
     * Touch masks released before any paint saw them held; when it is nonzero, paint clears
     * heldKeys after one frame.
     */
    private static int releasedKeys;
    private static int pressedKeys;
    /**
     * Direction keys held during gameplay, newest first, so that a release can fall back to the
     * key pressed before.
     */
    private static Vector keyQueue;
    private static int unusedCounter;
    /**
     * store is reopened by each load or save; achievements holds one flag per GameStrings.levelIds
     * entry.
     */
    private RecordStore store;
    private int[] achievements;

    /**
     * Reads the achievement record and marks flagged level names, then queues the first loading
     * run. The frame loop itself is started separately by startThread.
     */
    public GameScreen() {
        super();
        this.dialog = new MessageBox();
        this.dialogX = 110;
        this.dialogY = 90;
        this.statusText = new StringBuffer("");
        this.offsetX = 4;
        this.offsetY = 8;
        this.savedFrameCount = 0;
        this.stageState = 0;
        this.stageProgress = 0;
        this.stageWaiting = false;
        this.stageCounting = false;
        this.netResult = -1;
        this.requesting = false;
        this.spawnTicks = 0;
        this.spawnEnabled = true;
        // Sized before loadProgress(1), which reads one int per levelIds entry into it; an
        // unreadable record leaves the flags read so far and zeros for the rest.
        this.achievements = new int[GameStrings.levelIds.length];
        super.setFullScreenMode(true);
        this.settings = new EmptyScreen();
        this.loadProgress(1);
        // Each level name whose flag is 1 gets a trailing '#'. levelIds is a static array, so the
        // change is seen everywhere it is used.
        int n = 0;
        while (n < GameStrings.levelIds.length) {
            if (this.achievements[n] == 1) {
                GameStrings.levelIds[n] = new StringBuffer().append(GameStrings.levelIds[n]).append("#").toString();
            }
            ++n;
        }
        this.backgroundImage = GameUtil.loadImage("/loading.png");
        // At startup the loading state runs loadStartup, then opens the main menu (state 3).
        // backgroundImage must be set before this, because the loading screen draws it.
        this.startSequence(loadStartup, 3);
    }

    public final void startThread() {
        if (this.thread != null) return;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * The Graphics is stored in the static graphics field first, because every handler and helper
     * draws through that field rather than a parameter.
     */
    protected final void paint(Graphics graphics) {
        GameScreen.graphics = graphics;
        graphics.setFont(GameConfig.font);
        // While paused no state updates and frameCount does not advance; only the pause page and
        // one soft key label are drawn.
        if (paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 160);
            graphics.setColor(0xFFFFFF);
            GameScreen.drawTextPage(pauseTexts);
            graphics.setColor(0xFF0000);
            this.drawSoftKeys("\u8fd4\u56de", null);
            return;
        }
        // Edge detection: pressedKeys keeps only the bits that are down now but were not down at
        // the previous paint. isKeyPressed therefore fires once per press, on the first frame only,
        // however long the key is held.
        GameScreen.pressedKeys = ~GameScreen.heldKeysPrev & heldKeys;
        // Saved after computing pressedKeys so the next paint compares against this frame.
        GameScreen.heldKeysPrev = heldKeys;
        // Applies the change recorded by changeState. If the old state's leave phase returns 0
        // while a state was active, the change is only logged and stays pending.
        if (stateChangePending) {
            if (0 == this.handleState(3) && currentState != -1) {
                GameUtil.log(new StringBuffer().append("\u6e38\u620f\u72b6\u6001\uff1a ( ").append(currentState).append(" ) \u9000\u51fa\u5931\u8d25").toString(), 1);
            } else {
                // Routed through loading: state 2 runs stateSequence and then calls
                // changeState(nextState) itself, so nextState must stay set here.
                if (stateRequested) {
                    currentState = 2;
                    stateRequested = false;
                } else {
                    currentState = nextState;
                    nextState = -1;
                }
                // Enter phase of the new state; only on success are pageIndex reset and the
                // pending flag cleared.
                if (0 == this.handleState(0)) {
                    GameUtil.log(new StringBuffer().append("\u6e38\u620f\u72b6\u6001\uff1a ( ").append(currentState).append(" ) \u521d\u59cb\u5316\u5931\u8d25").toString(), 1);
                } else {
                    pageIndex = 0;
                    stateChangePending = false;
                }
            }
        }
        // Update and draw run every frame, including the frame on which a change was just applied,
        // so a new state's first draw already follows its enter phase.
        if (1 != this.handleState(1)) {
            GameUtil.log(new StringBuffer().append(currentState).append(" \u53f7\u754c\u9762\u66f4\u65b0\u5f02\u5e38\u3002").toString(), 1);
        }
        if (1 != this.handleState(2)) {
            GameUtil.log(new StringBuffer().append(currentState).append(" \u53f7\u754c\u9762\u7ed8\u5236\u5f02\u5e38\u3002").toString(), 1);
        }
        // Raised after update and draw; a change requested during an update gets this increment,
        // so the new state's first update sees 1.
        ++frameCount;
        // releasedKeys holds touch releases that arrived before a paint saw the press; the press
        // has now been seen for one frame, so all held keys clear.
        if (releasedKeys != 0) {
            heldKeys = 0;
        }
        releasedKeys = 0;
    }

    /**
     * Takes the array itself, not a copy, so rotating or editing menuOrder changes the menu array
     * passed in.
     */
    private static void setMenuItems(int[] nArray) {
        itemCount = nArray.length;
        menuOrder = nArray;
    }

    // phase: 0 = enter, 1 = update, 2 = paint, 3 = leave
    private int handleState(int phase) {
        // Dispatches to the current state's handler. Every handler returns 1 when the phase was
        // handled and 0 for an unknown phase; an unknown state clears the screen and returns 0,
        // which paint logs.
        switch (currentState) {
            case 2: {
                switch (phase) {
                    case 0: {
                        // Enter of loading restarts the step counter; with no stateSequence set,
                        // loadTotal keeps its previous value.
                        loadStep = 0;
                        this.statusText.setLength(0);
                        if (stateSequence == null) return 1;
                        // Loading takes at least 30 frames: loadStartup has 4 steps, so they run
                        // while loadStep is 0 to 3 and the bar then fills until loadStep reaches
                        // 30, about 1.5 s at 50 ms.
                        loadTotal = stateSequence.length < 30 ? 30 : stateSequence.length;
                        return 1;
                    }
                    case 1: {
                        // Runs at most one step per frame; once loadStep passes the list, frames
                        // only advance the bar. An id with no case below does nothing but still
                        // uses a frame.
                        if (loadStep < stateSequence.length) {
                            int n3 = stateSequence[loadStep];
                            switch (n3) {
                                case 0: {
                                    GameUtil.log("\u6e38\u620fLOGO\u8d44\u6e90\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 1: {
                                    // Slot 2 is left null; drawSelectMenu reads slots 0, 1 and 3,
                                    // and the exit screen reads slot 4.
                                    GameScreen.menuImages = new Image[5];
                                    n3 = 0;
                                    while (n3 < 5) {
                                        if (n3 != 2) {
                                            GameScreen.menuImages[n3] = GameUtil.loadImage(ResourcePaths.mainMenuImagePaths[n3]);
                                        }
                                        ++n3;
                                    }
                                    GameUtil.log("\u6e38\u620f\u4e3b\u83dc\u5355\u56fe\u7247\u8d44\u6e90\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 2: {
                                    GameScreen.gameImages = new Image[7];
                                    n3 = 0;
                                    while (n3 < 7) {
                                        GameScreen.gameImages[n3] = GameUtil.loadImage(ResourcePaths.ingameImagePaths[n3]);
                                        ++n3;
                                    }
                                    GameUtil.log("\u6e38\u620f\u56fe\u7247\u8d44\u6e90\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 3: {
                                    GameScreen.actorImages = new Image[8];
                                    n3 = 0;
                                    while (n3 < 8) {
                                        GameScreen.actorImages[n3] = GameUtil.loadImage(ResourcePaths.actorImagePaths[n3]);
                                        ++n3;
                                    }
                                    GameScreen.redActorImages = new Image[4];
                                    n3 = 0;
                                    while (n3 < 4) {
                                        GameScreen.redActorImages[n3] = GameUtil.loadImage(ResourcePaths.redActorImagePaths[n3]);
                                        ++n3;
                                    }
                                    GameUtil.log("\u6e38\u620fACTOR\u8d44\u6e90\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 4: {
                                    GameUtil.log("\u6e38\u620fUI\u56fe\u7247\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 5: {
                                    MapData.loadMap(level);
                                    GameUtil.log("\u5730\u56fe\u6570\u636e\u521d\u59cb\u5316", 3);
                                    break;
                                }
                                case 6: {
                                    // Step 6 places the existing player without replacing its
                                    // attributes array, so the value in attributes[3] carries over
                                    // between stages.
                                    GameScreen.player.spawn(36, 108, 0, 0);
                                    GameScreen.player.direction = 0;
                                    GameScreen.player.addFlag(16);
                                    GameScreen.player.attributes[1] = 100;
                                    GameScreen.player.setMode(0);
                                    GameScreen.player.attributes[2] = 0;
                                    GameScreen.actors[0] = GameScreen.player;
                                    GameUtil.log("\u521d\u59cb\u5316\u4e3b\u89d2\u5750\u6807", 3);
                                    break;
                                }
                                // Step 8 allocates the actor pool and the player. Steps 6, 9, 10,
                                // 11 and 12 index into these arrays, so they need step 8 to have
                                // run earlier, as loadGameAssets does before any game.
                                case 8: {
                                    GameScreen.actors = new Tank[20];
                                    GameScreen.player = new Tank();
                                    GameScreen.enemyTypes = new int[20];
                                    GameScreen.enemies = new Tank[5];
                                    GameUtil.log("\u4e3a\u6240\u6709ACTOR\u5206\u914d\u5185\u5b58", 3);
                                    break;
                                }
                                case 9: {
                                    effectTimer = 0;
                                    spawnTimer = 0;
                                    comboCount = 0;
                                    n3 = 0;
                                    while (n3 < 20) {
                                        GameScreen.actors[n3] = null;
                                        // Every slot gets a new Tank, so the old player is no
                                        // longer in actors[0] until step 6 or 10 puts it back, and
                                        // enemies still refers to the old tanks until step 12
                                        // runs.
                                        GameScreen.actors[n3] = new Tank();
                                        ++n3;
                                    }
                                    enemyIndex = 0;
                                    enemyKills = new int[20];
                                    fightStarted = false;
                                    GameUtil.log("\u521d\u59cb\u5316\u6240\u6709actor", 3);
                                    break;
                                }
                                // Step 10 gives the player a new attributes array with
                                // attributes[3] = 6, the number drawn in the HUD. Step 6, used by
                                // loadNextStage instead, keeps the existing array and resets only
                                // attributes[1] and [2].
                                case 10: {
                                    GameScreen.player.attributes = new int[6];
                                    GameScreen.player.attributes[3] = 6;
                                    GameScreen.player.respawnPlayer();
                                    GameScreen.actors[0] = GameScreen.player;
                                    GameUtil.log("\u521d\u59cb\u5316hero", 3);
                                    break;
                                }
                                case 11: {
                                    // Slot 6 is the actor drawGameField draws first, before its
                                    // loop over all actors.
                                    GameScreen.actors[6].spawn(54, 108, 5, 21);
                                    GameScreen.actors[6].mode = 1;
                                    GameUtil.log("\u521d\u59cb\u5316base", 3);
                                    break;
                                }
                                case 12: {
                                    // Spawn counters restart for the new stage.
                                    enemiesOnField = 0;
                                    defeatedCount = 0;
                                    n3 = 0;
                                    while (n3 < 20) {
                                        GameScreen.enemyTypes[n3] = GameUtil.randomInt(4) + 1;
                                        if (level < 4 && GameScreen.enemyTypes[n3] == 4) {
                                            GameScreen.enemyTypes[n3] = 1;
                                        }
                                        // The bound is (level + 1) * 5 through level 8 and 50 from
                                        // level 9 on, so raises start at level 5. Type 4 is never
                                        // raised.
                                        if (GameUtil.randomInt((level + 1) * 5 < 50 ? (level + 1) * 5 : 50) > 25 && GameScreen.enemyTypes[n3] != 4) {
                                            GameScreen.enemyTypes[n3] = GameScreen.enemyTypes[n3] + 1;
                                        }
                                        ++n3;
                                    }
                                    n3 = 0;
                                    // enemies becomes a view of actors[1] to actors[5]; a spawn on
                                    // enemies[i] therefore acts on actors[i + 1], which
                                    // updateActors and drawGameField walk.
                                    while (n3 < 5) {
                                        GameScreen.enemies[n3] = GameScreen.actors[n3 + 1];
                                        ++n3;
                                    }
                                    // Rolled once per stage; the flag picks which spawn overload
                                    // every enemy of the stage uses.
                                    if (GameUtil.randomInt(100) < 10) {
                                        allItemsOff = true;
                                        GameUtil.log(">>> \u5f53\u524d\u4e3a\u5168\u9053\u5177\u5173", 3);
                                    } else {
                                        allItemsOff = false;
                                    }
                                    GameUtil.log("\u521d\u59cb\u5316enemy", 3);
                                    break;
                                }
                                case 13: {
                                    // Step 13 drops the menu images; loadToMenu's step 1 reloads
                                    // them.
                                    GameScreen.menuImages = null;
                                    GameUtil.log("\u91ca\u653e\u83dc\u5355\u8d44\u6e90", 3);
                                    break;
                                }
                                // Step 14 frees all game images, the actors and the map. After it,
                                // step 8 and the image steps must run again before state 7.
                                // loadToMenu runs 14 and then 1 on the way back to the main menu.
                                case 14: {
                                    GameScreen.gameImages = null;
                                    GameScreen.actorImages = null;
                                    GameScreen.hudImages = null;
                                    GameScreen.player = null;
                                    GameScreen.enemies = null;
                                    GameScreen.actors = null;
                                    GameScreen.redActorImages = null;
                                    effectTimer = 0;
                                    spawnTimer = 0;
                                    MapData.unloadMap();
                                    System.gc();
                                    GameUtil.log("\u91ca\u653e\u6e38\u620f\u8d44\u6e90", 3);
                                    break;
                                }
                                case 15: {
                                    // hudImages feed drawGameField's HUD, and slot 3 is also the
                                    // stage-end pointer.
                                    GameScreen.hudImages = new Image[8];
                                    n3 = 0;
                                    while (n3 < 8) {
                                        GameScreen.hudImages[n3] = GameUtil.loadImage(ResourcePaths.hudImagePaths[n3]);
                                        ++n3;
                                    }
                                    GameUtil.log("\u6e38\u620f\u4e2dUI\u8d44\u6e90\u52a0\u8f7d", 3);
                                    break;
                                }
                                case 16: {
                                    // uiImages[0] is the image every drawNumber call here uses;
                                    // slot 1 is freed and reloaded by the help screens.
                                    uiImages = new Image[2];
                                    n3 = 0;
                                    while (n3 < 2) {
                                        uiImages[n3] = GameUtil.loadImage(ResourcePaths.uiImagePaths[n3]);
                                        ++n3;
                                    }
                                    GameUtil.log("\u52a0\u8f7d\u6574\u4e2a\u6e38\u620f\u4e2d\u90fd\u80fd\u7528\u5230\u7684\u56fe\u7247", 3);
                                    break;
                                }
                                case 17: {
                                    // textImages[0] to [5] are the captions of the stage-end and
                                    // stats screens.
                                    GameScreen.textImages = new Image[6];
                                    n3 = 0;
                                    while (n3 < 6) {
                                        GameScreen.textImages[n3] = GameUtil.loadImage(ResourcePaths.imgStringPaths[n3]);
                                        ++n3;
                                    }
                                    GameUtil.log("\u52a0\u8f7d\u6574\u4e2a\u6e38\u620f\u4e2d\u90fd\u80fd\u7528\u5230\u5b57\u7b26\u4e32\u56fe\u7247", 3);
                                    break;
                                }
                                case 18: {
                                    // Reads maxLevel and bestScore from the level record before
                                    // the level picker needs maxLevel.
                                    this.loadProgress(2);
                                    GameUtil.log("\u52a0\u8f7d\u6570\u636e\u5e93\u4fe1\u606f", 3);
                                    break;
                                }
                            }
                        }
                        // loadStep advances even past the list, so the state changes exactly when
                        // loadStep reaches loadTotal; stateRequested is already cleared, so that
                        // change goes straight to the target.
                        if (++loadStep >= loadTotal) {
                            GameScreen.changeState(nextState);
                        }
                        return 1;
                    }
                    case 2: {
                        // Bar example with loadTotal 30: at loadStep 15 the fill is 103 * 15 / 30
                        // - 1 = 50 px. Below the midpoint the green part is loadStep * 255 / 15
                        // (0xFF5500 at step 5); above it the red part falls as 255 * (30 -
                        // loadStep) / 15 (0xAAFF00 at step 20).
                        int n5 = this.backgroundImage.getHeight();
                        DrawUtil.clearScreen(graphics, 0);
                        DrawUtil.drawImageAt(graphics, this.backgroundImage, 12, 140);
                        DrawUtil.drawRectOutline(graphics, 12, 140 + n5 + 5, 103, 3, 0xFFFFFF);
                        // bar colour runs from red through yellow to green as loading proceeds
                        int n6 = loadTotal >> 1;
                        DrawUtil.fillRect(graphics, 13, 140 + n5 + 5 + 1, 103 * loadStep / loadTotal - 1, 2, loadStep < n6 ? 0xFF0000 | loadStep * 255 / n6 << 8 : 255 * (loadTotal - loadStep) / n6 << 16 | 0xFF00);
                        return 1;
                    }
                    case 3: {
                        return 1;
                    }
                }
                return 0;
            }
            case 3: {
                switch (phase) {
                    case 0: {
                        // menuMain becomes menuOrder, and its rotation survives leaving the menu
                        // because the same array is reused. cursor is restored, but this menu's
                        // choice is menuOrder[1].
                        GameScreen.setMenuItems(menuMain);
                        cursor = savedCursors[0];
                        return 1;
                    }
                    case 1: {
                        int n9;
                        // Up (1028 or 4) rotates the list right and down (2304 or 256) rotates it
                        // left; the item in slot 1 is the selection. From {7, 0, 3, 5, 6} one down
                        // press gives {0, 3, 5, 6, 7} with 3 selected, and one up press gives {6,
                        // 7, 0, 3, 5} with 7 selected.
                        if (GameScreen.isKeyPressed(1028) || GameScreen.isKeyPressed(4)) {
                            n9 = menuOrder[itemCount - 1];
                            int n10 = itemCount - 1;
                            while (n10 > 0) {
                                GameScreen.menuOrder[n10] = GameScreen.menuOrder[n10 - 1];
                                --n10;
                            }
                            GameScreen.menuOrder[0] = n9;
                        }
                        if (GameScreen.isKeyPressed(2304) || GameScreen.isKeyPressed(256)) {
                            n9 = menuOrder[0];
                            int n11 = 1;
                            while (n11 < itemCount) {
                                GameScreen.menuOrder[n11 - 1] = GameScreen.menuOrder[n11];
                                ++n11;
                            }
                            GameScreen.menuOrder[itemCount - 1] = n9;
                        }
                        // Confirm acts on menuOrder[1]; each case value is an item id, not a
                        // position.
                        if (GameScreen.isKeyPressed(16416) || GameScreen.isKeyPressed(32)) {
                            switch (menuOrder[1]) {
                                case 0: {
                                    // This does the same as startSequence(loadGameAssets, 16): it
                                    // loads the game assets, then opens the stage picker.
                                    GameScreen.stateSequence = loadGameAssets;
                                    stateRequested = true;
                                    GameScreen.changeState(16);
                                    break;
                                }
                                case 1: {
                                    GameScreen.changeState(17);
                                    break;
                                }
                                case 2: {
                                    GameScreen.changeState(18);
                                    break;
                                }
                                case 3: {
                                    // Dialog id 3 leads to openWebsite in onCommand on answer 8;
                                    // id 1 below toggles soundOff.
                                    this.dialog.show(3, "\u8fdb\u5165\u66f4\u591a\u6e38\u620f\u4f1a\u9000\u51fa\u6e38\u620f\u662f\u5426\u7ee7\u7eed\uff1f", 24, this, this.dialogX, this.dialogY);
                                    break;
                                }
                                case 4: {
                                    this.dialog.show(1, !soundOff ? "\u662f\u5426\u5173\u95ed\u58f0\u97f3\uff1f" : "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 24, this, this.dialogX, this.dialogY);
                                    break;
                                }
                                case 5: {
                                    // Items 5 and 6 open states 5 and 4, the two texts handled by
                                    // handleHelp; item 7 opens exit confirmation.
                                    GameScreen.changeState(5);
                                    break;
                                }
                                case 6: {
                                    GameScreen.changeState(4);
                                    break;
                                }
                                case 7: {
                                    GameScreen.changeState(10);
                                    break;
                                }
                            }
                        }
                        return 1;
                    }
                    case 2: {
                        // The menu is drawn first so that an active dialog appears on top.
                        this.drawSelectMenu();
                        if (this.dialog == null) return 1;
                        if (!this.dialog.isActive()) return 1;
                        this.dialog.paint(graphics);
                        return 1;
                    }
                    case 3: {
                        GameScreen.savedCursors[0] = cursor;
                        return 1;
                    }
                }
                return 0;
            }
            case 4: 
            case 5: {
                return this.handleHelp(phase);
            }
            case 6: {
                return this.handleOptions(phase);
            }
            case 7: {
                return this.handleGame(phase);
            }
            case 8: {
                return this.handleGameMenu(phase);
            }
            case 10: 
            case 11: {
                return this.handleExit(phase);
            }
            case 12: {
                return this.handleStats(phase);
            }
            case 13: 
            case 14: {
                return this.handleStageEnd(phase);
            }
            case 15: {
                return this.handleUpload(phase);
            }
            case 16: {
                return this.handleLevelPick(phase);
            }
            case 17: {
                return this.handleLogin(phase);
            }
            case 18: {
                return this.handleRegister(phase);
            }
            default: {
                DrawUtil.clearScreen(graphics, 0);
                return 0;
            }
        }
    }

    /**
     * Draws the menu background, a 53x18 frame cut from menuImages[1] at (37, 118), and one 45x12
     * label from menuImages[3]. Labels are stacked 12 px apart by item id, so item 3 is taken from
     * rows 36 to 47 of that image; each loop runs once.
     */
    private void drawSelectMenu() {
        DrawUtil.clearScreen(graphics, 0);
        DrawUtil.drawImageAt(graphics, menuImages[0], 0, 0);
        int n = 0;
        while (n < 1) {
            DrawUtil.drawImageInClip(graphics, menuImages[1], 0, 0, 53, 18, 37, 118, 20);
            ++n;
        }
        n = 0;
        while (n < 1) {
            DrawUtil.drawImageInClip(graphics, menuImages[3], 0, menuOrder[1] * 12, 45, 12, 40, 121, 20);
            ++n;
        }
    }

    /**
     * Text screen for states 4 and 5, which differ only in their text. It scrolls a line at a time
     * with 2304 and 1028 and returns to lastState on 65536.
     */
    private byte handleHelp(int phase) {
        switch (phase) {
            case 0: {
                // Loaded only if absent; leave sets it to null, so each later visit reloads it.
                if (uiImages[1] == null) {
                    GameScreen.uiImages[1] = GameUtil.loadImage("/changeButton.png");
                }
                helpText = currentState == 4 ? "\u6e38\u620f\u5173\u4e8e#\u6e38\u620f\u540d\u79f0\uff1a\u5766\u514b\u98ce\u66b4#\u516c\u53f8\u540d\u79f0\uff1a\u793a\u4f8b\u5de5\u4f5c\u5ba4#\u516c\u53f8\u7f51\u5740\uff1awww.studio.example#\u5ba2\u670d\u7535\u8bdd\uff1a#10000000000#10000000001#4000000000#\u5ba2\u670dE-mail\uff1aservice@studio.example#\u7248\u672c\u53f7\uff1a1.0.0#" : "\u6e38\u620f\u5e2e\u52a9#\u9053\u5177\u8bf4\u660e#\u70b8\u5f39\uff1a\u70b8\u6bc1\u51fa\u73b0\u7684\u6240\u6709\u654c\u65b9\u5766\u514b\uff0c\u4f46\u662f\u70b8\u6bc1\u7684\u5766\u514b\u4e0d\u8ba1\u5206#\u79d2\u8868\uff1a\u4f7f\u6240\u6709\u654c\u65b9\u5766\u514b\u505c\u6b62\u79fb\u52a8\u4e00\u6bb5\u65f6\u95f4#\u661f\u661f\uff1a\u589e\u5f3a\u4e3b\u5766\u514b\u706b\u529b#\u94f2\u5b50\uff1a\u4f7f\u57fa\u5730\u5728\u4e00\u6bb5\u65f6\u95f4\u5185\u88ab\u94c1\u5757\u5305\u88f9\uff0c\u65e0\u6cd5\u88ab\u51fb\u6bc1#\u94a2\u76d4\uff1a\u4f7f\u4e3b\u5766\u514b\u5728\u4e00\u6bb5\u65f6\u95f4\u5185\u5904\u4e8e\u65e0\u654c\u72b6\u6001#\u624b\u67aa\uff1a\u4f7f\u4e3b\u5766\u514b\u5347\u7ea7\u5230\u6700\u9ad8\u7ea7\uff0c\u62e5\u6709\u6700\u9ad8\u706b\u529b\u548c\u62b5\u62971\u6b21\u70ae\u5f39\u7684\u80fd\u529b#\u5766\u514b\uff1a\u4f7f\u4e3b\u5766\u514b\u751f\u547d\u6570\u52a01#\u64cd\u4f5c\u8bf4\u660e#\u83dc\u5355\u4e2d\uff1a#\u65b9\u5411\u952e\u4e0a/\u4e0b\u62162/8\u952e\uff1a\u9009\u62e9\u83dc\u5355\u9879/\u8fdb\u884c\u7ffb\u9875#\u786e\u5b9a\u952e\u62165\u952e\uff1a\u786e\u5b9a#\u6e38\u620f\u4e2d\uff1a#\u65b9\u5411\u952e\u4e0a/\u4e0b/\u5de6/\u53f3\u62162/4/6/8\u952e\uff1a\u63a7\u5236\u4e3b\u5766\u514b\u79fb\u52a8#\u786e\u5b9a\u952e\u62165\u952e\uff1a\u4f7f\u4e3b\u5766\u514b\u5f00\u70ae#\u5de6\u8f6f\u952e\uff1a\u5bf9\u5e94\u5c4f\u5e55\u5de6\u4e0b\u65b9\u529f\u80fd#\u53f3\u8f6f\u952e\uff1a\u5bf9\u5e94\u5c4f\u5e55\u53f3\u4e0b\u65b9\u529f\u80fd#";
                // '#' marks line breaks, and lines are wrapped to 98 px.
                textLines = DrawUtil.wrapText(helpText, GameConfig.textFont, '#', 98);
                textScroll = 0;
                return 1;
            }
            case 1: {
                if (GameScreen.isKeyPressed(2304)) {
                    if (textLines == null) {
                        return 1;
                    }
                    ++textScroll;
                    // The largest scroll is the overflow beyond TextListPainter.maxVisibleLines:
                    // 25 lines with 8 visible allow 0 to 17, and a text that fits allows only 0.
                    int n3 = textLines.length > TextListPainter.maxVisibleLines ? textLines.length - TextListPainter.maxVisibleLines : 0;
                    if (textScroll > n3) {
                        textScroll = n3;
                    }
                }
                if (GameScreen.isKeyPressed(1028)) {
                    if (textLines == null) {
                        return 1;
                    }
                    --textScroll;
                    if (textScroll < 0) {
                        textScroll = 0;
                    }
                }
                if (!GameScreen.isKeyPressed(65536)) return 1;
                // Returning to lastState means help opened from the in-game menu goes back to that
                // menu, and help opened from the main menu goes back there.
                GameScreen.changeState(lastState);
                return 1;
            }
            case 2: {
                DrawUtil.clearScreen(graphics, 0);
                TextListPainter.paintTextList(graphics, uiImages[1], textLines, 128, 160, 0xFFFFFF);
                this.drawSoftKeys(null, "\u8fd4\u56de");
                return 1;
            }
            case 3: {
                this.helpText = null;
                this.textLines = null;
                uiImages[1] = null;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Options screen. Up and down move cursor with wrap-around; left (4112) and right (8256) cycle
     * difficultyIndex through GameStrings.modeNames on row 0 and toggle soundOff on row 1, and
     * 65536 returns to lastState.
     */
    private byte handleOptions(int phase) {
        switch (phase) {
            case 0: {
                // cursor is not reset here, so it starts from whatever value the previous screen
                // left.
                GameScreen.setMenuItems(menuOptions);
                return 1;
            }
            case 1: {
                // With itemCount 1, as menuOptions gives, any move in either direction sets cursor
                // back to 0.
                if (GameScreen.isKeyPressed(2304) && ++cursor > itemCount - 1) {
                    cursor = 0;
                }
                if (GameScreen.isKeyPressed(1028) && --cursor < 0) {
                    cursor = itemCount - 1;
                }
                if (GameScreen.isKeyPressed(4112)) {
                    if (cursor == 0) {
                        if (--difficultyIndex < 0) {
                            difficultyIndex = GameStrings.modeNames.length - 1;
                        }
                    } else if (cursor == 1) {
                        soundOff = !soundOff;
                    }
                }
                if (GameScreen.isKeyPressed(8256)) {
                    if (cursor == 0) {
                        if (++difficultyIndex > GameStrings.modeNames.length - 1) {
                            difficultyIndex = 0;
                        }
                    } else if (cursor == 1) {
                        soundOff = !soundOff;
                    }
                }
                if (!GameScreen.isKeyPressed(65536)) return 1;
                GameScreen.changeState(lastState);
                return 1;
            }
            case 2: {
                DrawUtil.clearScreen(graphics, 0);
                int n2 = 0;
                // Only rows below itemCount are drawn, so menuOptions' single entry shows just the
                // difficulty row.
                while (n2 < itemCount) {
                    if (n2 == 0) {
                        // Row 0 sits one lineHeight above y 80 and row 1 one below it; the
                        // selected row is red.
                        DrawUtil.drawText(GameScreen.graphics, new StringBuffer().append("\u96be\u5ea6\uff1a <<  ").append(GameStrings.modeNames[GameScreen.difficultyIndex]).append("  >>").toString(), 64, 80 - GameConfig.lineHeight, 17, cursor == 0 ? 0xFF0000 : 0xFFFFFF);
                    } else if (n2 == 1) {
                        DrawUtil.drawText(GameScreen.graphics, new StringBuffer().append("\u58f0\u97f3\uff1a <<  ").append(soundOff ? "  \u5173  " : "  \u5f00  ").append("  >>").toString(), 64, 80 + GameConfig.lineHeight, 17, cursor == 1 ? 0xFF0000 : 0xFFFFFF);
                    }
                    ++n2;
                }
                this.drawSoftKeys(null, "\u8fd4\u56de");
                return 1;
            }
            case 3: {
                savedCursors[4] = cursor;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Gameplay state. Update counts down timers, spawns enemies, runs updateActors and opens the
     * in-game menu on 65536; draw paints the field and HUD.
     */
    private byte handleGame(int phase) {
        switch (phase) {
            case 0: {
                // Returning from the in-game menu while fightStarted, frameCount resumes from the
                // value saved on leaving instead of the 0 set by changeState.
                if (fightStarted) {
                    GameScreen.frameCount = savedFrameCount;
                }
                DrawUtil.clearScreen(graphics, 0);
                // Strips the upper bits of every map cell before the first draw.
                GameScreen.clearMapBlocks();
                return 1;
            }
            case 1: {
                // Once fightStarted is true the stage moves to the stats screen (state 12) after
                // 60 frames, 3 s at 50 ms, counted across menu visits through savedFrameCount.
                if (fightStarted && GameScreen.frameCount > 60) {
                    GameScreen.changeState(12);
                }
                if (spawnTimer > 0) {
                    --spawnTimer;
                }
                if (effectTimer > 0) {
                    --effectTimer;
                    // Example: at 36, 36 / 4 = 9 is odd, giving block type 1; at 32 it is 8,
                    // giving type 2; when the timer reaches 0 the last switch sets type 2.
                    if (effectTimer < 37 && effectTimer % 4 == 0) {
                        if (effectTimer / 4 % 2 == 1) {
                            GameScreen.setProtectedBlocks((byte)1);
                        } else {
                            GameScreen.setProtectedBlocks((byte)2);
                        }
                    }
                }
                int n2 = 0;
                // enemiesOnField rises by one per spawn here. Spawning stops at 5, and also when
                // defeatedCount + enemiesOnField reaches 20, which keeps the enemyTypes index below its
                // 20 entries.
                if (enemiesOnField < 5 && defeatedCount + enemiesOnField < 20) {
                    ++spawnTicks;
                    // A spawn is tried every 30 frames (1.5 s at 50 ms). spawnTicks resets even
                    // when no slot is free or every spawn point is blocked.
                    if (spawnTicks >= 30 && spawnEnabled) {
                        spawnTicks = 0;
                        int n3 = 0;
                        // Free slots have slotIndex -1. The first free slot whose rolled x is not
                        // blocked gets the spawn; a blocked roll moves on to the next slot with a
                        // new roll.
                        while (n3 < enemies.length) {
                            int n4;
                            // x is randomInt(3) * 108 / 2, so a roll of 1 gives 54 and a roll of 2
                            // gives 108, always at y 0.
                            if (enemies[n3].slotIndex == -1 && !Tank.isSpawnBlocked(n4 = (n2 = GameUtil.randomInt(3) * 108 / 2))) {
                                if (enemies[n3].attributes == null) {
                                    enemies[n3].attributes = new int[3];
                                }
                                // The overload with the extra true argument is used when
                                // randomInt(100) is below 20 or allItemsOff is set. The id passed
                                // runs from 1 to 20 in spawn order.
                                if (GameUtil.randomInt(100) < 20 || allItemsOff) {
                                    enemies[n3].spawn(n4, 0, enemyTypes[defeatedCount + enemiesOnField], defeatedCount + enemiesOnField + 1, true);
                                } else {
                                    enemies[n3].spawn(n4, 0, enemyTypes[defeatedCount + enemiesOnField], defeatedCount + enemiesOnField + 1);
                                }
                                GameUtil.log(new StringBuffer().append(enemyTypes[defeatedCount + enemiesOnField]).append("\u53f7\u5766\u514b\u8fdb\u5165\u6218\u573a,\u5f53\u524d\u51fb\u6bc1\u6570").append(defeatedCount).append(",\u6218\u573a\u4e2d\u5766\u514b\u6570").append(enemiesOnField + 1).append(",\u5269\u4f59\u672a\u51fa\u73b0\u5766\u514b\u6570").append(20 - defeatedCount - enemiesOnField - 1).append("   ID").append(defeatedCount + enemiesOnField + 1).toString(), 3);
                                // The break below limits each attempt to one spawn.
                                ++enemiesOnField;
                                break;
                            }
                            ++n3;
                        }
                    }
                }
                GameScreen.updateActors();
                if (!GameScreen.isKeyPressed(65536)) return 1;
                if (fightStarted) {
                    savedFrameCount = GameScreen.frameCount;
                }
                GameScreen.changeState(8);
                return 1;
            }
            case 2: {
                int n5;
                this.drawGameField();
                if (!fightStarted) return 1;
                if (gameMode != 1) return 1;
                // In gameMode 1 the gameImages[1] banner slides up by 100*(30-frameCount)/30 px:
                // 100 at frame 0, 50 at frame 15, and 0 from frame 30 on. The map blocks are
                // cleared again only while it moves.
                if ((n5 = 100 * (30 - GameScreen.frameCount) / 30) <= 0) {
                    n5 = 0;
                } else {
                    GameScreen.clearMapBlocks();
                }
                DrawUtil.drawImageFullScreen(graphics, gameImages[1], 64, 60 + n5, 17);
                return 1;
            }
            case 3: {
                // Leaving gameplay empties keyQueue, so keyReleased finds no stored key to fall
                // back on.
                keyQueue.removeAllElements();
                return 1;
            }
        }
        return 0;
    }

    /**
     * Masks each cell of the 20 by 20 MapData.grid with 0xF, keeping the low four bits and
     * dropping every higher bit. Gameplay enter, the in-game menu, resuming from pause and the
     * moving banner call it.
     */
    private static void clearMapBlocks() {
        int n = 0;
        while (n < 20) {
            int n2 = 0;
            while (n2 < 20) {
                MapData.grid[n][n2] &= 0xF;
                ++n2;
            }
            ++n;
        }
    }

    private byte handleGameMenu(int phase) {
        switch (phase) {
            case 0: {
                // cursor comes from savedCursors[1]; this menu's leave phase does not store it
                // back.
                GameScreen.setMenuItems(menuInGame);
                cursor = savedCursors[1];
                return 1;
            }
            case 1: {
                // The update phase clears the screen and map bits each frame, and the draw phase
                // then repaints the field beneath the menu.
                DrawUtil.clearScreen(graphics, 0);
                GameScreen.clearMapBlocks();
                // Input is ignored for the first 7 frames while the panel opens and its rows slide
                // in.
                if (GameScreen.frameCount <= 7) {
                    return 1;
                }
                // Unlike the options screen, cursor stops at the ends instead of wrapping.
                if ((GameScreen.isKeyPressed(1028) || GameScreen.isKeyPressed(4)) && --cursor < 0) {
                    cursor = 0;
                }
                if ((GameScreen.isKeyPressed(2304) || GameScreen.isKeyPressed(256)) && ++cursor >= itemCount) {
                    cursor = itemCount - 1;
                }
                if (!GameScreen.isKeyPressed(16416)) {
                    if (!GameScreen.isKeyPressed(32)) return 1;
                }
                // Item ids from menuInGame: 0 resumes play, 1 asks to restart (dialog id 0), 3
                // opens the state 5 text, and 4 asks to return to the main menu (dialog id 2); id
                // 2 would ask about sound (dialog id 1).
                switch (GameScreen.menuOrder[cursor]) {
                    case 0: {
                        GameScreen.changeState(7);
                        return 1;
                    }
                    case 1: {
                        this.dialog.show(0, "\u60a8\u786e\u5b9a\u8981\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\u5417\uff1f", 24, this, this.dialogX, this.dialogY);
                        return 1;
                    }
                    case 2: {
                        this.dialog.show(1, !soundOff ? "\u662f\u5426\u5173\u95ed\u58f0\u97f3\uff1f" : "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 24, this, this.dialogX, this.dialogY);
                        return 1;
                    }
                    case 3: {
                        GameScreen.changeState(5);
                        return 1;
                    }
                    case 4: {
                        this.dialog.show(2, "\u60a8\u786e\u5b9a\u8981\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 24, this, this.dialogX, this.dialogY);
                        return 1;
                    }
                }
                return 1;
            }
            case 2: {
                int n3;
                this.drawGameField();
                // Panel height is 100, or 16 px per item if that is larger, and it grows over the
                // first frames: frameCount 1 gives 33 and 3 gives the full 100.
                int n4 = 100;
                int n5 = 60;
                int n6 = 25;
                int n7 = 34;
                if (100 < 16 * itemCount) {
                    n4 = 16 * itemCount;
                }
                if (3 - GameScreen.frameCount >= 0) {
                    n4 = n4 * GameScreen.frameCount / 3;
                }
                // Rows share the panel: with 4 items each gets 100 / 4 = 25 px, a 12 px label and
                // n3 = 13 px of gap, half of which (6) is the top margin, so row i sits at y 31 +
                // 25 * i.
                int n10 = (n3 = n4 / itemCount - 12) >> 1;
                DrawUtil.fillRect(graphics, 34, 25, 61, n4, 11381932);
                DrawUtil.drawRectOutline(graphics, 34, 25, 61, n4, 0xFFFFFF);
                DrawUtil.drawRectOutline(graphics, 33, 24, 63, n4 + 2, 0);
                DrawUtil.drawRectOutline(graphics, 32, 23, 65, n4 + 4, 0xFFFFFF);
                int n9 = 0;
                // From frame 4 the rows appear; until frame 7 they slide in from alternate sides
                // by 150 * (7 - frameCount) / 4 px: 112 at frame 4, 75 at 5, 37 at 6, then 0.
                if (GameScreen.frameCount > 3) {
                    for (int i = 0; i < itemCount; ++i) {
                        if (GameScreen.frameCount < 7) {
                            n9 = 150 * (7 - GameScreen.frameCount) / 4;
                        }
                        // The selected row uses gameImages[3] and the others gameImages[2]; labels
                        // are 45x12 strips picked by item id * 12, as in the main menu.
                        DrawUtil.drawImageInClip(graphics, i == cursor ? gameImages[3] : gameImages[2], 0, menuOrder[i] * 12, 45, 12, 42 + (i % 2 == 1 ? n9 : -n9), n10 + 25 + i * (n3 + 12), 20);
                    }
                }
                if (dialog == null) return 1;
                if (!dialog.isActive()) return 1;
                dialog.paint(graphics);
                return 1;
            }

            case 3: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Two-step exit: state 10 asks for confirmation, moving to state 11 on 32768 and back to the
     * main menu on 65536; state 11 shows a closing page where 32768 calls openWebsite and 65536
     * ends the MIDlet.
     */
    private byte handleExit(int phase) {
        switch (phase) {
            case 0: {
                switch (currentState) {
                    case 10: {
                        helpText = "\u786e\u8ba4\u9000\u51fa\u6e38\u620f\uff1f";
                        break;
                    }
                    case 11: {
                        helpText = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f#\u5c3d\u5728\u6e38\u620f\u9891\u9053#wap.portal.example";
                        break;
                    }
                }
                // Both texts are wrapped at '#' to 98 px and paged by drawTextPage.
                textLines = DrawUtil.wrapText(helpText, GameConfig.textFont, '#', 98);
                return 1;
            }
            case 1: {
                if (GameScreen.isKeyPressed(32768)) {
                    switch (currentState) {
                        case 10: {
                            GameScreen.changeState(11);
                            break;
                        }
                        case 11: {
                            this.openWebsite();
                            break;
                        }
                    }
                }
                if (!GameScreen.isKeyPressed(65536)) return 1;
                switch (currentState) {
                    case 10: {
                        GameScreen.changeState(3);
                        break;
                    }
                    case 11: {
                        GameMIDlet.instance.notifyDestroyed();
                        break;
                    }
                }
                return 1;
            }
            case 2: {
                DrawUtil.clearScreen(graphics, 0);
                if (currentState == 11) {
                    // menuImages[4] forms the background of state 11.
                    DrawUtil.drawImageAt(graphics, menuImages[4], 0, 0);
                }
                GameScreen.drawTextPage(textLines);
                // State 11 gets its own second label; state 10 falls through to the shared pair
                // below.
                if (currentState != 10) {
                    if (currentState == 11) {
                        this.drawSoftKeys("\u786e\u5b9a", "\u9000\u51fa");
                        return 1;
                    }
                }
                this.drawSoftKeys("\u786e\u5b9a", "\u8fd4\u56de");
                return 1;
            }
            case 3: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Draws one page of lines centred around y 80 and, when there are several pages, a page/pages
     * counter at the bottom. It also reads the page keys, so paging works on any screen that calls
     * it while drawing: 256 or 2304 moves forward and 4 or 1028 back, both wrapping.
     */
    private static void drawTextPage(String[] stringArray) {
        if (stringArray == null) {
            return;
        }
        int n = stringArray.length;
        // The page count is rounded up, and the last page shows n % pageSize lines: 10 lines with
        // pageSize 4 give 3 pages, the last holding 2.
        int n2 = (n + pageSize - 1) / pageSize;
        int n3 = (pageIndex + 1) * pageSize > n ? n % pageSize : pageSize;
        // Rows are offset by half the page's line count, so 4 lines sit at row offsets -2 to 1
        // around y 80, each lineHeight + 3 px apart.
        int n4 = -(n3 / 2);
        int n5 = 0;
        // The second test stops at the end of the array on a partly filled page.
        while (n5 < n3 && n5 + pageIndex * pageSize < n) {
            DrawUtil.drawText(graphics, stringArray[n5 + pageIndex * pageSize], 64, 80 + (GameConfig.lineHeight + 3) * (n5 + n4), 65, 0xFFFFFF);
            ++n5;
        }
        if (n2 <= 1) return;
        DrawUtil.drawText(graphics, new StringBuffer().append(pageIndex + 1).append("/").append(n2).toString(), 64, 160, 33, 0xFFFFFF);
        if ((GameScreen.isKeyPressed(256) || GameScreen.isKeyPressed(2304)) && ++pageIndex >= n2) {
            pageIndex = 0;
        }
        if ((GameScreen.isKeyPressed(4) || GameScreen.isKeyPressed(1028)) && --pageIndex < 0) {
            pageIndex = n2 - 1;
        }
    }

    /**
     * Plain white labels; a null label skips that side.
     */
    private void drawSoftKeys(String left, String right) {
        this.drawSoftKeysEx(left, right, false, 0, 0);
    }

    /**
     * The left label is anchored at (2,158) with 36 (BOTTOM|LEFT in Graphics anchor bits) and the
     * right one at (126,158) with 40 (BOTTOM|RIGHT). A null label is skipped, and outlined selects
     * drawTextAlt with colour 0.
     */
    private static void drawSoftKeysEx(String left, String right, boolean outlined, int n, int n2) {
        if (left != null) {
            if (outlined) {
                DrawUtil.drawTextAlt(graphics, left, 2, 158, 36, 0);
            } else {
                DrawUtil.drawText(graphics, left, 2, 158, 36, 0xFFFFFF);
            }
        }
        if (right == null) return;
        if (outlined) {
            DrawUtil.drawTextAlt(graphics, right, 126, 158, 40, 0);
            return;
        }
        DrawUtil.drawText(graphics, right, 126, 158, 40, 0xFFFFFF);
    }

    /**
     * Stage tally shown after a stage. Update advances the tally by frames, and 32768 first skips
     * to the end, then, once finished, saves progress and opens the upload screen. Leave adds
     * totalScore into score.
     */
    private byte handleStats(int phase) {
        switch (phase) {
            case 0: {
                // Counts restart from zero on each visit; only the first enemyIndex entries of
                // enemyKills are read.
                killsByType[0] = 0;
                killsByType[1] = 0;
                killsByType[2] = 0;
                killsByType[3] = 0;
                totalScore = 0;
                stageProgress = 0;
                int n2 = 0;
                // Each recorded kill is counted by its type, 1 to 4 going into slots 0 to 3, and
                // type * 100 is summed. Example: kills {1, 1, 3} give killsByType {2, 0, 1, 0} and
                // totalScore 500. Entries must lie between 1 and 5 to index killsByType.
                while (n2 < enemyIndex) {
                    ++killsByType[enemyKills[n2] - 1];
                    totalScore += enemyKills[n2] * 100;
                    ++n2;
                }
                return 1;
            }
            case 1: {
                int n4;
                if (GameScreen.isKeyPressed(32768)) {
                    // Finished means stageState 6, the points fully counted and, when there is a
                    // combo, at least 6 frames in. Outside gameMode 1 the level advances first,
                    // and level 98 becomes 0 instead of 99.
                    if (stageProgress == totalScore && stageState == 6 && (comboCount <= 0 || frameCount >= 6)) {
                        if (gameMode == 1) {
                            this.saveProgress(2);
                        } else {
                            if (++level == 99) {
                                level = 0;
                            }
                            if (level > maxLevel) {
                                maxLevel = level;
                            }
                            this.saveProgress(2);
                        }
                        // Both branches save maxLevel and bestScore before the upload screen.
                        GameScreen.changeState(15);
                    } else if (stageState != 6) {
                        // The first press while the tally runs jumps to the end: the points
                        // complete, the combo bonus of 500 each goes into score, and bestScore is
                        // raised to match.
                        stageState = 6;
                        stageProgress = totalScore;
                        score += comboCount * 500;
                        if (stageProgress + score > bestScore) {
                            bestScore = stageProgress + score;
                        }
                    }
                }
                // Once more than 6 frames pass without stageWaiting, the current phase shows its
                // row icon and the clock restarts.
                if (frameCount > 6 && !stageWaiting) {
                    if (stageState <= 5) {
                        frameCount = 0;
                        stageWaiting = true;
                    }
                }
                if (stageState == 6) return 1;
                // Phase 5 adds comboCount * 500 to score when comboCount is above 0 and 6 frames
                // have passed, then moves to phase 6 either way.
                if (stageState == 5) {
                    if (comboCount > 0 && frameCount >= 6) {
                        score += comboCount * 500;
                        if (stageProgress + score > bestScore) {
                            bestScore = stageProgress + score;
                        }
                        ++stageState;
                        return 1;
                    } else {
                        ++stageState;
                        return 1;
                    }
                } else {
                    if (stageState == 4) {
                        // Points count up in steps of totalScore / 20 rounded down to a hundred,
                        // at least 100: totalScore 5000 gives 200 per frame (25 frames), 2300
                        // gives 100 (23 frames). bestScore rises by the same step, capped at
                        // totalScore + score.
                        n4 = totalScore / 20 / 100 * 100;
                        if (n4 < 100) {
                            n4 = 100;
                        }
                        if ((stageProgress += n4) + score > bestScore) {
                            bestScore += n4;
                            if (bestScore > totalScore + score) {
                                bestScore = totalScore + score;
                            }
                        }
                        if (stageProgress < totalScore) return 1;
                        // The last step may overshoot, so progress is clamped to totalScore before
                        // phase 5 starts with frameCount 0.
                        stageProgress = totalScore;
                        ++stageState;
                        frameCount = 0;
                        return 1;
                    }
                    // A row's count rises by one every 5 frames, and once it passes that row's
                    // kills the next row starts. A row with 2 kills shows 1 and 2, and the step
                    // that reaches 3 moves on; a row with 0 kills moves on at its first step.
                    if (stageCounting) {
                        if (frameCount % 5 != 0) return 1;
                        if (++stageProgress <= killsByType[stageState]) return 1;
                        ++stageState;
                        stageProgress = 0;
                        stageCounting = false;
                        stageWaiting = false;
                        frameCount = 0;
                        return 1;
                    }
                    // After the row icon has shown for more than 6 frames, counting starts.
                    if (!stageWaiting) return 1;
                    if (frameCount <= 6) return 1;
                    stageCounting = true;
                    frameCount = 0;
                    return 1;
                }
            }
            case 2: {
                DrawUtil.drawImageAt(graphics, gameImages[4], 0, 0);
                // The best score is drawn above the rows, placed from textImages[3]'s height and
                // textImages[4]'s width.
                DrawUtil.drawImageAt(graphics, textImages[3], 16, 43 - textImages[3].getHeight() - 8);
                DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, bestScore, 2, 16 + textImages[4].getWidth() - 5, 43 - textImages[3].getHeight() - 8 + (textImages[3].getHeight() - 7 >> 1), 6, false);
                int n5 = 0;
                int n6 = 0;
                // Finished rows 0 to 3 are stacked 15 px apart from y 43; below them comes the row
                // in progress, or from phase 4 on the running total.
                while (n6 < stageState && n6 < 4) {
                    this.drawStageRow(true, n6, n5);
                    n5 += 15;
                    ++n6;
                }
                if (stageState < 4) {
                    this.drawStageRow(false, stageState, n5);
                } else {
                    DrawUtil.drawImageAt(graphics, textImages[4], 16, n5 + 43);
                    DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, stageProgress + score, 2, 16 + textImages[4].getWidth() - 5, n5 + 43 + (textImages[4].getHeight() - 7 >> 1), 6, false);
                    // The combo line under the total shows 500, then textImages[5] 30 px further,
                    // then comboCount after the caption's width plus 8.
                    if (comboCount > 0 && frameCount >= 6 && stageState >= 5) {
                        int n7 = 16 + textImages[4].getWidth() - 5;
                        int n8 = n5 + 43 + 15 + (textImages[4].getHeight() - 7 >> 1);
                        int n9 = 0;
                        DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, 500, 2, n7 + 0, n8, 3, false);
                        DrawUtil.drawImageAt(graphics, textImages[5], n7 + 0 + 30, n8);
                        n9 += 30;
                        n9 += textImages[5].getWidth() + 8;
                        DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, comboCount, 2, n7 + n9, n8, 2, false);
                    }
                }
                DrawUtil.drawTextAlt(graphics, "\u8df3\u8fc7", 2, 158, 36, 0);
                return 1;
            }
            case 3: {
                // Leaving commits the stage's kill points into score and resets the tally for the
                // next stage.
                score += totalScore;
                stageState = 0;
                stageWaiting = false;
                stageCounting = false;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Row n shows its kill count and (n + 1) * 100 points per kill, e.g. 3 kills in row 1 give
     * 600, matching totalScore in the enter phase. Finished rows (bl true) use killsByType; the
     * row in progress uses stageProgress.
     */
    private void drawStageRow(boolean bl, int n, int n2) {
        // The icon is the first 12x12 frame of actorImages[n + 1], one image per enemy type; for
        // the row in progress it appears once waiting begins.
        if (bl || stageWaiting) {
            DrawUtil.drawImageInClip(graphics, actorImages[n + 1], 0, 0, 12, 12, 29, n2 + 43 - 2, 20);
        }
        if (bl || stageCounting) {
            DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, bl ? killsByType[n] : stageProgress, 2, 64 - (uiImages[0].getWidth() << 1), n2 + 43, 2, false);
            DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, (bl ? killsByType[n] : stageProgress) * (n + 1) * 100, 2, 75, n2 + 43, 4, false);
        }
    }

    /**
     * Screen after upload, state 13 in normal play and 14 in gameMode 1, with two rows. Row 0
     * opens the level picker, which sees lastState 13 or 14 and continues by itself; row 1 asks to
     * return to the main menu through dialog id 2.
     */
    private byte handleStageEnd(int phase) {
        switch (phase) {
            case 0: {
                GameScreen.setMenuItems(menuStageEnd);
                return 1;
            }
            case 1: {
                // Confirm acts on the row position, not on menuOrder, and any confirm clears
                // fightStarted.
                if (GameScreen.isKeyPressed(16416) || GameScreen.isKeyPressed(32)) {
                    switch (cursor) {
                        case 0: {
                            GameScreen.changeState(16);
                            break;
                        }
                        case 1: {
                            dialog.show(2, "\u60a8\u786e\u5b9a\u8981\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f", 24, this, this.dialogX, this.dialogY);
                            break;
                        }
                    }
                    fightStarted = false;
                }
                // cursor wraps in both directions over the two rows.
                if ((GameScreen.isKeyPressed(1028) || GameScreen.isKeyPressed(4)) && --cursor < 0) {
                    cursor = itemCount - 1;
                }
                if ((!GameScreen.isKeyPressed(2304) && !GameScreen.isKeyPressed(256)) || ++cursor < itemCount) return 1;
                cursor = 0;
                return 1;
            }
            case 2: {
                DrawUtil.drawImageAt(graphics, gameImages[4], 0, 0);
                int n2 = textImages[0].getWidth();
                int n3 = textImages[0].getHeight();
                // The pointer sits beside the selected row: y is 80 - 2 * h for cursor 0 and 80
                // for cursor 1, h being textImages[0]'s height.
                DrawUtil.drawImage(graphics, hudImages[3], 64 - (n2 >> 1) - 10, 80 - (1 - cursor) * (n3 << 1), 24);
                // States 13 and 14 show different captions for row 0.
                if (currentState == 13) {
                    DrawUtil.drawImage(graphics, textImages[2], 54, 80 - (n3 << 1), 17);
                } else {
                    DrawUtil.drawImage(graphics, textImages[0], 64, 80 - (n3 << 1), 17);
                }
                DrawUtil.drawImage(graphics, textImages[1], 64, 80, 24);
                if (dialog == null) return 1;
                if (!dialog.isActive()) return 1;
                dialog.paint(graphics);
                return 1;
            }
            case 3: {
                return 1;
            }
        }
        return 0;
    }

    private byte handleUpload(int phase) {
        switch (phase) {
            case 0: {
                // Each score threshold reached tags one levelIds entry through appendTextMarker: a
                // score of 20000 passes 15000 and 5000 and tags entries 1 and 0.
                statusText.setLength(0);
                if (score >= 300000) {
                    GameScreen.appendTextMarker(5);
                }
                if (score >= 150000) {
                    GameScreen.appendTextMarker(4);
                }
                if (score >= 80000) {
                    GameScreen.appendTextMarker(3);
                }
                if (score >= 30000) {
                    GameScreen.appendTextMarker(2);
                }
                if (score >= 15000) {
                    GameScreen.appendTextMarker(1);
                }
                if (score >= 5000) {
                    GameScreen.appendTextMarker(0);
                }
                // The prompt is wrapped at '#' to 100 px.
                textLines = DrawUtil.wrapText(new StringBuffer().append("\u4f60\u5f53\u524d\u7684\u79ef\u5206\u4e3a\uff1a").append(score).append("\u5206#").append("\u662f\u5426\u63d0\u4ea4\u6210\u7ee9\uff1f#").append("\u9009\u62e9 \u662f \u63d0\u4ea4\u6210\u7ee9#").append("\u9009\u62e9 \u5426 \u7ee7\u7eed\u6e38\u620f\uff1f").toString(), GameConfig.textFont, '#', 100);
                return 1;
            }
            case 1: {
                // While a dialog is open the screen waits; answering dialog id 5 with 4 moves on
                // to state 13 or 14 through onCommand.
                if (dialog != null) {
                    if (dialog.isActive()) {
                        return 1;
                    }
                }
                // A posted result ends the wait: 0 opens the failure dialog (id 5), and any other
                // value waits for 65536 before moving on.
                if (netResult != -1) {
                    if (netResult == 0) {
                        dialog.show(5, "\u6210\u7ee9\u63d0\u4ea4\u5931\u8d25", 4, this, this.dialogX, this.dialogY);
                        return 1;
                    }
                    if (!GameScreen.isKeyPressed(65536)) return 1;
                    if (gameMode == 1) {
                        GameScreen.changeState(14);
                        return 1;
                    }
                    GameScreen.changeState(13);
                    return 1;
                }
                // A request with no result gets 30 s, not counting paused time, before the
                // no-response dialog (id 5) opens.
                if (requesting) {
                    if (System.currentTimeMillis() - requestStart <= 30000L) return 1;
                    dialog.show(5, "\u670d\u52a1\u5668\u672a\u54cd\u5e94", 4, this, this.dialogX, this.dialogY);
                    return 1;
                }
                // 32768 starts the submission on its own thread, so the frame loop keeps running
                // and draws dots until netResult changes.
                if (GameScreen.isKeyPressed(32768)) {
                    requestStart = System.currentTimeMillis();
                    requesting = true;
                    ScoreSubmitTask scoreSubmitTask = new ScoreSubmitTask(this, score);
                    new Thread(scoreSubmitTask).start();
                }
                // 65536 skips submission and goes straight on to the stage-end screen.
                if (!GameScreen.isKeyPressed(65536)) return 1;
                if (gameMode == 1) {
                    GameScreen.changeState(14);
                    return 1;
                }
                GameScreen.changeState(13);
                return 1;
            }
            case 2: {
                DrawUtil.clearScreen(graphics, 0);
                if (requesting) {
                    if (netResult == -1) {
                        statusText.append(".");
                        if (frameCount % 4 == 0) {
                            statusText.setLength(0);
                        }
                        DrawUtil.drawText(graphics, new StringBuffer().append("\u4e0a\u4f20\u4e2d").append(statusText.toString()).toString(), 64 - (GameConfig.charWidth << 1), 80, 68, 0xFFFFFF);
                    } else {
                        GameScreen.drawTextPage(textLines);
                        this.drawSoftKeys(null, "\u8fd4\u56de");
                    }
                } else {
                    GameScreen.drawTextPage(textLines);
                    this.drawSoftKeys("\u662f", "\u5426");
                }
                if (dialog == null) return 1;
                if (!dialog.isActive()) return 1;
                dialog.paint(graphics);
                return 1;
            }
            case 3: {
                // Resetting netResult to -1 matters for the next visit, where an old result would
                // otherwise end the wait at once.
                netResult = -1;
                requesting = false;
                requestStart = 0L;
                return 1;
            }
        }
        return 0;
    }

    private byte handleLevelPick(int phase) {
        switch (phase) {
            case 0: {
                return 1;
            }
            case 1: {
                // Coming from state 13, the next stage loads by itself after 30 frames through
                // loadNextStage, which keeps score and the player's attributes. Coming from state 14,
                // score is reset and loadNewGame builds a fresh player.
                if (lastState == 13) {
                    if (frameCount <= 30) return 1;
                    this.startSequence(loadNextStage, 7);
                    return 1;
                }
                if (lastState == 14) {
                    if (frameCount <= 30) return 1;
                    score = 0;
                    this.startSequence(loadNewGame, 7);
                    return 1;
                }
                // Manual choice, reached from the main menu through loading: left and right cycle
                // level through 0 to maxLevel with wrap-around, and 32768 starts a new game at
                // that level.
                if ((GameScreen.isKeyPressed(4112) || GameScreen.isKeyPressed(16)) && --level < 0) {
                    level = maxLevel;
                }
                if ((GameScreen.isKeyPressed(8256) || GameScreen.isKeyPressed(64)) && ++level > maxLevel) {
                    level = 0;
                }
                if (!GameScreen.isKeyPressed(32768)) return 1;
                this.startSequence(loadNewGame, 7);
                return 1;
            }
            case 2: {
                DrawUtil.drawImageAt(graphics, gameImages[4], 0, 0);
                DrawUtil.drawTextAlt(graphics, "\u5173\u5361", 64, 80 - GameConfig.lineHeight, 65, 0xFFFFFF);
                DrawUtil.drawTextAlt(graphics, new StringBuffer().append("<<  ").append(level + 1).append("  >>").toString(), 64, 80 + GameConfig.lineHeight, 65, 0xFFFFFF);
                // The confirm label is drawn only when the picker waits for a choice.
                if (lastState == 13 || lastState == 14 || lastState == 16) return 1;
                GameScreen.drawSoftKeysEx("\u786e\u5b9a", null, true, 0, 0xFFFFFF);
                return 1;
            }
            case 3: {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Network prompt. 32768, or autoLogin on its own, starts a DelayedExitTask thread and shows
     * dots; after 15 s in that wait, dialog id 6 offers the way back to the main menu. 65536 goes
     * back to the main menu and clears SplashCanvas.finished.
     */
    private byte handleLogin(int phase) {
        switch (phase) {
            case 0: {
                this.statusText.setLength(0);
                this.textLines = DrawUtil.wrapText("\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u7acb\u523b\u8054\u7f51\uff1f", GameConfig.textFont, '#', 64);
                return 1;
            }
            case 1: {
                // The 15 s check comes before the early return, so a request that never ends still
                // raises the dialog.
                if (this.requesting && System.currentTimeMillis() - this.requestStart > 15000L) {
                    this.dialog.show(6, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", 4, this, this.dialogX, this.dialogY);
                }
                if (this.requesting) {
                    return 1;
                }
                if (GameScreen.isKeyPressed(32768) || autoLogin) {
                    this.requestStart = System.currentTimeMillis();
                    this.requesting = true;
                    DelayedExitTask delayedExitTask = new DelayedExitTask(this);
                    new Thread(delayedExitTask).start();
                }
                if (!GameScreen.isKeyPressed(65536)) return 1;
                GameScreen.changeState(3);
                SplashCanvas.finished = false;
                return 1;
            }
            case 2: {
                this.drawSelectMenu();
                // An open dialog is drawn alone over the menu, without the dark overlay or the
                // text.
                if (this.dialog != null) {
                    if (this.dialog.isActive()) {
                        this.dialog.paint(graphics);
                        return 1;
                    }
                }
                this.drawGridBackground();
                if (this.requesting) {
                    this.statusText.append(".");
                    if (GameScreen.frameCount % 4 == 0) {
                        this.statusText.setLength(0);
                    }
                    DrawUtil.drawText(graphics, new StringBuffer().append("\u767b\u9646\u4e2d").append(this.statusText.toString()).toString(), 64 - (GameConfig.charWidth << 1), 80, 68, 0xFFFFFF);
                    return 1;
                }
                GameScreen.drawTextPage(this.textLines);
                this.drawSoftKeys("\u662f", "\u5426");
                return 1;
            }
            case 3: {
                this.requestStart = 0L;
                this.requesting = false;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Same flow as handleLogin with the same texts and timeouts, except that going back with 65536
     * leaves SplashCanvas.finished unchanged.
     */
    private byte handleRegister(int phase) {
        switch (phase) {
            case 0: {
                this.statusText.setLength(0);
                this.textLines = DrawUtil.wrapText("\u9700\u8981\u8054\u7f51\u624d\u80fd\u4f7f\u7528\u4e92\u52a8\u529f\u80fd\uff0c\u662f\u5426\u7acb\u523b\u8054\u7f51\uff1f", GameConfig.textFont, '#', 64);
                return 1;
            }
            case 1: {
                if (this.requesting && System.currentTimeMillis() - this.requestStart > 15000L) {
                    this.dialog.show(6, "\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", 4, this, this.dialogX, this.dialogY);
                }
                if (this.requesting) {
                    return 1;
                }
                if (GameScreen.isKeyPressed(32768) || autoLogin) {
                    this.requestStart = System.currentTimeMillis();
                    this.requesting = true;
                    DelayedExitTask delayedExitTask = new DelayedExitTask(this);
                    new Thread(delayedExitTask).start();
                }
                if (!GameScreen.isKeyPressed(65536)) return 1;
                GameScreen.changeState(3);
                return 1;
            }
            case 2: {
                this.drawSelectMenu();
                if (this.dialog != null) {
                    if (this.dialog.isActive()) {
                        this.dialog.paint(graphics);
                        return 1;
                    }
                }
                this.drawGridBackground();
                if (this.requesting) {
                    this.statusText.append(".");
                    if (GameScreen.frameCount % 4 == 0) {
                        this.statusText.setLength(0);
                    }
                    DrawUtil.drawText(graphics, new StringBuffer().append("\u767b\u9646\u4e2d").append(this.statusText.toString()).toString(), 64 - (GameConfig.charWidth << 1), 80, 68, 0xFFFFFF);
                    return 1;
                }
                GameScreen.drawTextPage(this.textLines);
                this.drawSoftKeys("\u662f", "\u5426");
                return 1;
            }
            case 3: {
                this.requestStart = 0L;
                this.requesting = false;
                return 1;
            }
        }
        return 0;
    }

    // covers the screen with a translucent dark overlay built from 40x40 tiles
    private void drawGridBackground() {
        // The tile is built once and kept; its pixels all share one ARGB value, and createRGBImage
        // is told to use their alpha.
        if (this.loadingImage == null) {
            int[] nArray = new int[1600];
            int n = nArray.length;
            int n2 = 0;
            while (n2 < n) {
                nArray[n2] = -1157627904;
                ++n2;
            }
            this.loadingImage = Image.createRGBImage(nArray, 40, 40, true);
        }
        // 4 by 4 tiles of 40 px cover 160 by 160, enough for the 128 by 160 screen.
        int n = 0;
        while (n < 4) {
            int n2 = 0;
            while (n2 < 4) {
                DrawUtil.drawImageFullScreen(graphics, this.loadingImage, n2 * 40, n * 40, 20);
                ++n2;
            }
            ++n;
        }
    }

    /**
     * Asks the platform to open a page and then ends the MIDlet. If platformRequest throws, the
     * exception is swallowed and the game stays in its current state.
     */
    private void openWebsite() {
        try {
            GameMIDlet.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
            GameMIDlet.instance.notifyDestroyed();
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Only records the change; paint applies it on its next run. Two calls before that paint keep
     * the second target, and lastState stays the state that was current, since currentState has
     * not changed yet.
     */
    public static void changeState(int n) {
        stateChangePending = true;
        lastState = currentState;
        nextState = n;
        frameCount = 0;
    }

    /**
     * Like changeState, but through loading state 2, which runs nArray and then switches to n.
     */
    private void startSequence(int[] nArray, int n) {
        stateSequence = nArray;
        stateRequested = true;
        GameScreen.changeState(n);
    }

    /**
     * Steps each active actor once per frame in slot order. A zero from handle(4, 0) lets
     * updateBounds run, before and again after moving, and a zero from handle(5, 0) lets move run;
     * handle(1, 0) runs every time and phase counts frames per actor. Null slots and slots with
     * slotIndex -1 are skipped.
     */
    private static void updateActors() {
        int n = 0;
        while (n < actors.length) {
            Tank tank = actors[n];
            if (null != tank) {
                if (-1 != tank.slotIndex) {
                    if (0 == tank.handle(4, 0)) {
                        tank.updateBounds();
                    }
                    if (0 == tank.handle(5, 0)) {
                        tank.move();
                    }
                    tank.handle(1, 0);
                    if (0 == tank.handle(4, 0)) {
                        tank.updateBounds();
                    }
                    ++tank.phase;
                }
            }
            ++n;
        }
    }

    private void drawGameField() {
        // Map and actors are drawn in field coordinates shifted by (offsetX, offsetY).
        GameScreen.graphics.translate(this.offsetX, this.offsetY);
        MapData.drawMapLayer(GameScreen.graphics, 4);
        // actors[6] is drawn first, right after the map layer.
        Tank tank = actors[6];
        if (null != tank) {
            if (-1 != tank.slotIndex) {
                if (0 == tank.handle(2, 0)) {
                    GameUtil.log("\u57fa\u5730\u7ed8\u5236\u5931\u8d25", 5);
                }
                ++tank.timer;
            }
        }
        int n = 0;
        while (n < actors.length) {
            Tank tank3 = actors[n];
            if (null != tank3) {
                // The loop skips kinds 7 and 5, free slots and actors with flag 2. Kinds 1 to 4
                // are drawn by drawSpawn; any other kind is drawn by draw only when handle(2, 0)
                // returns 0. Each visited actor's timer advances.
                if (7 != tank3.kind) {
                    if (5 != tank3.kind) {
                        if (-1 != tank3.slotIndex) {
                            if (!tank3.hasFlag(2)) {
                                if (1 > tank3.kind || 4 < tank3.kind) {
                                    if (0 == tank3.handle(2, 0)) {
                                        tank3.draw();
                                    }
                                } else {
                                    tank3.drawSpawn();
                                }
                                ++tank3.timer;
                            }
                        }
                    }
                }
            }
            ++n;
        }
        // The map overlay goes above the actors, and actors[14] is drawn after it so that it stays
        // visible.
        MapData.drawMapOverlay(GameScreen.graphics, 5, 5);
        Tank tank4 = actors[14];
        if (null != tank4) {
            if (-1 != tank4.slotIndex) {
                if (!tank4.hasFlag(2) && 0 == tank4.handle(2, 0)) {
                    GameUtil.log("\u9053\u5177\u7ed8\u5236\u5931\u8d25", 5);
                }
                ++tank4.timer;
            }
        }
        // The translation is undone here because the HUD below uses screen coordinates.
        GameScreen.graphics.translate(-this.offsetX, -this.offsetY);
        DrawUtil.resetClip(GameScreen.graphics);
        int n2 = hudImages[7].getWidth();
        int n3 = hudImages[7].getHeight();
        DrawUtil.drawImageAt(GameScreen.graphics, hudImages[7], 0, 0);
        // hudImages[7] is drawn at the left edge and again with transform 2 flush with the right
        // edge, at x 128 minus its width.
        DrawUtil.drawTransformedSprite(GameScreen.graphics, hudImages[7], 0, 0, n2, n3, 2, 128 - n2, 0, 20);
        DrawUtil.drawImage(GameScreen.graphics, hudImages[5], 64, 0, 17);
        int n4 = hudImages[4].getWidth();
        int n5 = 0;
        // One marker is drawn for each of the stage's 20 enemies not counted in defeatedCount or
        // enemiesOnField.
        while (n5 < 20 - defeatedCount - enemiesOnField) {
            // Markers are n4 wide and half as tall, spaced n4 + 1 apart from x 4: with a 4 px wide
            // hudImages[4], marker k starts at 4 + 5k.
            DrawUtil.fillRect(GameScreen.graphics, n5 * (n4 + 1) + 4, 3, n4, n4 >> 1, 255);
            ++n5;
        }
        int n6 = hudImages[2].getWidth();
        int n7 = hudImages[1].getWidth();
        DrawUtil.drawImage(GameScreen.graphics, hudImages[6], 64, 160, 33);
        DrawUtil.drawImageAt(GameScreen.graphics, hudImages[0], 49 - n6 - hudImages[0].getWidth() - 2, 130);
        DrawUtil.drawImageAt(GameScreen.graphics, hudImages[2], 49 - n6, 130);
        // The number comes from player.attributes[3], so the player and its attributes array must
        // exist before gameplay draws.
        DrawUtil.drawNumber(GameScreen.graphics, uiImages[0], 6, 7, player.attributes[3], 2, 49 - n6 + 2, 132, 2, false);
        DrawUtil.drawImageAt(GameScreen.graphics, hudImages[1], 54, 130 - (hudImages[1].getHeight() - hudImages[2].getHeight() >> 1));
        DrawUtil.drawImageAt(GameScreen.graphics, hudImages[2], 54 + n7 + 2, 130);
        // The stage number shown is level + 1.
        DrawUtil.drawNumber(graphics, uiImages[0], 6, 7, level + 1, 2, 54 + n7 + 2 + 2, 132, 2, false);
        GameScreen.drawSoftKeysEx(null, "\u83dc\u5355", true, 0, 0xFFFFFF);
    }

    /**
     * Rewrites a ring of blocks in rows 16 to 19 and columns 7 to 12 of MapData.grid. Rows 18 and
     * 19 in columns 9 and 10 are not touched; row 16 and columns 7 and 12 become 0, and the
     * remaining eight cells (row 17 columns 8 to 11, and columns 8 and 11 of rows 18 and 19) get
     * by. Values outside 0 to 4 are only logged.
     */
    public static void setProtectedBlocks(byte by) {
        if (by >= 0) {
            if (by <= 4) {
                int n = 16;
                while (n < 20) {
                    int n2 = 7;
                    while (n2 < 13) {
                        if (n < 18 || n2 < 9 || n2 >= 11) {
                            if (n != 16) {
                                if (n2 != 7) {
                                    if (n2 != 12) {
                                        MapData.grid[n][n2] = by;
                                    } else {
                                        MapData.grid[n][n2] = 0;
                                    }
                                } else {
                                    MapData.grid[n][n2] = 0;
                                }
                            } else {
                                MapData.grid[n][n2] = 0;
                            }
                        }
                        ++n2;
                    }
                    ++n;
                }
                return;
            }
        }
        GameUtil.log(new StringBuffer().append("\u4e0d\u80fd\u5c06\u4fdd\u62a4\u5757\u6539\u4e3a ").append(by).append(" \u7c7b\u578b").toString(), 3);
    }

    /**
     * Frame loop: repaint, then serviceRepaints, which waits for paint to finish, then sleep the
     * rest of 50 ms. A 20 ms frame sleeps 30 ms, and a frame over 50 ms starts the next at once.
     * An interrupt prints the trace and ends the loop.
     */
    public final void run() {
        try {
            while (running) {
                frameStart = System.currentTimeMillis();
                this.repaint();
                super.serviceRepaints();
                long l = System.currentTimeMillis() - frameStart;
                if (l < 50L) {
                    Thread.sleep(50L - l);
                }
            }
            return;
        }
        catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
            return;
        }
    }

    /**
     * Pauses when the canvas is hidden and, during a request, notes the time so adjustPauseTime
     * can shift requestStart. showNotify does nothing, so play resumes only through a key or touch
     * mapped to 32768.
     */
    public final void hideNotify() {
        if (requesting) {
            pauseStart = System.currentTimeMillis();
        }
        paused = true;
    }

    public final void showNotify() {
    }

    /**
     * Example: a request started at t is paused 10 s later for 20 s; requestStart becomes t + 20
     * s, so the timeout counts only the 10 s of running time.
     */
    private void adjustPauseTime() {
        if (requesting) {
            requestStart += System.currentTimeMillis() - pauseStart;
        }
    }

    /**
     * Deletes entries equal to n from keyQueue; keyPressed never queues the same mask twice, so at
     * most one entry matches.
     */
    private synchronized void removeKey(int n) {
        int n2 = 0;
        while (n2 < keyQueue.size()) {
            if (((Integer)keyQueue.elementAt(n2)).intValue() == n) {
                keyQueue.removeElementAt(n2);
            }
            ++n2;
        }
    }

    protected final void keyPressed(int keyCode) {
        int n2 = GameUtil.keyToMask(keyCode);
        // While paused only the 32768 mask counts: it resumes, clears the screen and map bits for
        // gameplay, shifts the request timer and clears all input, so the key itself is not seen
        // as a press.
        if (paused) {
            if (n2 == 32768) {
                paused = false;
                pageIndex = 0;
                if (currentState == 7) {
                    DrawUtil.clearScreen(graphics, 0);
                    GameScreen.clearMapBlocks();
                }
                this.adjustPauseTime();
                this.resetInput(0);
            }
            return;
        }
        // An open dialog takes the key first; a true result stops it from reaching the state.
        if (this.dialog.handleKey(n2)) {
            return;
        }
        if (inputLock > 0) {
            return;
        }
        if ((keysHeld & n2) == 0) {
            keysHeld |= n2;
        }
        // In gameplay every key but 16416 is queued at the front once, giving keyReleased a
        // newest-first list to fall back on.
        if (16416 != n2 && currentState == 7) {
            boolean bl = true;
            int n3 = 0;
            while (n3 < keyQueue.size()) {
                if (n2 == ((Integer)keyQueue.elementAt(n3)).intValue()) {
                    bl = false;
                    break;
                }
                ++n3;
            }
            if (bl) {
                keyQueue.insertElementAt(new Integer(n2), 0);
            }
        }
        // Keys 16416 and 32 do not replace heldKeys in gameplay, so the current direction stays
        // held; they still reach keysHeld.
        if (currentState == 7 && (16416 == n2 || 32 == n2)) {
            return;
        }
        // Other keys replace heldKeys outright, so only one key at a time drives isKeyPressed.
        heldKeys = n2;
    }

    protected final void keyReleased(int keyCode) {
        int n2 = GameUtil.keyToMask(keyCode);
        if ((keysHeld & n2) != 0) {
            keysHeld &= ~n2;
        }
        this.removeKey(n2);
        // If the released key was driving heldKeys, gameplay falls back to the newest still-held
        // queued key: holding left, then up, and releasing up leaves left as heldKeys.
        if ((heldKeys & n2) != 0) {
            heldKeys &= ~n2;
            if (keyQueue.size() > 0 && currentState == 7) {
                heldKeys = (Integer)keyQueue.elementAt(0);
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Touch maps to a mask through GameUtil.touchToMask and then follows the key path, except that
     * an active dialog receives the raw coordinates instead.
     */
    protected final void pointerPressed(int x, int y) {
        int n3 = GameUtil.touchToMask(x, y);
        if (paused) {
            if (n3 == 32768) {
                paused = false;
                pageIndex = 0;
                if (currentState == 7) {
                    DrawUtil.clearScreen(graphics, 0);
                    GameScreen.clearMapBlocks();
                }
                this.adjustPauseTime();
                this.resetInput(0);
            }
            return;
        }
        if (inputLock > 0) {
            return;
        }
        if (this.dialog.isActive()) {
            this.dialog.handlePointer(x, y);
            return;
        }
        // Unlike keyPressed, touch leaves keysHeld and keyQueue unchanged.
        heldKeys = n3;
    }

    /**
     * If paint has already seen the touch (its bit is in heldKeysPrev) the bit clears now;
     * otherwise it is kept for one frame through releasedKeys, so a quick tap still registers as a
     * press.
     */
    protected final void pointerReleased(int x, int y) {
        if (this.dialog.isActive()) {
            return;
        }
        int n3 = GameUtil.touchToMask(x, y);
        if ((heldKeysPrev & n3) != 0) {
            heldKeys &= ~n3;
        } else {
            releasedKeys |= n3;
        }
    }

    /**
     * Clears every input mask and the queue; inputLock drops to 0, so input is accepted again.
     */
    public final void resetInput(int n) {
        inputLock = 0;
        heldKeysPrev = 0;
        pressedKeys = 0;
        heldKeys = 0;
        keysHeld = 0;
        keyQueue.removeAllElements();
    }

    /**
     * True when any bit of mask went down since the previous paint. Masks pair keys: 2304 is
     * 0x900, 1028 is 0x404, 4112 is 0x1010, 8256 is 0x2040 and 16416 is 0x4020.
     */
    private static boolean isKeyPressed(int mask) {
        if ((pressedKeys & mask) == 0) return false;
        return true;
    }

    /**
     * These read heldKeysPrev, the keys down as of the last paint, so they stay true while held.
     * Each mask covers two key bits; 0x900 is 2304, the same pair isKeyPressed(2304) tests.
     */
    static boolean isDownHeld(boolean bl) {
        if ((heldKeysPrev & 0x900) == 0) return false;
        return true;
    }

    static boolean isUpHeld(boolean bl) {
        if ((heldKeysPrev & 0x404) == 0) return false;
        return true;
    }

    static boolean isLeftHeld(boolean bl) {
        if ((heldKeysPrev & 0x1010) == 0) return false;
        return true;
    }

    static boolean isRightHeld(boolean bl) {
        if ((heldKeysPrev & 0x2040) == 0) return false;
        return true;
    }

    /**
     * The Alt variants each test one bit of the paired masks: 4 from 0x404, 0x10 from 0x1010, 0x40
     * from 0x2040 and 0x100 from 0x900.
     */
    static boolean isUpAltHeld(boolean bl) {
        if ((heldKeysPrev & 4) == 0) return false;
        return true;
    }

    static boolean isLeftAltHeld(boolean bl) {
        if ((heldKeysPrev & 0x10) == 0) return false;
        return true;
    }

    static boolean isRightAltHeld(boolean bl) {
        if ((heldKeysPrev & 0x40) == 0) return false;
        return true;
    }

    static boolean isDownAltHeld(boolean bl) {
        if ((heldKeysPrev & 0x100) == 0) return false;
        return true;
    }

    /**
     * slideLimit -1 and slideSteps 0 are the starting values of the two public slide counters.
     */
    static void resetSlide() {
        slideLimit = -1;
        slideSteps = 0;
    }

    /**
     * id is the one given to dialog.show in this class. Ids 0 to 3 act only on answer 8, and other
     * answers do nothing. Ids 5 and 6 act only on answer 4.
     */
    public final void onCommand(int id, int answer) {
        switch (id) {
            case 0: {
                if (answer != 8) {
                    if (answer != 16) return;
                    return;
                }
                // This runs loadNewGame and enters the game (state 7) with a fresh player.
                GameScreen.stateSequence = loadNewGame;
                stateRequested = true;
                GameScreen.changeState(7);
                return;
            }
            case 1: {
                if (answer != 8) {
                    if (answer != 16) return;
                    return;
                }
                // Id 1 is used by both the main and in-game menus for the sound question.
                soundOff = !soundOff;
                return;
            }
            case 2: {
                if (answer != 8) {
                    if (answer != 16) return;
                    return;
                }
                // score is reset, and loadToMenu frees the game resources and reloads the menu
                // images before the main menu.
                score = 0;
                this.startSequence(loadToMenu, 3);
                return;
            }
            case 3: {
                if (answer != 8) {
                    if (answer != 16) return;
                    return;
                }
                this.openWebsite();
                return;
            }
            // Id 5 is the upload failure and timeout dialog; answer 4 continues as a skip would,
            // to state 14 in gameMode 1 and to 13 otherwise.
            case 5: {
                if (answer != 4) return;
                if (gameMode == 1) {
                    GameScreen.changeState(14);
                    return;
                }
                GameScreen.changeState(13);
                return;
            }
            // Id 6 is the login timeout dialog; answer 4 returns to the main menu and clears
            // SplashCanvas.finished.
            case 6: {
                if (answer != 4) return;
                SplashCanvas.finished = false;
                GameScreen.changeState(3);
                return;
            }
        }
    }

    /**
     * Writes maxLevel and bestScore as two ints (8 bytes) over record 1 of the level store, the
     * layout loadProgress(2) reads back. Any exception drops the save without notice.
     */
    private void saveProgress(int n) {
        this.store = GameScreen.openStore("dataTankLevel");
        if (this.store != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            try {
                dataOutputStream.writeInt(maxLevel);
                dataOutputStream.writeInt(bestScore);
                dataOutputStream.close();
                byte[] byArray = byteArrayOutputStream.toByteArray();
                this.store.setRecord(1, byArray, 0, byArray.length);
                this.store.closeRecordStore();
                return;
            }
            catch (Exception exception) {
                return;
            }
        }
    }

    /**
     * Reads record 1 of one of two stores: case 1 fills achievements with one int per levelIds
     * entry, and case 2 reads maxLevel, then bestScore. The store is closed before parsing.
     */
    private void loadProgress(int n) {
        switch (n) {
            case 1: {
                DataInputStream dataInputStream;
                byte[] byArray;
                this.store = GameScreen.openStore("dataTankAchievement");
                if (this.store != null) {
                    try {
                        byArray = this.store.getRecord(1);
                        this.store.closeRecordStore();
                        // A new store holds the one-byte record {0} from openStore, so byte 0 is
                        // not -1 and readInt fails on the short data; the catch then keeps the
                        // current values.
                        if (byArray[0] != -1) {
                            dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                            int n2 = 0;
                            while (n2 < GameStrings.levelIds.length) {
                                this.achievements[n2] = dataInputStream.readInt();
                                ++n2;
                            }
                            dataInputStream.close();
                            return;
                        }
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                return;
            }
            case 2: {
                DataInputStream dataInputStream;
                byte[] byArray;
                this.store = GameScreen.openStore("dataTankLevel");
                if (this.store != null) {
                    try {
                        byArray = this.store.getRecord(1);
                        this.store.closeRecordStore();
                        // Same first-run case as above: the placeholder byte makes readInt throw,
                        // and maxLevel and bestScore keep their defaults.
                        if (byArray[0] != -1) {
                            dataInputStream = new DataInputStream(new ByteArrayInputStream(byArray));
                            maxLevel = dataInputStream.readInt();
                            bestScore = dataInputStream.readInt();
                            dataInputStream.close();
                            return;
                        }
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Opens or creates the named store and ensures a record 1 by adding a one-byte placeholder to
     * an empty store, so setRecord(1, ...) and getRecord(1) have a record to act on. Names over 32
     * characters, the record store name limit, and any exception give null.
     */
    private static RecordStore openStore(String string) {
        RecordStore recordStore = null;
        if (string.length() > 32) {
            return null;
        }
        try {
            recordStore = RecordStore.openRecordStore(string, true);
            if (recordStore.getNumRecords() == 0) {
                byte[] byArray = new byte[]{0};
                recordStore.addRecord(byArray, 0, byArray.length);
            }
            return recordStore;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Appends '#' to levelIds[n] only while it is shorter than 5 characters; each call adds one,
     * so repeated calls stop once the length reaches 5.
     */
    private static void appendTextMarker(int n) {
        if (GameStrings.levelIds[n].length() < 5) {
            GameStrings.levelIds[n] = new StringBuffer().append(GameStrings.levelIds[n]).append("#").toString();
        }
    }

    /**
     * Static accessors for requestStart and netResult; setNetResult returns the stored value, and
     * handleUpload treats -1 as pending and 0 as failure.
     */
    static long getRequestStart(GameScreen gameScreen) {
        return gameScreen.requestStart;
    }

    static byte setNetResult(GameScreen gameScreen, byte by) {
        gameScreen.netResult = by;
        return by;
    }

    static {
        soundOff = false;
        running = true;
        // -1 lets the first paint pass its leave check, so the constructor's startSequence can
        // take effect.
        currentState = -1;
        lastState = -1;
        fightStarted = false;
        paused = false;
        level = 0;
        // pageSize fits lines of lineHeight + 3 into 123 px: with a lineHeight of 12, (123 + 11) /
        // 15 = 8 lines per page.
        pageSize = (123 + GameConfig.lineHeight - 1) / (3 + GameConfig.lineHeight);
        autoLogin = false;
        cursor = 0;
        itemCount = 0;
        unusedFlag = 0;
        unusedValue = 0;
        savedCursors = new int[5];
        killsByType = new int[5];
        gridSnap = true;
        // menuMain starts with item 0 in slot 1, so the main menu's first selection is item 0.
        menuMain = new int[]{7, 0, 3, 5, 6};
        menuOptions = new int[]{0};
        menuInGame = new int[]{0, 1, 3, 4};
        menuStageEnd = new int[]{0, 1};
        // loadStartup logs, then loads menu images, caption images and shared UI images.
        // loadGameAssets reads the level record, drops menu images, loads game, HUD and actor
        // images, and allocates the actor pool.
        loadStartup = new int[]{0, 1, 17, 16};
        loadToMenu = new int[]{14, 1};
        // loadNewGame and loadNextStage differ only in their third step: 10 builds a fresh player
        // attributes array, while 6 keeps the existing one.
        loadNewGame = new int[]{5, 9, 10, 11, 12};
        loadNextStage = new int[]{5, 9, 6, 11, 12};
        loadGameAssets = new int[]{18, 13, 2, 15, 3, 8};
        pauseTexts = new String[]{"     \u6e38\u620f\u6682\u505c  ", "   \u6309\u5de6\u8f6f\u952e\u8fd4\u56de", " \u5982\u679c\u60a8\u5728\u6253\u7535\u8bdd ", "   \u8bf7\u6302\u65ad\u540e\u8fd4", "     \u56de\u6e38\u620f\uff01 "};
        enemiesOnField = 0;
        defeatedCount = 0;
        heldKeys = 0;
        inputLock = 0;
        heldKeysPrev = 0;
        keysHeld = 0;
        releasedKeys = 0;
        pressedKeys = 0;
        keyQueue = new Vector();
        unusedCounter = 0;
    }
}
