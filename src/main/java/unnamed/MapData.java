package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The 20×20 grid of 6-pixel cells that makes the 120×120 field. In each cell the low nibble is the
 * type (0 empty, 1 steel, 2 brick, 3 water, 4 ice, 5 grass) and the high nibble a "drawn" flag;
 * clearing the flag asks for the cell to be drawn again. Layouts come from /map/levels.txt, 20
 * rows of 20 digits each.
 */
public final class MapData
{

    public static int[][] grid;
    private static final int[] colors = {
        0, 0xA0A0A0, 0xB04818, 0x2050D0, 0xD8F0FF, 0x208820
    };

    /**
     * A level past the last layout takes layout level % count.
     */
    public static void loadMap(int level)
    {
        StringBuffer digits = new StringBuffer();
        try
        {
            InputStream in = MapData.class.getResourceAsStream("/map/levels.txt");
            for(int c = in.read(); c != -1; c = in.read())
                if(c >= '0' && c <= '5')
                    digits.append((char)c);
            in.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        int count = digits.length() / 400;
        int offset = (level % count) * 400;
        grid = new int[20][20];
        for(int row = 0; row < 20; row++)
        {
            for(int col = 0; col < 20; col++)
                grid[row][col] = digits.charAt(offset + row * 20 + col) - '0';
        }
    }

    public static void unloadMap()
    {
        grid = null;
    }

    /**
     * Draws each cell whose drawn flag is clear and sets the flag. Types above maxType are drawn
     * as empty ground here; the overlay draws them.
     */
    public static void drawMapLayer(Graphics g, int maxType)
    {
        for(int row = 0; row < 20; row++)
        {
            for(int col = 0; col < 20; col++)
            {
                int cell = grid[row][col];
                if((cell & 0xF0) != 0)
                    continue;
                g.setColor(colors[(cell & 0xF) <= maxType ? cell & 0xF : 0]);
                g.fillRect(col * 6, row * 6, 6, 6);
                grid[row][col] = cell | 0x10;
            }
        }
    }

    /**
     * Draws every cell of a type from firstType to lastType over what is already drawn.
     */
    public static void drawMapOverlay(Graphics g, int firstType, int lastType)
    {
        for(int row = 0; row < 20; row++)
        {
            for(int col = 0; col < 20; col++)
            {
                int type = grid[row][col] & 0xF;
                if(type < firstType || type > lastType)
                    continue;
                g.setColor(colors[type]);
                g.fillRect(col * 6, row * 6, 6, 6);
            }
        }
    }
}
