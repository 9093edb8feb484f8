package app.resources.ids;

/**
 * Holds a single layout id constant. Being abstract, it is not instantiated.
 */
public abstract class LayoutIds2 {
    /**
     * A compile-time constant, copied into the classes that read it.
     */
    public final static int
            layoutId = 2131755009;
}
