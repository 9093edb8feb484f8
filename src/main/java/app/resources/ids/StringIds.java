package app.resources.ids;

/**
 * Holds a single string id constant. Being abstract, it is not instantiated.
 */
public abstract class StringIds {

    /**
     * A compile-time constant, copied into the classes that read it.
     */
    public final static int
            stringId = 2130903041;
}
