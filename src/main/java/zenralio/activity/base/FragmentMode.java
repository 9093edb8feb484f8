package zenralio.activity.base;

/**
 * Whether pages are shown one fragment at a time (single-fragment mode) or several side by side.
 */
public final class FragmentMode {
    private static volatile boolean s_singleFragmentMode = true;

    private FragmentMode() {
    }

    public static boolean isSingleFragmentMode() {
        return s_singleFragmentMode;
    }

    public static void setSingleFragmentMode(boolean single) {
        s_singleFragmentMode = single;
    }
}
