/*
 * Modal text box drawn centred on a 128 by 160 screen. show wraps the message into lines and
 * resets scrolling. Each paint draws the frame, the scrolled text and the buttons chosen by the
 * buttons bit mask, and records their touch bounds. handleKey and handlePointer react only while
 * the box is active, call the owning GameScreen's onCommand with the chosen button flag and close
 * the box. Flag 1 enables paging, 8 a left button, and 16, 4 and 2 right-corner buttons.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox
{
    private String[] lines;
    private int width;
    private int height;
    private static int screenWidth = 128;
    private static int screenHeight = 160;
    private static Font font;
    private static int lineHeight;
    private int lineOffset;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int scrollIndex;
    private int scrollLimit;
    /**
     * Static, so every MessageBox shares one scroll offset and each show resets it for all of
     * them.
     */
    private static int scrollPosition;
    private int scrollTicks;
    /**
     * Left, top, right and bottom of each touch target. These are filled in only by paint, so
     * pointer hits follow the last painted layout.
     */
    private int[] okBounds;
    private int[] cancelBounds;
    private boolean active;
    private GameScreen listener;
    private int buttons;
    private int ownerId;
    
    static 
    {
        font = GameConfig.font;
        lineHeight = font.getHeight();
    }

    public MessageBox()
    {
        // Space kept free under the text for the button row; drawText is given contentHeight minus
        // this.
        lineOffset = 10 + lineHeight;
        scrollIndex = 0;
        scrollLimit = 999;
        okBounds = new int[4];
        cancelBounds = new int[4];
    }

    /**
     * The message must be non-null, because the wrapped array's length is read right after
     * wrapping. Text narrower than the content width is kept whole, so a '$' in it is not treated
     * as a break.
     */
    public final void show(int componentId, String message, int buttons, Listener listener, int width, int height)
    {
        ownerId = componentId;
        this.buttons = buttons;
        this.listener = (GameScreen)listener;
        this.width = width;
        this.height = height;
        // Centres the box and insets the text 8 pixels on each side: width 100 gives messageX 14,
        // contentX 22 and contentWidth 84.
        contentX = (screenWidth - this.width) / 2 + 8;
        contentY = (screenHeight - this.height) / 2 + 8;
        contentWidth = this.width - 16;
        contentHeight = this.height - 16;
        int lineMaxWidth = contentWidth;
        String text = message;
        String wrappedText[];
label0:
        {
            String result[];
label1:
            {
                if(text == null)
                {
                    result = null;
                } else
                {
                    if(font.stringWidth(text) >= lineMaxWidth)
                        break label1;
                    result = new String[] {
                        text
                    };
                }
                wrappedText = result;
                break label0;
            }
            ObjectList lines = new ObjectList();
            int endIndex = 0;
            int startIndex = 0;
            int width1 = 0;
            // endIndex steps back one character when a line overflows, so that character starts the next line
            for(; endIndex < text.length(); endIndex++)
            {
                // Measures the characters before endIndex. With 6-pixel characters and a 50-pixel
                // limit, reaching endIndex 9 gives 54 pixels, so the line becomes the first 8
                // characters (48 pixels) and the ninth starts the next line.
                width1 = font.stringWidth(text.substring(startIndex, endIndex));
                if(width1 > lineMaxWidth)
                    endIndex--;
                // A '$' ends the line without being drawn: the line is cut before it, and
                // startIndex then skips over it.
                boolean forcedBreak = text.substring(endIndex, endIndex + 1).equals("$");
                if(width1 >= lineMaxWidth || forcedBreak)
                {
                    lines.add(text.substring(startIndex, endIndex));
                    startIndex = endIndex;
                }
                if(forcedBreak)
                    startIndex++;
            }

            // The remaining tail, if any, is the last line.
            if(startIndex < endIndex)
                lines.add(text.substring(startIndex, endIndex));
            if(lines.size != 0)
            {
                String wrappedTextArray[] = new String[lines.size];
                for(int i = 0; i < lines.size; i++)
                {
                    wrappedTextArray[i] = (String)lines.elements[i];
                }

                for(int j = 0; j < lines.size; j++)
                    lines.elements[j] = null;

                lines.size = 0;
                wrappedText = wrappedTextArray;
            } else
            {
                wrappedText = null;
            }
        }
        lines = wrappedText;
        // Total text height in pixels: 5 lines with a 12-pixel font give 65. drawText uses it to
        // stop paging past the end.
        scrollLimit = lines.length * (lineHeight + 1);
        active = true;
        scrollIndex = 0;
        scrollPosition = 0;
        scrollTicks = 0;
    }

    /**
     * Returns false and draws nothing when the box is inactive, so the caller can tell whether it
     * painted.
     */
    public final boolean paint(Graphics g)
    {
        g.setFont(font);
        if(!active)
            return false;
        int messageX = (screenWidth - width) / 2;
        int messageY = (screenHeight - height) / 2;
        // The top and bottom 4-pixel strips alternate black and grey 15-pixel blocks, and one
        // extra block is trimmed to fit. Width 100 leaves 96 pixels: six full blocks and a seventh
        // 6 pixels wide.
        int transparencyBlocks = (width - 4) / 15;
        g.setColor(0xffffff);
        g.fillRect(messageX, messageY, width, height);
        for(int i = 0; i < transparencyBlocks + 1; i++)
        {
            int transparencyBlockWidth = 15;
            if((i + 1) * 15 > width - 4)
                transparencyBlockWidth = (width - 4) - i * 15;
            if(i % 2 == 0)
            {
                g.setColor(0);
                g.fillRect(messageX + 2 + i * 15, messageY + 2, transparencyBlockWidth, 4);
                g.fillRect(messageX + 2 + i * 15, (messageY + height) - 6, transparencyBlockWidth, 4);
            } else
            {
                g.setColor(0xadacac);
                g.fillRect(messageX + 2 + i * 15, messageY + 2, transparencyBlockWidth, 4);
                g.fillRect(messageX + 2 + i * 15, (messageY + height) - 6, transparencyBlockWidth, 4);
            }
        }

        g.setColor(54, 54, 54);
        g.fillRect(messageX + 2, messageY + 8, width - 4, height - 16);
        g.setColor(0xffffff);
        drawText(g, contentX, contentY, contentWidth, contentHeight - lineOffset, lines);
        messageX = (screenWidth - width) / 2;
        messageY = (screenHeight - height) / 2;
        // Anchor 36 is bottom-left and 40 is bottom-right, so the labels sit 10 pixels in from the
        // lower corners.
        if((buttons & 8) == 8)
        {
            drawOutlinedText(g, 0x381e2a, 0xfcc917, "\u662F", messageX + 10, (messageY + height) - 10, 36);
            setButtonBounds((messageX + 10) - ((25 - GameConfig.buttonWidth) >> 1), ((messageY + height) - 10 - GameConfig.buttonHeight) - ((25 - GameConfig.buttonHeight) >> 1), 25, 25, okBounds);
        }
        // Flags 16, 4 and 2 share the right corner and cancelBounds; if several are set, the last
        // one drawn sets the bounds.
        if((buttons & 0x10) == 16)
        {
            drawOutlinedText(g, 0x381e2a, 0xfcc917, "\u5426", (messageX + width) - 10, (messageY + height) - 10, 40);
            setButtonBounds(((messageX + width) - 10) - GameConfig.buttonWidth - ((25 - GameConfig.buttonWidth) >> 1), ((messageY + height) - 10 - GameConfig.buttonHeight) - ((25 - GameConfig.buttonHeight) >> 1), 25, 25, cancelBounds);
        }
        if((buttons & 4) == 4)
        {
            drawOutlinedText(g, 0x381e2a, 0xfcc917, "\u8FD4\u56DE", (messageX + width) - 10, (messageY + height) - 10, 40);
            setButtonBounds(((messageX + width) - 10) - (GameConfig.buttonWidth << 1) - ((50 - GameConfig.buttonWidth) >> 1), ((messageY + height) - 10 - GameConfig.buttonHeight) - ((25 - GameConfig.buttonHeight) >> 1), 50, 25, cancelBounds);
        }
        if((buttons & 2) == 2)
        {
            drawOutlinedText(g, 0x381e2a, 0xfcc917, "\u5173\u95ED", (messageX + width) - 10, (messageY + height) - 10, 40);
            setButtonBounds(((messageX + width) - 10) - (GameConfig.buttonWidth << 1) - ((50 - GameConfig.buttonWidth) >> 1), ((messageY + height) - 10 - GameConfig.buttonHeight) - ((25 - GameConfig.buttonHeight) >> 1), 50, 25, cancelBounds);
        }
        return true;
    }

    private void drawText(Graphics g, int textX, int textY, int lineMaxWidth, int textHeight, String lines[])
    {
        if(lines == null || lines.length < 1)
            return;
        // A single line is centred horizontally, with its top at the middle of the text area.
        if(lines.length == 1)
        {
            g.drawString(lines[0], textX + (lineMaxWidth >> 1), textY + (textHeight >> 1), 17);
            return;
        }
        // Text taller than the area scrolls itself. After 20 paints it rises 2 pixels per paint,
        // and once the last line has passed the top it restarts at 0 with a fresh 20-paint wait.
        // Shorter text is centred: 3 lines of 13 pixels in a 59-pixel area give an offset of 10.
        if(lines.length * (lineHeight + 1) > textHeight)
        {
            scrollTicks++;
            if(scrollTicks > 20)
            {
                scrollPosition -= 2;
                scrollTicks = 20;
            }
            if(lines.length * (lineHeight + 1) + scrollPosition < 0)
            {
                scrollPosition = 0;
                scrollTicks = 0;
            }
        } else
        {
            scrollPosition = (textHeight - lines.length * (lineHeight + 1)) / 2;
        }
        // With flag 1, scrollIndex pages instead. Each page moves by the area height less one
        // line, so one line overlaps. With 13-pixel lines, a 52-pixel area and scrollLimit 65,
        // page 2 gives -78 and leaves -13, which is below 13, so scrollIndex drops back to 1. This
        // caps the unbounded increment in handleKey.
        if((buttons & 1) == 1)
        {
            scrollPosition = -(textHeight - (lineHeight + 1)) * scrollIndex;
            if(scrollLimit + scrollPosition < lineHeight + 1)
            {
                scrollIndex--;
                scrollPosition = -(textHeight - (lineHeight + 1)) * scrollIndex;
            }
        }
        g.setClip(textX, textY, lineMaxWidth, textHeight);
        g.setFont(font);
        for(int i = 0; i < lines.length; i++)
        {
            int lineY = textY + i * (lineHeight + 1) + scrollPosition;
            // Lines up to 30 pixels above the area are still drawn and clipped away; drawing stops
            // at the first line below the area.
            if(lineY < textY - 30)
                continue;
            if(lineY > textY + textHeight)
                break;
            g.drawString(lines[i], textX, lineY, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Stores left, top, right and bottom. The bottom is always y + 25, which matches the height
     * every caller passes.
     */
    private static void setButtonBounds(int x, int y, int width, int height, int bounds[])
    {
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = x + width;
        bounds[3] = y + 25;
    }

    /**
     * Returns false only when inactive; an active box consumes every key, even keys it ignores.
     * onCommand runs before active is cleared, so a show called on this box from inside the
     * callback is closed again at once.
     */
    public final boolean handleKey(int key)
    {
        byte closeResult;
        if(!active)
            return false;
        switch(key)
        {
        // Exact mask values from GameUtil.keyToMask: 1028 and 2304 page up and down, and 32768 and
        // 65536 choose the left or right button.
        case 1028: 
            if((buttons & 1) == 1)
            {
                scrollIndex--;
                if(scrollIndex < 0)
                    scrollIndex = 0;
            }
            break;

        case 2304: 
            if((buttons & 1) == 1)
                scrollIndex++;
            break;

        case 32768: 
            {
                closeResult = 0;
                // Without a left button this key does nothing and the box stays open.
                if((buttons & 8) == 8)
                {
                    listener.onCommand(ownerId, 8);
                    closeResult = 1;
                }
                active = closeResult == 0;
                break;
            }

        case 65536: 
            {
                closeResult = 0;
                if((buttons & 0x10) == 16)
                {
                    listener.onCommand(ownerId, 16);
                    closeResult = 1;
                } else
                if((buttons & 4) == 4)
                {
                    listener.onCommand(ownerId, 4);
                    closeResult = 1;
                } else
                if((buttons & 2) == 2)
                {
                    listener.onCommand(ownerId, 2);
                    closeResult = 1;
                }
                active = closeResult == 0;
                break;
            }

        default:
            return true;
        }
        return true;
    }

    public final void handlePointer(int pointerX, int pointerY)
    {
        // Edges are inclusive and the left button is tested first; a tap is replayed as the
        // matching key mask.
        byte okClicked = (pointerX >= okBounds[0] && pointerX <= okBounds[2] && pointerY >= okBounds[1] && pointerY <= okBounds[3] ? (byte)1 : 0);
        if(okClicked != 0)
        {
            handleKey(0x8000);
            return;
        }
        byte cancelClicked = (pointerX >= cancelBounds[0] && pointerX <= cancelBounds[2] && pointerY >= cancelBounds[1] && pointerY <= cancelBounds[3] ? (byte)1 : 0);
        if(cancelClicked != 0)
            handleKey(0x10000);
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Eight copies offset by one pixel form an outline, then the text is drawn once on top in the
     * fill colour.
     */
    static void drawOutlinedText(Graphics g, int outlineColor, int fillColor, String text, int x, int y, int anchor)
    {
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }


}
