package zenralio.shared.util;

import control.Record;

import strings.StringUtils;

/**
 * How contracts are labelled on screen.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /** A contract's symbol is followed by its record label (its primary market) when it has one. */
    public static boolean shouldShowRecordLabel(Record record) {
        return record != null && StringUtils.isNotEmpty(record.getPrimaryMarketLabel());
    }
}
