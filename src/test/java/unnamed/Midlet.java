/*
 * Holds one started MIDlet and its GameScreen in static fields for every test, plus timing and
 * reflection helpers. frames sleeps 55 ms per frame, waitFor polls a condition once per frame
 * until a deadline, and get, set and call reach private members by name. Tests call start first,
 * drive the screen with press, hold and tap, and read results back with get.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import main.GameMIDlet;

/**
 * Test harness: starts the real MIDlet once per test JVM inside MicroEmulator's Headless host
 * and drives it through its own key, pointer and repaint paths. The host is wrapped so that
 * getAppProperty("Score-URL") answers scoreUrl, and platformRequest and notifyDestroyed are
 * recorded in hostCalls instead of ending the MIDlet (its context is not destroyed).
 */
final class Midlet {

    /**
     * Volatile so a value set by a test is seen on whatever thread the MIDlet asks for the
     * property.
     */
    static volatile String scoreUrl;
    /**
     * A copy-on-write list, because the MIDlet's threads may add entries while tests read and
     * clear it.
     */
    static final List<String> hostCalls = new CopyOnWriteArrayList<>();
    private static GameScreen screen;
    private static MIDletContext context;

    static synchronized GameScreen start() {
        // Later calls return the same screen, so the emulator starts only once per JVM.
        if (screen != null) return screen;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "main.GameMIDlet"});
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Midlet.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getAppProperty":
                            // Any other property, and any method not listed here, goes to the real
                            // host.
                            if ("Score-URL".equals(args[0])) return scoreUrl;
                            break;
                        case "platformRequest":
                            hostCalls.add("platformRequest " + args[0]);
                            // Returning false tells the MIDlet that it need not exit for the
                            // request to be served.
                            return false;
                        case "notifyDestroyed":
                            hostCalls.add("notifyDestroyed");
                            return null;
                        // Ignored so the context stays registered and revive can reuse it.
                        case "destroyMIDletContext":
                            return null;
                        default:
                            break;
                    }
                    return method.invoke(host, args);
                }));
        // Gives the MIDlet up to 30 seconds to reach the main menu before the screen is fetched.
        waitFor(() -> state() == 3, 30000);
        context = MIDletBridge.getMIDletContext(GameMIDlet.instance);
        screen = (GameScreen) get(GameMIDlet.class, "gameScreen");
        return screen;
    }

    /** After the MIDlet asked to be destroyed: registers it with the host again, to go on testing. */
    static void revive() {
        // Registers the saved context again and clears the MIDlet's destroyed flag.
        MIDletBridge.registerMIDletContext(context);
        set(GameMIDlet.instance, "destroyed", false);
    }

    static int state() {
        return (Integer) get(GameScreen.class, "currentState");
    }

    /** Presses and releases a key (an emulator key code), holding it over a few frames. */
    static void press(int keyCode) {
        hold(keyCode, 3);
    }

    static void hold(int keyCode, int frameCount) {
        screen.keyPressed(keyCode);
        frames(frameCount);
        screen.keyReleased(keyCode);
        // Two more frames after the release, so the screen sees the release before the next step.
        frames(2);
    }

    static void tap(int x, int y) {
        screen.pointerPressed(x, y);
        frames(3);
        screen.pointerReleased(x, y);
        frames(2);
    }

    static void frames(int count) {
        try {
            Thread.sleep(55L * count);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // An AssertionError, so JUnit reports a timeout as a test failure.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            frames(1);
        }
    }

    static void waitForState(int state) {
        // The state must match and no state change may be pending, so the transition has finished;
        // two frames follow it.
        waitFor(() -> state() == state && !(Boolean) get(GameScreen.class, "stateChangePending"), 15000);
        frames(2);
    }

    /** Back to the main menu the way the in-game menu's confirm dialog goes (loadToMenu). */
    static void toMainMenu() {
        set(screen.getClass(), "paused", false);
        set(get(screen, "dialog"), "active", false);
        call(screen, "startSequence", get(GameScreen.class, "loadToMenu"), 3);
        waitForState(3);
    }

    /** Main menu entry 0 and the level picker's left soft key: a fresh stage at the given level. */
    static void startStage(int level) {
        toMainMenu();
        while (((int[]) get(GameScreen.class, "menuOrder"))[1] != 0) press(-2);
        press(-5);
        waitForState(16);
        set(GameScreen.class, "level", level);
        press(-6);
        waitForState(7);
    }

    static Object get(Object owner, String name) {
        try {
            // A Class owner means a static field, which reflection reads with a null receiver.
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object call(Object owner, String name, Object... args) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        // Takes the first declared method with a matching name and argument count, searching only
        // the owner's own class.
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(owner instanceof Class ? null : owner, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Fields are looked up through superclasses too, so inherited private fields can also be
        // found.
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }
}
