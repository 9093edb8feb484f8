package scanresult;

import java.util.List;

import app.contracts2.ConidEx;

/**
 * The result of a scanner run: its contracts in result order, its title and the scanner it came
 * from (read-only scanners can't be changed by the user).
 */
public interface ScannerResult {
    List<ConidEx> contracts();

    String title();

    String scannerId();

    boolean isReadOnly();
}
