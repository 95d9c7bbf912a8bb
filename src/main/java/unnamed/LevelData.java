/*
 * Exposes a twelve-entry int table as a constant to every implementing class, GameUtil included.
 */
package unnamed;

public interface LevelData
{
    int[] frameTable = {
        2, 2, 8, 8, 1, 12, 9, 10, 0, 23, 
        12, 10
    };
}
