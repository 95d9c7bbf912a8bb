/*
 * End-to-end tests that drive the one running MIDlet from Midlet through key presses, taps and
 * frame waits, then read and set GameScreen's private state by reflection to check the outcome.
 * Every test shares the same GameScreen, so each one first returns to a known place with
 * toMainMenu or startStage rather than relying on where an earlier test left off. The states
 * waited on here are 3 for the main menu, 5 for help, 7 for play, 8 for the in-game menu, 12 for
 * the tally, 13 and 14 for the next-stage and retry screens, 15 for upload and 16 for the level
 * picker.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import main.GameMIDlet;

/** One test a job of the MIDlet, driven as a user drives it. */
public class JobsTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * The GameScreen returned by Midlet.start, shared by every test.
     */
    private static GameScreen screen;

    @BeforeClass
    public static void startMidlet() {
        screen = start();
    }

    static int[] menuOrder() {
        return (int[]) get(GameScreen.class, "menuOrder");
    }

    /**
     * The main menu rotates rather than moving a cursor: each DOWN brings the entry below into
     * slot 1, which is the slot FIRE picks (job02 checks that before[2] becomes [1]).
     */
    static void mainMenuPick(int entry) {
        while (menuOrder()[1] != entry) press(DOWN);
        press(FIRE);
    }

    /**
     * The in-game menu uses a cursor instead, so DOWN is pressed until menuOrder at the cursor
     * holds the wanted entry.
     */
    static void inGameMenuPick(int entry) {
        press(SOFT_RIGHT);
        waitForState(8);
        frames(8);
        while (menuOrder()[(Integer) get(GameScreen.class, "cursor")] != entry) press(DOWN);
        press(FIRE);
    }

    static int intOf(String name) {
        return (Integer) get(GameScreen.class, name);
    }

    static boolean dialogActive() {
        return (Boolean) get(get(screen, "dialog"), "active");
    }

    /** Shoots through the brick wall at the right of the player's start into the base. */
    static void loseStage() {
        // Mode 1 is the player state that every test waits for before steering.
        waitFor(() -> GameScreen.player.mode == 1, 5000);
        // Faces right, fires, then fires again ten frames later so the second bullet passes the
        // brick the first one broke; gameMode 1 marks the lost outcome.
        press(RIGHT);
        press(FIRE);
        frames(10);
        press(FIRE);
        waitFor(() -> GameScreen.fightStarted && GameScreen.gameMode == 1, 5000);
    }

    /** With 19 enemies counted as destroyed, the player's bullets destroy the next one. */
    static void winStage() {
        set(GameScreen.class, "defeatedCount", 19);
        waitFor(() -> GameScreen.player.mode == 1, 5000);
        // The loop fails through assertTrue after 30 seconds if the stage has not ended by then.
        long end = System.currentTimeMillis() + 30000;
        while (!GameScreen.fightStarted) {
            assertTrue(System.currentTimeMillis() < end);
            for (Tank enemy : GameScreen.enemies) {
                // A slotIndex of -1 marks an empty enemy slot. The first enemy on the field in
                // mode 1 is placed at (36, 90), in the player's column above its start at (36,
                // 108), with its previous position and bounds updated to match before FIRE is
                // pressed.
                if (enemy.slotIndex != -1 && enemy.mode == 1) {
                    set(enemy, "posX", 36);
                    set(enemy, "prevX", 36);
                    set(enemy, "posY", 90);
                    set(enemy, "prevY", 90);
                    enemy.updateBounds();
                    press(FIRE);
                    break;
                }
            }
            frames(2);
        }
        // gameMode 0 marks the won outcome.
        assertEquals(0, GameScreen.gameMode);
    }

    /** From a finished stage: the tally, skipped and confirmed, to the upload screen. */
    static void tallyToUpload() {
        waitForState(12);
        // The first left soft key skips the counting and the second confirms it; job08 sees
        // stageState 6 between the two.
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        waitForState(15);
    }

    /** The upload screen's right soft key, then an entry of the next-stage or retry screen. */
    static void skipUploadAndPick(int screenState, int entry) {
        press(SOFT_RIGHT);
        waitForState(screenState);
        while (intOf("cursor") != entry) press(DOWN);
        press(FIRE);
    }

    /**
     * Binds to port 0 so the system picks a free port; each query string is recorded and answered
     * with status and no body (length -1), and scoreUrl points the MIDlet's Score-URL at this
     * server.
     */
    static HttpServer scoreServer(int status, List<String> queries) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        scoreUrl = "http://localhost:" + server.getAddress().getPort() + "/score";
        return server;
    }

    @Test
    public void job01StartReachesMainMenuWithImages() {
        toMainMenu();
        assertEquals(3, state());
        Object[] menuImages = (Object[]) get(GameScreen.class, "menuImages");
        assertNotNull(menuImages[0]);
        assertNotNull(menuImages[3]);
        assertNotNull(GameScreen.uiImages[0]);
        assertNotNull(((Object[]) get(GameScreen.class, "textImages"))[5]);
    }

    @Test
    public void job02MainMenuRotatesAndPicks() {
        toMainMenu();
        int[] before = menuOrder().clone();
        press(DOWN);
        // One DOWN shifts the order by one slot, and UP restores the exact order.
        assertEquals(before[2], menuOrder()[1]);
        press(UP);
        assertArrayEquals(before, menuOrder());
        mainMenuPick(6);
        waitForState(4);
        press(SOFT_RIGHT);
        waitForState(3);
    }

    @Test
    public void job03HelpScrollsAndGoesBackWhereItCameFrom() {
        toMainMenu();
        mainMenuPick(5);
        waitForState(5);
        // The help text has more lines than fit on screen, so scrolling is possible; each DOWN
        // moves it one line.
        assertTrue(screen.textLines.length > TextListPainter.maxVisibleLines);
        press(DOWN);
        press(DOWN);
        assertEquals(2, GameScreen.textScroll);
        press(UP);
        assertEquals(1, GameScreen.textScroll);
        press(SOFT_RIGHT);
        waitForState(3);

        // Help opened from the in-game menu goes back to the in-game menu (state 8), not to the
        // main menu.
        startStage(0);
        inGameMenuPick(3);
        waitForState(5);
        press(SOFT_RIGHT);
        waitForState(8);
    }

    @Test
    public void job04StartGamePicksLevelAndLoadsStage() {
        toMainMenu();
        mainMenuPick(0);
        waitForState(16);
        set(GameScreen.class, "maxLevel", 2);
        set(GameScreen.class, "level", 0);
        // With maxLevel 2 the picker wraps both ways: LEFT from 0 gives 2, RIGHT from 2 gives 0,
        // and a further RIGHT gives 1.
        press(LEFT);
        assertEquals(2, intOf("level"));
        press(RIGHT);
        assertEquals(0, intOf("level"));
        press(RIGHT);
        press(SOFT_LEFT);
        waitForState(7);
        assertEquals(1, intOf("level"));
        assertEquals(5, MapData.grid[2][2] & 0xF); // grass, which only layout 1 has there
        // The player starts at (36, 108) and is always actors[0].
        assertEquals(36, get(GameScreen.player, "posX"));
        assertEquals(108, get(GameScreen.player, "posY"));
        assertSame(GameScreen.player, GameScreen.actors[0]);
    }

    @Test
    public void job05PlayerMovesIsBlockedFiresAndEnemiesComeIn() {
        startStage(0);
        waitFor(() -> GameScreen.player.mode == 1, 5000);
        hold(UP, 40);
        // Layout 0 has brick at rows 13 and 14 above the player's columns 6 and 7.
        assertEquals(90, get(GameScreen.player, "posY"));
        press(FIRE);
        // One shot clears row 14 in both columns but leaves the brick (type 2) in row 13.
        waitFor(() -> (MapData.grid[14][6] & 0xF) == 0 && (MapData.grid[14][7] & 0xF) == 0, 3000);
        assertEquals(2, MapData.grid[13][6] & 0xF);
        waitFor(() -> GameScreen.enemiesOnField > 0, 5000);
        Tank enemy = null;
        // The last occupied enemy slot is taken, and its starting position is kept so the wait can
        // detect when it moves.
        for (Tank each : GameScreen.enemies) if (each.slotIndex != -1) enemy = each;
        int x = (Integer) get(enemy, "posX"), y = (Integer) get(enemy, "posY");
        Tank moving = enemy;
        waitFor(() -> (Integer) get(moving, "posX") != x || (Integer) get(moving, "posY") != y, 8000);
    }

    @Test
    public void job06StageEndsWonOrLost() {
        startStage(0);
        winStage();
        waitForState(12);

        startStage(0);
        loseStage();
        assertEquals(7, state());
        waitForState(12);
        assertEquals(1, GameScreen.gameMode);
    }

    @Test
    public void job07InGameMenuContinuesRestartsAndLeaves() {
        startStage(0);
        // Entry 0 returns to play; entries 1 and 4 open a dialog, and the left soft key confirms
        // it, restarting the stage or returning to the main menu with actors and grid cleared.
        inGameMenuPick(0);
        waitForState(7);
        inGameMenuPick(1);
        assertTrue(dialogActive());
        press(SOFT_LEFT);
        waitForState(7);
        inGameMenuPick(4);
        assertTrue(dialogActive());
        press(SOFT_LEFT);
        waitForState(3);
        assertNull(GameScreen.actors);
        assertNull(MapData.grid);
    }

    @Test
    public void job08TallyCountsAndSaves() throws Exception {
        startStage(0);
        winStage();
        waitForState(12);
        int total = 0, counted = 0;
        int[] killsByType = (int[]) get(GameScreen.class, "killsByType");
        // The expected total is 100 points for each unit in the first enemyIndex entries of
        // enemyKills, and the four per-type counts must add up to enemyIndex.
        for (int i = 0; i < GameScreen.enemyIndex; i++) total += GameScreen.enemyKills[i] * 100;
        for (int i = 0; i < 4; i++) counted += killsByType[i];
        assertEquals(total, intOf("totalScore"));
        assertEquals(GameScreen.enemyIndex, counted);
        press(SOFT_LEFT);
        assertEquals(6, get(screen, "stageState"));
        press(SOFT_LEFT);
        waitForState(15);
        assertEquals(1, intOf("level"));
        // Record 1 of dataTankLevel holds maxLevel followed by bestScore, as two ints.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("dataTankLevel", false).getRecord(1)));
        assertEquals(intOf("maxLevel"), in.readInt());
        assertEquals(intOf("bestScore"), in.readInt());
        assertTrue(intOf("maxLevel") >= 1);
    }

    @Test
    public void job09ScoreUploadSubmitsOrSkips() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        HttpServer server = scoreServer(200, queries);
        try {
            startStage(0);
            winStage();
            tallyToUpload();
            press(SOFT_LEFT);
            // A 200 answer from the server makes the task report netResult 1.
            waitFor(() -> (Byte) get(screen, "netResult") == 1, 10000);
            assertTrue(queries.get(0).startsWith("score=" + intOf("score") + "&ids="));
            press(SOFT_RIGHT);
            waitForState(13);

            startStage(0);
            loseStage();
            tallyToUpload();
            // The right soft key on the upload screen skips sending, so the server still has only
            // the one query from the won stage.
            press(SOFT_RIGHT);
            waitForState(14);
            assertEquals(1, queries.size());
        } finally {
            server.stop(0);
            // Cleared so later tests again see no Score-URL.
            scoreUrl = null;
        }
    }

    @Test
    public void job10NextStageKeepsScoreRetryResetsIt() {
        startStage(0);
        winStage();
        tallyToUpload();
        int score = intOf("score");
        assertTrue(score > 0);
        // Next stage moves to level 1 and keeps the score; retry below sets the score back to 0
        // and keeps the level.
        skipUploadAndPick(13, 0);
        waitForState(16);
        waitForState(7);
        assertEquals(1, intOf("level"));
        assertEquals(score, intOf("score"));

        loseStage();
        tallyToUpload();
        skipUploadAndPick(14, 0);
        waitForState(16);
        waitForState(7);
        assertEquals(0, intOf("score"));
        assertEquals(1, intOf("level"));

        loseStage();
        tallyToUpload();
        // Entry 1 of the retry screen asks for confirmation before returning to the main menu.
        skipUploadAndPick(14, 1);
        assertTrue(dialogActive());
        press(SOFT_LEFT);
        waitForState(3);
    }

    @Test
    public void job11ExitConfirmsThenOffersThePortal() {
        toMainMenu();
        mainMenuPick(7);
        waitForState(10);
        // The right soft key on the exit confirmation returns to the menu; the left soft key leads
        // to state 11.
        press(SOFT_RIGHT);
        waitForState(3);
        mainMenuPick(7);
        waitForState(10);
        press(SOFT_LEFT);
        waitForState(11);
        hostCalls.clear();
        // On state 11, the left soft key opens the portal and then asks to be destroyed, while the
        // right soft key only asks to be destroyed; revive undoes each of these.
        press(SOFT_LEFT);
        assertEquals(List.of("platformRequest http://games.portal.example/gamecms/go/jpgd", "notifyDestroyed"), hostCalls);
        revive();
        hostCalls.clear();
        press(SOFT_RIGHT);
        assertEquals(List.of("notifyDestroyed"), hostCalls);
        revive();
    }

    @Test
    public void job12MoreGamesAsksThenOpensThePortal() {
        toMainMenu();
        hostCalls.clear();
        mainMenuPick(3);
        assertTrue(dialogActive());
        // The dialog comes first, so no host call is made until it is confirmed.
        assertTrue(hostCalls.isEmpty());
        press(SOFT_LEFT);
        revive();
        assertFalse(dialogActive());
        assertEquals(List.of("platformRequest http://games.portal.example/gamecms/go/jpgd", "notifyDestroyed"), hostCalls);
    }

    @Test
    public void job13PauseStopsTheGameUntilLeftSoft() throws Exception {
        startStage(0);
        waitFor(() -> GameScreen.player.mode == 1, 5000);
        // Pauses the MIDlet through the host's access path. While paused, frameCount stays the
        // same and UP does not move the player; the left soft key resumes play.
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
        assertTrue(GameScreen.paused);
        int frame = GameScreen.frameCount;
        hold(UP, 10);
        assertEquals(frame, GameScreen.frameCount);
        assertEquals(108, get(GameScreen.player, "posY"));
        press(SOFT_LEFT);
        assertFalse(GameScreen.paused);
        assertTrue(GameScreen.frameCount > frame);
        hold(UP, 10);
        assertTrue((Integer) get(GameScreen.player, "posY") < 108);
    }

    @Test
    public void job14ProgressAndAchievementsSurviveARestart() throws Exception {
        toMainMenu();
        set(GameScreen.class, "maxLevel", 5);
        set(GameScreen.class, "bestScore", 4321);
        call(screen, "saveProgress", 2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes one int per level id, with 1 only at index 2; once the new GameScreen is built,
        // levelIds[2] ends with '#' and [1] does not.
        for (int i = 0; i < GameStrings.levelIds.length; i++) out.writeInt(i == 2 ? 1 : 0);
        RecordStore achievements = RecordStore.openRecordStore("dataTankAchievement", true);
        achievements.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        set(GameScreen.class, "maxLevel", 0);
        set(GameScreen.class, "bestScore", 0);

        GameScreen restarted = new GameScreen();
        assertTrue(GameStrings.levelIds[2].endsWith("#"));
        assertFalse(GameStrings.levelIds[1].endsWith("#"));
        call(restarted, "loadProgress", 2);
        assertEquals(5, intOf("maxLevel"));
        assertEquals(4321, intOf("bestScore"));
        waitForState(3);
    }

    @Test
    public void job15TouchActsAsSoftKeysAndAnswersDialogs() {
        toMainMenu();
        mainMenuPick(5);
        waitForState(5);
        // Taps near the bottom corners act as soft keys: (100, 150) as the right one and (20, 150)
        // as the left.
        tap(100, 150);
        waitForState(3);
        mainMenuPick(0);
        waitForState(16);
        tap(20, 150);
        waitForState(7);
        inGameMenuPick(1);
        assertTrue(dialogActive());
        frames(2);
        // Bounds are read as x1, y1, x2, y2, so the tap lands at the center of the button.
        int[] no = (int[]) get(get(screen, "dialog"), "cancelBounds");
        tap((no[0] + no[2]) / 2, (no[1] + no[3]) / 2);
        assertFalse(dialogActive());
        assertEquals(8, state());
        inGameMenuPick(1);
        frames(2);
        int[] yes = (int[]) get(get(screen, "dialog"), "okBounds");
        tap((yes[0] + yes[2]) / 2, (yes[1] + yes[3]) / 2);
        waitForState(7);
    }
}
