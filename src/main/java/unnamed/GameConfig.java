package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text metrics, all taken from the one small system font in use.
 */
public interface GameConfig
{
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font textFont = font;
    /**
     * Height of one text row.
     */
    int lineHeight = font.getHeight();
    int lineSize = textFont.getHeight();
    /**
     * Width of one full-width character.
     */
    int charWidth = font.charWidth('\u4E2D');
    /**
     * Size of MessageBox's one-character button label.
     */
    int buttonWidth = font.stringWidth("\u662F");
    int buttonHeight = font.getHeight();
}
