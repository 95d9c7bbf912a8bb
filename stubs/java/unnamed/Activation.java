package unnamed;

/**
 * Stand-in for the operator's activation (licence) service. No such service exists here, so it
 * always refuses: init answers "not activated" for every content id.
 */
public final class Activation
{

    public static boolean init(String contentId)
    {
        return false;
    }
}
