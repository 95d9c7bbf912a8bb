package unnamed;

/**
 * Declares no members. Tank implements it.
 */
interface Sprite
{
}
