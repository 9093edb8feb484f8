package app.resources.ids;

/**
 * Holds a single dimension id constant. Being abstract, it is not instantiated.
 */
public abstract class DimenIds {

    /**
     * A compile-time constant, copied into the classes that read it.
     */
    public final static int
            dimenId = 2132017152;
}
