/*
 * Draws a scrolling window of centred text rows, starting at GameScreen.textScroll. When more rows
 * lie above or below the window, it adds up and down markers cut from img.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextListPainter
{

    /**
     * Number of rows that fit in 130 pixels at lineSize + 2 each; a lineSize of 12 would give 9.
     */
    public static final int maxVisibleLines = 130 / (GameConfig.lineSize + 2);
    

    public static void paintTextList(Graphics g, Image img, String array[], int clipW, int clipH, int textColor)
    {
        if(array == null)
            return;
        int textLineH = GameConfig.lineSize;
        int maxTextScroll = array.length > maxVisibleLines ? array.length - maxVisibleLines : 0;
        // Centres the rows in the 130 pixels by adding half the leftover: a lineSize of 12 leaves
        // 4, so y is 17.
        int y = 5 + (130 % (GameConfig.lineSize + 2)) / 2 + 10;
        if(GameScreen.textScroll > 0)
        {
            g.setClip(60, 0, 8, 160);
            g.drawImage(img, 64 + (img.getWidth() >> 2), 5, 17);
        }
        g.setClip(0, y, 128, maxVisibleLines * (textLineH + 2) + (textLineH + 2));
        // textScroll must stay between 0 and maxTextScroll, or array[i] runs past the end.
        for(int i = GameScreen.textScroll; i < GameScreen.textScroll + (array.length > maxVisibleLines ? maxVisibleLines : array.length); i++)
        {
            g.setColor(textColor);
            g.drawString(array[i], 64, y + (textLineH + 2) * (i - GameScreen.textScroll), 17);
        }

        g.setClip(0, 0, 128, 160);
        if(GameScreen.textScroll < maxTextScroll)
        {
            g.setClip(60, 0, 8, 160);
            g.drawImage(img, 64 - (img.getWidth() >> 2), 155, 33);
        }
        g.setClip(0, 0, 128, 160);
    }
}
