package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers for the fixed 128×160 screen.
 */
public final class DrawUtil
{

    public static void clearScreen(Graphics g, int color)
    {
        resetClip(g);
        fillRect(g, 0, 0, 128, 160, color);
    }

    public static void resetClip(Graphics g)
    {
        g.setClip(0, 0, 128, 160);
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor)
    {
        if(img != null)
            g.drawImage(img, x, y, anchor);
    }

    /**
     * Top-left anchored.
     */
    public static void drawImageAt(Graphics g, Image img, int x, int y)
    {
        drawImage(g, img, x, y, 20);
    }

    /**
     * The clip is opened to the whole screen first, so whatever clip is set does not cut it.
     */
    public static void drawImageFullScreen(Graphics g, Image img, int x, int y, int anchor)
    {
        resetClip(g);
        drawImage(g, img, x, y, anchor);
    }

    /**
     * Draws the w×h region at (srcX, srcY) of img: the clip cuts it out of the whole image.
     */
    public static void drawImageInClip(Graphics g, Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor)
    {
        if(img == null)
            return;
        int left = x - ((anchor & Graphics.HCENTER) != 0 ? w >> 1 : (anchor & Graphics.RIGHT) != 0 ? w : 0);
        int top = y - ((anchor & Graphics.VCENTER) != 0 ? h >> 1 : (anchor & Graphics.BOTTOM) != 0 ? h : 0);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(left, top, w, h);
        g.drawImage(img, left - srcX, top - srcY, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws a region with one of the MIDP Sprite transforms (IndexTable.indices holds them).
     */
    public static void drawTransformedSprite(Graphics g, Image img, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor)
    {
        if(img != null)
            g.drawRegion(img, srcX, srcY, w, h, transform, x, y, anchor);
    }

    /**
     * Digits are cells of cellW×cellH stacked in one column of digits. The number is right-aligned
     * in a field of count digits, gap pixels apart; zeros fill the field only when padZeros is set.
     */
    public static void drawNumber(Graphics g, Image digits, int cellW, int cellH, int value, int gap, int x, int y, int count, boolean padZeros)
    {
        String text = String.valueOf(value);
        StringBuffer buffer = new StringBuffer();
        while(padZeros && buffer.length() + text.length() < count)
            buffer.append('0');
        text = buffer.append(text).toString();
        int cellX = x + (count - text.length()) * (cellW + gap);
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if(c >= '0' && c <= '9')
                drawImageInClip(g, digits, 0, (c - '0') * cellH, cellW, cellH, cellX, y, 20);
            cellX += cellW + gap;
        }
    }

    public static void drawRectOutline(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.drawRect(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color)
    {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
    {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Outlined text: the outline takes color, the fill its inverse.
     */
    public static void drawTextAlt(Graphics g, String text, int x, int y, int anchor, int color)
    {
        MessageBox.drawOutlinedText(g, color, color ^ 0xFFFFFF, text, x, y, anchor);
    }

    /**
     * Splits text at every separator (which is dropped) and wherever a line would pass width.
     */
    public static String[] wrapText(String text, Font font, char separator, int width)
    {
        ObjectList lines = new ObjectList();
        int start = 0;
        for(int i = 0; i < text.length(); i++)
        {
            if(text.charAt(i) == separator)
            {
                lines.add(text.substring(start, i));
                start = i + 1;
            } else
            if(i > start && font.substringWidth(text, start, i - start + 1) > width)
            {
                lines.add(text.substring(start, i));
                start = i;
            }
        }
        if(start < text.length())
            lines.add(text.substring(start));
        String[] result = new String[lines.size];
        System.arraycopy(lines.elements, 0, result, 0, lines.size);
        return result;
    }
}
