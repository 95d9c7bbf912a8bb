/*
 * Drives one running MIDlet through its game rules and checks the results. The reflective set, get
 * and call helpers reach private members directly. pausedStage, place, enemy, tick and fire build
 * a frozen stage on an empty 20 by 20 grid and move it one frame at a time. Every test shares the
 * static screen, the GameScreen statics, MapData.grid and scoreUrl, so each test sets up the state
 * it needs and puts back what it changes. The last tests aim score submission at a local
 * HttpServer and control when it answers.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

import main.GameMIDlet;

/** The rules the jobs rest on: keys, MessageBox, Tank, MapData, wrapText, the tally, upload. */
public class RulesTest {

    /**
     * Set once in startMidlet and read by the MessageBox, submit and upload tests.
     */
    private static GameScreen screen;

    /**
     * Runs once for the whole class, so all tests share one MIDlet instance.
     */
    @BeforeClass
    public static void startMidlet() {
        screen = start();
    }

    /** A fresh stage, paused by the host so that only the test moves it, on an empty field. */
    static Tank pausedStage() {
        startStage(0);
        // Waits for the player to reach mode 1, so the pause lands on a live stage rather than on
        // its start-up.
        waitFor(() -> GameScreen.player.mode == 1, 5000);
        MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
        frames(2);
        // Sets all 400 cells to type 0 so no wall from the loaded layout affects movement or
        // bullets.
        for (int row = 0; row < 20; row++) for (int col = 0; col < 20; col++) MapData.grid[row][col] = 0;
        for (int i = 1; i < GameScreen.actors.length; i++) {
            // Empties every slot except 0, the player, and 6, which the stage-end test reads as
            // the base; kind and slotIndex both become -1.
            if (i != 6) GameScreen.actors[i].kind = GameScreen.actors[i].slotIndex = -1;
        }
        GameScreen.spawnTimer = 200;
        return GameScreen.player;
    }

    /**
     * Writes the previous coordinates as well as the current ones so the two agree, then
     * recomputes the bounds from them.
     */
    static void place(Tank tank, int x, int y, int direction) {
        set(tank, "posX", x);
        set(tank, "prevX", x);
        set(tank, "posY", y);
        set(tank, "prevY", y);
        tank.direction = direction;
        tank.updateBounds();
    }

    static Tank enemy(int x, int y, int direction) {
        // Always reuses enemies[0], so each call reinitialises the same tank; attributes gets a
        // fresh three-element array before spawn.
        Tank enemy = GameScreen.enemies[0];
        enemy.attributes = new int[3];
        enemy.spawn(x, y, 1, 1);
        enemy.setMode(1);
        place(enemy, x, y, direction);
        return enemy;
    }

    /** One frame of the stage: the actors' update, then the timers their drawing advances. */
    static void tick(int count) {
        for (int n = 0; n < count; n++) {
            call(GameScreen.class, "updateActors");
            // Drawing is paused, so the test advances the timers itself; empty slots (slotIndex
            // -1) are skipped.
            for (Tank tank : GameScreen.actors) if (tank.slotIndex != -1) tank.timer++;
        }
    }

    static void fire(Tank player) {
        // 0x20 is the mask keyToMask gives for '5'. It is held for exactly one handle call and
        // then cleared, so later frames do not fire again.
        GameScreen.keysHeld = 0x20;
        player.handle(1, 0);
        GameScreen.keysHeld = 0;
    }

    static int y(Tank tank) {
        return (Integer) get(tank, "posY");
    }

    @Test
    public void keyCodesAndTouchZonesGiveTheirMasks() {
        // Each pair is a key code and its expected mask; 'a' maps to no key and gives 0.
        int[][] keys = {{-1, 1028}, {-2, 2304}, {-3, 4112}, {-4, 8256}, {-5, 16416}, {-6, 0x8000}, {-7, 0x10000},
            {'0', 1}, {'5', 32}, {'9', 512}, {'#', 0x80000}, {'*', 0x40000}, {'a', 0}};
        for (int[] key : keys) assertEquals(key[1], GameUtil.keyToMask(key[0]));
        // The point (20, 150) gives the same mask as key -6, and (100, 150) the same as key -7.
        assertEquals(0x8000, GameUtil.touchToMask(20, 150));
        assertEquals(0x10000, GameUtil.touchToMask(100, 150));
        // Points on and between the two zones give 0. So x 0 and 40 and y 135 and 160 fall outside
        // the left zone, and x 88 and 128 outside the right one.
        int[][] outside = {{0, 150}, {40, 150}, {20, 135}, {20, 160}, {88, 150}, {128, 150}, {64, 150}};
        for (int[] point : outside) assertEquals(0, GameUtil.touchToMask(point[0], point[1]));
    }

    @Test
    public void eachArrowAndItsDigitMovesThePlayerItsOwnWay() {
        Tank player = pausedStage();
        // Each row holds an arrow code, its digit key, and the expected x and y step. Both keys
        // must move the player one pixel the same way from (60, 60).
        int[][] keys = {{-1, '2', 0, -1}, {-2, '8', 0, 1}, {-3, '4', -1, 0}, {-4, '6', 1, 0}};
        for (int[] key : keys) {
            for (int k = 0; k < 2; k++) {
                place(player, 60, 60, 0);
                set(GameScreen.class, "heldKeysPrev", GameUtil.keyToMask(key[k]));
                player.handle(1, 0);
                assertEquals(60 + key[2], get(player, "posX"));
                assertEquals(60 + key[3], y(player));
            }
        }
        set(GameScreen.class, "heldKeysPrev", 0);
    }

    @Test
    public void wallsStopTanksAsTankReadsThem() {
        pausedStage();
        // Index is the cell type. The test expects types 1, 2 and 3 to block and types 0, 4 and 5
        // to let the tank through.
        boolean[] blocks = {false, true, true, true, false, false};
        for (int type = 0; type < 6; type++) {
            // These are the two cells the tank at (36, 90) reaches when it moves up.
            MapData.grid[14][6] = MapData.grid[14][7] = type;
            Tank enemy = enemy(36, 90, 0);
            set(enemy, "speed", 1);
            enemy.move();
            // With speed 1 one move is one pixel: 90 goes to 89 if the tank passes and stays 90 if
            // it is blocked.
            assertEquals("type " + type, blocks[type] ? 90 : 89, y(enemy));
        }
    }

    @Test
    public void iceSlidesThePlayerOnAfterTheKeyIsReleased() {
        Tank player = pausedStage();
        for (int type : new int[] {0, 4}) {
            for (int row = 12; row < 18; row++) MapData.grid[row][6] = MapData.grid[row][7] = type;
            // Clears any slide left over from the previous cell type.
            GameScreen.resetSlide();
            place(player, 36, 90, 0);
            set(GameScreen.class, "heldKeysPrev", 1028);
            player.handle(1, 0);
            set(GameScreen.class, "heldKeysPrev", 0);
            // With type 0 the player stays at 89 after the key is released. With type 4 the player
            // keeps moving at least four more pixels.
            for (int n = 0; n < 6; n++) player.handle(1, 0);
            if (type == 0) assertEquals(89, y(player));
            else assertTrue(y(player) <= 85);
        }
    }

    @Test
    public void bulletsBreakBrickButSteelOnlyAtLevelThree() {
        Tank player = pausedStage();
        // Each case is the cell type, attributes[0], and the type expected afterwards. Type 2 at
        // level 0 is cleared, type 1 at level 0 stays, and type 1 at level 3 is cleared.
        int[][] cases = {{2, 0, 0}, {1, 0, 1}, {1, 3, 0}};
        for (int[] c : cases) {
            MapData.grid[15][6] = MapData.grid[15][7] = c[0];
            player.attributes[0] = c[1];
            place(player, 36, 108, 0);
            fire(player);
            tick(16);
            // Only the low four bits hold the cell type; the high bits carry the drawn flag that
            // the drawing test checks.
            assertEquals(c[2], MapData.grid[15][6] & 0xF);
            assertEquals(c[2], MapData.grid[15][7] & 0xF);
            assertEquals(0, player.attributes[2]);
        }
    }

    @Test
    public void bulletsOfOppositeSidesCancel() {
        Tank player = pausedStage();
        place(player, 36, 108, 0);
        Tank enemy = enemy(36, 24, 2);
        fire(player);
        call(enemy, "fireBullet", false, 4);
        tick(12);
        // After the two shots meet, slots 7 to 13 are all empty. Neither tank is hit, and the
        // enemy has extra flag 1.
        for (int i = 7; i < 14; i++) assertEquals(-1, GameScreen.actors[i].kind);
        assertEquals(1, enemy.mode);
        assertEquals(1, player.mode);
        assertTrue((Boolean) call(enemy, "hasExtraFlag", 1));

        // Once flag 16 is cleared, the next hit costs the player a life.
        call(player, "removeFlag", 16);
        int lives = player.attributes[3];
        call(enemy, "fireBullet", false, 4);
        fire(player);
        // Slot 7 is set facing down at (41, 104) and slot 8 facing up at (41, 106). After one
        // frame the player has lost one life and slot 7 is empty.
        place(GameScreen.actors[7], 41, 104, 2);
        place(GameScreen.actors[8], 41, 106, 0);
        tick(1);
        assertEquals(lives - 1, player.attributes[3]);
        assertEquals(-1, GameScreen.actors[7].kind);
    }

    @Test
    public void itemsTakeEffectWhenThePlayerTouchesThem() {
        Tank player = pausedStage();
        place(player, 36, 108, 0);
        int lives = player.attributes[3], combo = GameScreen.comboCount;
        // Slot 14 serves as the item. Kinds 6 and 2 are spawned in turn on the player's own
        // position, so each is touched on its first handle call.
        Tank item = GameScreen.actors[14];
        for (int kind : new int[] {6, 2}) {
            item.attributes = new int[] {kind};
            item.spawn(36, 108, 7, 29);
            item.handle(1, 0);
        }
        // Together the two kinds give one extra life, two more combo points, an effect timer of
        // 300 and a type-1 cell at row 17, column 8.
        assertEquals(lives + 1, player.attributes[3]);
        assertEquals(combo + 2, GameScreen.comboCount);
        assertEquals(300, GameScreen.effectTimer);
        assertEquals(1, MapData.grid[17][8]);
    }

    @Test
    public void lastLifeOrTheBaseLostEndsTheStage() {
        Tank player = pausedStage();
        place(player, 36, 108, 0);
        player.attributes[3] = 0;
        call(player, "removeFlag", 16);
        call(enemy(36, 60, 2), "fireBullet", false, 4);
        tick(15);
        assertTrue(GameScreen.fightStarted);
        assertEquals(1, GameScreen.gameMode);
        // With no lives left the hit drives attributes[3] to -1, starts the fight flag and sets
        // gameMode 1.
        assertEquals(-1, player.attributes[3]);

        player = pausedStage();
        place(player, 36, 108, 0);
        // At level 3 the same hit only drops attributes[0] to 0. Lives stay at 0 and the stage
        // does not end.
        player.attributes[0] = 3;
        player.attributes[3] = 0;
        call(player, "removeFlag", 16);
        call(enemy(36, 60, 2), "fireBullet", false, 4);
        tick(10);
        assertFalse(GameScreen.fightStarted);
        assertEquals(0, player.attributes[0]);
        assertEquals(0, player.attributes[3]);

        player = pausedStage();
        GameScreen.gameMode = 0;
        // The player is moved to x 0, out of the shot's path, so the bullet from (54, 60) must
        // reach the actor kept in slot 6.
        place(player, 0, 108, 0);
        Tank base = GameScreen.actors[6];
        call(enemy(54, 60, 2), "fireBullet", false, 4);
        tick(15);
        assertTrue(GameScreen.fightStarted);
        assertEquals(1, GameScreen.gameMode);
        assertEquals(99, base.mode);
    }

    @Test
    public void messageBoxWrapsAtTheWidthAndAtDollar() {
        MessageBox box = new MessageBox();
        // Thirty characters with no '$'. The test expects them to need at least two lines after
        // "ab".
        String text = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341".repeat(3);
        box.show(1, "ab$" + text, 24, screen, 110, 90);
        String[] lines = (String[]) get(box, "lines");
        assertEquals("ab", lines[0]);
        assertTrue(lines.length > 2);
        assertEquals("ab" + text, String.join("", lines));
        // With a box width of 110, every line must fit within 94 pixels, leaving 16.
        for (String line : lines) assertTrue(GameConfig.font.stringWidth(line) <= 94);
        String nine = text.substring(0, 9);
        // The width is 16 plus the width of the first eight characters, so exactly eight fit. The
        // ninth must wrap onto its own line and must not be dropped.
        box.show(1, nine, 24, screen, 16 + GameConfig.font.stringWidth(nine.substring(0, 8)), 90);
        assertEquals(nine, String.join("", (String[]) get(box, "lines")));
    }

    @Test
    public void messageBoxButtonsSendTheirCommands() {
        startStage(0);
        MessageBox box = new MessageBox();
        boolean sound = GameScreen.soundOff;
        box.show(1, "x", 24, screen, 110, 90);
        // With buttons value 24, key 0x8000 is consumed, closes the box and flips soundOff.
        assertTrue(box.handleKey(0x8000));
        assertFalse(box.isActive());
        assertEquals(!sound, GameScreen.soundOff);
        // Values 16 and 2 close on 0x10000 without touching soundOff, so it stays flipped once.
        for (int button : new int[] {16, 2}) {
            box.show(1, "x", button, screen, 110, 90);
            box.handleKey(0x10000);
            assertFalse(box.isActive());
        }
        assertEquals(!sound, GameScreen.soundOff);
        // Type 5 with value 4 stays open on 0x8000 and closes on 0x10000, requesting state 13 or
        // 14.
        box.show(5, "x", 4, screen, 110, 90);
        assertTrue(box.handleKey(0x8000));
        assertTrue(box.isActive());
        box.handleKey(0x10000);
        assertFalse(box.isActive());
        assertTrue((Boolean) get(GameScreen.class, "stateChangePending"));
        int next = (Integer) get(GameScreen.class, "nextState");
        assertTrue(next == 13 || next == 14);
        waitForState(next);
        toMainMenu();
    }

    static List<String> shippedLayouts() throws Exception {
        try (InputStream in = RulesTest.class.getResourceAsStream("/map/levels.txt")) {
            // Keeps only the digits 0 to 5, one per cell, and cuts them into 400-digit layouts for
            // the 20 by 20 grid.
            String digits = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("[^0-5]", "");
            List<String> layouts = new ArrayList<>();
            for (int i = 0; i < digits.length(); i += 400) layouts.add(digits.substring(i, i + 400));
            return layouts;
        }
    }

    static String grid() {
        StringBuilder cells = new StringBuilder();
        // Takes the low four bits of each cell, row by row, so the string compares directly with a
        // shipped layout.
        for (int[] row : MapData.grid) for (int cell : row) cells.append(cell & 0xF);
        return cells.toString();
    }

    @Test
    public void mapLayoutsLoadAsShippedAndWrapPastTheLast() throws Exception {
        toMainMenu();
        List<String> layouts = shippedLayouts();
        assertTrue(layouts.size() >= 3);
        MapData.loadMap(1);
        assertEquals(layouts.get(1), grid());
        // Map numbers wrap around. loadMap(size) gives layout 0, and with three layouts, 98 would
        // give layout 98 % 3 = 2.
        MapData.loadMap(layouts.size());
        assertEquals(layouts.get(0), grid());
        MapData.loadMap(98);
        assertEquals(layouts.get(98 % layouts.size()), grid());
        MapData.unloadMap();
    }

    @Test
    public void drawingSetsTheDrawnFlagAndClearMapBlocksClearsIt() {
        toMainMenu();
        MapData.loadMap(1);
        Image image = Image.createImage(120, 120);
        Graphics g = image.getGraphics();
        MapData.drawMapLayer(g, 4);
        // drawMapLayer marks every cell with 0x10 in the high bits.
        for (int[] row : MapData.grid) for (int cell : row) assertEquals(0x10, cell & 0xF0);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 2 * 6 + 1, 2 * 6 + 1, 1, 1); // a grass cell of layout 1
        assertEquals(0, pixel[0] & 0xFFFFFF);
        // The overlay paints that grass cell, so the pixel is no longer black.
        MapData.drawMapOverlay(g, 5, 5);
        image.getRGB(pixel, 0, 1, 2 * 6 + 1, 2 * 6 + 1, 1, 1);
        assertNotEquals(0, pixel[0] & 0xFFFFFF);
        // clearMapBlocks clears the high bits of every cell and leaves the type.
        call(GameScreen.class, "clearMapBlocks");
        for (int[] row : MapData.grid) for (int cell : row) assertEquals(0, cell & 0xF0);
        MapData.unloadMap();
    }

    @Test
    public void wrapTextBreaksAtTheSeparatorAndTheWidth() {
        // The trailing separator adds no empty line.
        assertArrayEquals(new String[] {"ab", "cd"}, DrawUtil.wrapText("ab#cd#", GameConfig.textFont, '#', 98));
        String text = "\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d\u5341".repeat(3);
        String[] lines = DrawUtil.wrapText(text, GameConfig.textFont, '#', 98);
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(GameConfig.textFont.stringWidth(lines[i]) <= 98);
            // Lines are filled greedily: each fits 98 pixels, and adding the next line's first
            // character would go past it.
            if (i < lines.length - 1) assertTrue(GameConfig.textFont.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 98);
        }
    }

    @Test
    public void tallyCountsKillsPerTypeAndTheItemBonus() {
        startStage(0);
        set(GameScreen.class, "score", 0);
        GameScreen.enemyKills = new int[] {1, 1, 3, 4};
        // enemyIndex 4 limits the tally to the four entries in enemyKills. They count as two of
        // type 1 and one each of types 3 and 4, giving {2, 0, 1, 1, 0}.
        GameScreen.enemyIndex = 4;
        GameScreen.comboCount = 2;
        GameScreen.changeState(12);
        waitForState(12);
        assertArrayEquals(new int[] {2, 0, 1, 1, 0}, (int[]) get(GameScreen.class, "killsByType"));
        assertEquals(900, get(GameScreen.class, "totalScore"));
        // The first press adds 1000 to score, the bonus for comboCount 2. The second adds the 900
        // kill total, making 1900, and moves on to state 15.
        press(-6);
        assertEquals(1000, get(GameScreen.class, "score"));
        press(-6);
        waitForState(15);
        assertEquals(1900, get(GameScreen.class, "score"));
    }

    static HttpServer server(int status, List<String> queries, CountDownLatch release) throws Exception {
        // Port 0 lets the system choose a free port, which scoreUrl then names.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            try {
                // Each handler records the query, then waits for the latch before answering. A
                // latch of 1 holds the request open until the test releases it.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        scoreUrl = "http://localhost:" + server.getAddress().getPort() + "/score";
        return server;
    }

    static byte submit(int score) {
        set(screen, "netResult", (byte) -1);
        new ScoreSubmitTask(screen, score).run();
        return (Byte) get(screen, "netResult");
    }

    @Test
    public void scoreSubmissionSucceedsOnlyOnA200() throws Exception {
        String[] ids = GameStrings.levelIds.clone();
        List<String> queries = new CopyOnWriteArrayList<>();
        // A count of 0 lets the handler answer at once.
        CountDownLatch now = new CountDownLatch(0);
        try {
            // Only ids 0 and 3 are marked with '#', and only those two appear in the query.
            for (int i = 0; i < ids.length; i++) GameStrings.levelIds[i] = ids[i].replace("#", "") + (i == 0 || i == 3 ? "#" : "");
            HttpServer ok = server(200, queries, now);
            assertEquals(1, submit(1234));
            assertEquals("score=1234&ids=1540,1543", queries.get(0));
            ok.stop(0);
            // With the server stopped, and later with a 500 or no URL at all, the result is 0.
            assertEquals(0, submit(1234));
            HttpServer refusing = server(500, queries, now);
            assertEquals(0, submit(1234));
            refusing.stop(0);
            scoreUrl = null;
            assertEquals(0, submit(1234));
        } finally {
            // levelIds is shared static state, so the original ids are copied back even when an
            // assertion fails.
            System.arraycopy(ids, 0, GameStrings.levelIds, 0, ids.length);
            scoreUrl = null;
        }
    }

    @Test
    public void uploadWithoutAnswerGivesUpAfterThirtyVisibleSeconds() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer silent = server(500, new CopyOnWriteArrayList<>(), release);
        try {
            startStage(0);
            GameScreen.changeState(12);
            waitForState(12);
            press(-6);
            press(-6);
            waitForState(15);
            // The third press starts the upload against the server that never answers.
            press(-6);
            assertTrue((Boolean) get(screen, "requesting"));
            set(screen, "requestStart", System.currentTimeMillis() - 28000L);
            MIDletBridge.getMIDletAccess(GameMIDlet.instance).pauseApp();
            // Three seconds pass while the app is paused. Right after the resume the dialog is
            // still closed, so paused time does not count. It must open within 5 s after that.
            Thread.sleep(3000);
            press(-6);
            assertFalse(GameScreen.paused);
            Object dialog = get(screen, "dialog");
            assertFalse((Boolean) get(dialog, "active"));
            waitFor(() -> (Boolean) get(dialog, "active"), 5000);
            press(-7);
            waitFor(() -> state() == 13 || state() == 14, 5000);
        } finally {
            // Releases the held handler and waits briefly before stopping the server, then clears
            // scoreUrl for later tests.
            release.countDown();
            Thread.sleep(500);
            silent.stop(0);
            scoreUrl = null;
        }
    }
}
