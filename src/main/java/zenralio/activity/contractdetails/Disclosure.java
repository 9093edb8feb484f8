package zenralio.activity.contractdetails;

import control.Record;

/** What the position section discloses of a record: its position value. */
public final class Disclosure {
    private Disclosure() {
    }

    public static String positionValue(Record record) {
        return record.position();
    }
}
