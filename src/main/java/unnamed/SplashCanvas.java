/*
 * Full-screen splash shown before the game. The constructor loads the logo and three frames, makes
 * itself current and starts its thread. run shows the logo, then the three frames for about a
 * second each. Its finally block, reached even after an exception, passes settings to the game
 * screen, shows that screen through the MIDlet and drops the images. Input is ignored.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public final class SplashCanvas extends FullCanvas
    implements Runnable, Listener, ResourcePaths
{

    public SplashCanvas(GameMIDlet midlet, GameScreen gameScreen)
    {
        running = true;
        super.setFullScreenMode(true);
        settings = new EmptyScreen();
        this.midlet = midlet;
        this.gameScreen = gameScreen;
        screenWidth = 128;
        screenHeight = 160;
        loadFrames();
 
        Display.getDisplay(this.midlet).setCurrent(this);
        animThread = new Thread(this);
        animThread.start();
    }

    public final void keyPressed(int key)
    {
        // The mask is computed and discarded, so no key skips the splash.
        GameUtil.keyToMask(key);
    }

    protected final void pointerPressed(int x, int y)
    {
    }

    public final void keyReleased(int keyCode)
    {
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if(showingLogo)
        {
            // Anchor 3 centres the image on both axes.
            g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
            return;
        }
        if(animating)
        {
            g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
            g.fillRect(0, 0, 128, 160);
            g.drawImage(frames[frameIndex], 64, 80, 3);
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        }
    }

    /**
     * Only clears the reference; the thread ends when run returns right after its finally block.
     */
    private synchronized void stopThread()
    {
        if(animThread != null)
            animThread = null;
    }

    public final void hideNotify() {
    }

    public final void showNotify() {
    }

    public final void run()
    {
        try
        {
            int i = 0;
            // Twenty ticks of 100 ms keep the logo up for roughly two seconds.
            while(showingLogo) 
            {
                i++;
                repaint();
                serviceRepaints();
                Thread.sleep(100L);
                if(i >= 20)
                    showingLogo = false;
            }
            if(running)
                running = false;
            while(animating) 
            {
                repaint();
                serviceRepaints();
                Thread.sleep(1000L);
                // frameIndex steps through 0, 1 and 2, matching the three loaded frames; clearing
                // animating makes this loop run once.
                frameIndex++;
                repaint();
                serviceRepaints();
                Thread.sleep(1000L);
                frameIndex++;
                repaint();
                serviceRepaints();
                Thread.sleep(1000L);
                animating = false;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        } finally
        {
            stopThread();
            // Set before showGameScreen, which starts the game thread, so the game has settings
            // from its first tick.
            gameScreen.settings = settings;
            // showGameScreen makes the game screen current once: a second setCurrent would hide
            // it again, and its hideNotify pauses the game.
            midlet.showGameScreen();
            releaseImages();
            frameIndex = 0;
        }
    }

    private void loadFrames()
    {
        try
        {
            logoImage = Image.createImage("/logo/GJavaStar.png");
            frames = new Image[3];
            for(int i = 0; i < 3; i++)
                frames[i] = Image.createImage((new StringBuffer()).append("/logo/logo").append(i).append(".png").toString());

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private void releaseImages()
    {
        logoImage = null;
        frames = null;
    }

    private int screenWidth;
    private int screenHeight;
    private GameMIDlet midlet;
    private EmptyScreen settings;
    private GameScreen gameScreen;
    /**
     * showingLogo and animating are static and end false, so run in any later SplashCanvas skips
     * straight to the hand-over.
     */
    private static boolean animating = true;
    private static boolean showingLogo = true;
    public static boolean finished = false;
    private static boolean skipIntro = false;
    private Image logoImage;
    private volatile Thread animThread;
    private boolean running;
    private Image frames[];
    private static int frameIndex = 0;

}
