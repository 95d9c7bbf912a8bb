/*
 * A concrete class with no members, so neither Listener nor ResourcePaths can declare an abstract
 * method.
 */
package unnamed;

public final class EmptyScreen
    implements Listener, ResourcePaths
{
}
