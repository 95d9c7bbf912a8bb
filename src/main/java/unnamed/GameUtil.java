/*
 * Static helpers for input, images and random numbers. keyToMask and touchToMask turn key codes
 * and screen taps into bit masks that code such as MessageBox.handleKey compares against, so a tap
 * in a bottom corner yields the same mask as key code -6 or -7.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameUtil
    implements LevelData, GameConfig
{


    /**
     * Digits map to single bits 1 through 512. Each negative code maps to its own high bit plus
     * one digit's bit: -1 gives 1028 = 1024 + 4 (KEY_NUM2), and -3 gives 4112 = 4096 + 16
     * (KEY_NUM4). Callers that match exact values, as MessageBox does, therefore react to 1028 but
     * not to a bare 4.
     */
    public static int keyToMask(int keyCode)
    {
        switch(keyCode)
        {
        case -7:
            return 0x10000;

        case -6:
            return 0x8000;

        case -5:
            return 16416;

        case -4:
            return 8256;

        case -3:
            return 4112;

        case -2:
            return 2304;

        case -1:
            return 1028;

        case Canvas.KEY_NUM0:
            return 1;

        case Canvas.KEY_NUM1:
            return 2;

        case Canvas.KEY_NUM2:
            return 4;

        case Canvas.KEY_NUM3:
            return 8;

        case Canvas.KEY_NUM4:
            return 16;

        case Canvas.KEY_NUM5:
            return 32;

        case Canvas.KEY_NUM6:
            return 64;

        case Canvas.KEY_NUM7:
            return 128;

        case Canvas.KEY_NUM8:
            return 256;

        case Canvas.KEY_NUM9:
            return 512;

        case Canvas.KEY_POUND:
            return 0x80000;

        case Canvas.KEY_STAR:
            return 0x40000;
        }
        return 0;
    }

    public static int touchToMask(int pointerX, int pointerY)
    {
        // Both zones are 40 by 25 pixels along the bottom of a 128 by 160 screen; the bounds are
        // strict, so edge pixels return 0.
        if(pointerX > 0 && pointerY > 135 && pointerX < 40 && pointerY < 160)
            return 32768;
        if(pointerX > 88 && pointerY > 135 && pointerX < 128 && pointerY < 160)
            return 0x10000;
        return 0;
    }

    public static void log(Object message, int threshold)
    {
        if(6 > threshold)
            System.out.println(message);
    }

    public static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(IOException e)
        {
            log((new StringBuffer()).append("\u8BFB\u53D6\u56FE\u7247\uFF1A ").append(path).append("  \u5931\u8D25").toString(), 10);
        }
        return image;
    }

    public static int randomInt(int bound)
    {
        // The remainder keeps the sign of nextInt, so abs is applied after it: -7 with bound 5
        // gives -2, then 2. A bound of 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % bound);
    }

    private static Random random = new Random();

}
