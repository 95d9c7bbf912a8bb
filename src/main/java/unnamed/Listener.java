package unnamed;

/**
 * Declares no members. Screens and the MIDlet implement it; MessageBox sends its answers to the
 * GameScreen it is shown with.
 */
public interface Listener
{
}
