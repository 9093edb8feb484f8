package logging;

import utils.PrefixedLogger;

/**
 * A named logger of one class: every line carries the name.
 */
public class Disclosure extends PrefixedLogger {

    public Disclosure(String name) {
        super(name);
    }

    public void error(String message, Throwable e) {
        err(message, e);
    }
}
