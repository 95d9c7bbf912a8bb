/*
 * A Runnable that makes one score submission: the screen and score are fixed when it is built, run
 * builds a single GET request from them and from the marked level ids, reads only the response
 * code, and hands a byte result back to that screen through GameScreen.setNetResult after the
 * connection has been closed.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

/**
 * Sends the score and the achievement ids (the levelIds entries marked with '#') to the URL in
 * the MIDlet's Score-URL attribute as one GET, then reports 1 on HTTP 200 and 0 otherwise.
 */
final class ScoreSubmitTask
    implements Runnable
{

    ScoreSubmitTask(GameScreen gameScreen, int score)
    {
        screen = gameScreen;
        this.score = score;
    }

    public final void run()
    {
        byte result = 0;
        HttpConnection connection = null;
        try
        {
            String url = GameMIDlet.instance.getAppProperty("Score-URL");
            if(url != null)
            {
                // Uses '?' only when the URL has no query yet, so "/score" becomes
                // "/score?score=1200&ids=" while a URL that already has a query gets '&' instead.
                StringBuffer request = new StringBuffer(url).append(url.indexOf('?') < 0 ? '?' : '&').append("score=").append(score).append("&ids=");
                for(int i = 0, n = 0; i < GameStrings.levelIds.length; i++)
                {
                    String id = GameStrings.levelIds[i];
                    if(!id.endsWith("#"))
                        continue;
                    // n counts the ids written so far, so commas go only between them: marked ids
                    // "a#" and "b#" give "a,b".
                    if(n++ > 0)
                        request.append(',');
                    request.append(id.substring(0, id.length() - 1));
                }
                connection = (HttpConnection)Connector.open(request.toString());
                if(connection.getResponseCode() == HttpConnection.HTTP_OK)
                    result = 1;
            }
        }
        catch(Exception exception)
        {
            GameUtil.log(exception, 3);
        }
        finally
        {
            try
            {
                if(connection != null)
                    connection.close();
            }
            catch(Exception exception) { }
        }
        // Runs after the finally block, so a missing Score-URL or a failed request still reports
        // 0.
        GameScreen.setNetResult(screen, result);
    }

    private final GameScreen screen;
    private final int score;
}
