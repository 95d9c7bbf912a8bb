/*
 * MIDlet entry point that wires the splash and the game together. The constructor builds the
 * single GameScreen, runs Activation.init, creates the SplashCanvas (which makes itself current
 * and starts its own thread) and caches the Display. startApp shows the splash while
 * GameScreen.paused is false, and otherwise resumes the game. The splash thread later calls
 * showGameScreen to hand control over.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Activation;
import unnamed.GameConfig;
import unnamed.GameScreen;
import unnamed.GameStrings;
import unnamed.Listener;
import unnamed.SplashCanvas;

public class GameMIDlet extends MIDlet
    implements GameStrings, GameConfig, Listener
{
    private static Display display;
    private static GameScreen gameScreen;
    private SplashCanvas splashCanvas;
    public static GameMIDlet instance;
    public GameMIDlet()
    {
        String retail = "YOUR_CONTENT_ID";
        String game = "坦克风暴";
        int sc = 10280;
        String deviceID = "4QQeUskDqXopQ5ajd33DT+Snwl4=";
        instance = this;
        gameScreen = new GameScreen();
        Activation.init(retail);
        splashCanvas = new SplashCanvas(this, gameScreen);
        display = Display.getDisplay(this);
    }

    public final void showGameScreen() {
        display.setCurrent(gameScreen);
        if(display != null)
        {
            display = Display.getDisplay(this);
            gameScreen.startThread();
        }
    }

    protected void destroyApp(boolean flag)
    {
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        // Pause and resume are passed on to the game screen only when it, not the splash, is the
        // current displayable.
        if(!(display.getCurrent() instanceof SplashCanvas))
            gameScreen.hideNotify();
    }

    protected void startApp()
    {
        if(!GameScreen.paused)
        {
            display.setCurrent(splashCanvas);
            return;
        }
        if(!(display.getCurrent() instanceof SplashCanvas))
            gameScreen.showNotify();
    }
}
