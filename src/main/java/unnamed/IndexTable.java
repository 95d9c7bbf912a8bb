/*
 * Holds one four-entry int table that implementing types inherit as a constant.
 */
package unnamed;

interface IndexTable
{

    int[] indices = {
        0, 6, 3, 5
    };
    
}
