/*
 * Runnable that sets GameScreen.autoLogin. If fewer than 15 seconds have passed since the screen's
 * request start, it also resets input and switches to state 3.
 */
package unnamed;

final class DelayedExitTask
    implements Runnable
{

    DelayedExitTask(GameScreen gameScreen)
    {
        screen = gameScreen;
    }

    public final void run()
    {
        GameScreen.autoLogin = true;
        if(System.currentTimeMillis() - GameScreen.getRequestStart(screen) < 15000L)
        {
            screen.resetInput(0);
            GameScreen.changeState(3);
        }
    }

    private final GameScreen screen;
}
