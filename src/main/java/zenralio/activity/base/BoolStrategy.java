/*
 * Permission policy with four boolean queries, provided as five shared constant instances. Each
 * constant fixes its own answers: subclasses must answer allows and allowsFallback, while
 * allowsAll and allowsExtended default to false.
 */
package zenralio.activity.base;

public abstract class BoolStrategy {
    /**
     * Only ALL overrides this, so ALL is the one shared instance that answers true here.
     */
    public boolean allowsAll() {
        return false;
    }
    public abstract boolean allows();
    public abstract boolean allowsFallback();
    /**
     * False unless overridden; ALWAYS_EXTENDED and ALL are the constants that return true.
     */
    public boolean allowsExtended() {
        return false;
    }
    /**
     * The only constant whose allowsFallback is true: it refuses the main case but permits the
     * fallback.
     */
    public static final BoolStrategy NEVER_WITH_FALLBACK = new BoolStrategy() {
        @Override
        public boolean allows() {
            return false;
        }
        @Override
        public boolean allowsFallback() {
            return true;
        }
    };
    public static final BoolStrategy ALWAYS = new BoolStrategy() {
        @Override
        public boolean allows() {
            return true;
        }
        @Override
        public boolean allowsFallback() {
            return false;
        }
    };
    public static final BoolStrategy ALWAYS_EXTENDED = new BoolStrategy() {
        @Override
        public boolean allows() {
            return true;
        }
        @Override
        public boolean allowsFallback() {
            return false;
        }
        @Override
        public boolean allowsExtended() {
            return true;
        }
    };
    /**
     * Every query answers false, because allowsAll and allowsExtended keep the base defaults.
     */
    public static final BoolStrategy NEVER = new BoolStrategy() {
        @Override
        public boolean allows() {
            return false;
        }
        @Override
        public boolean allowsFallback() {
            return false;
        }
    };
    public static final BoolStrategy ALL = new BoolStrategy() {
        @Override
        public boolean allowsAll() {
            return true;
        }
        @Override
        public boolean allows() {
            return true;
        }
        @Override
        public boolean allowsFallback() {
            return false;
        }
        @Override
        public boolean allowsExtended() {
            return true;
        }
    };
}
