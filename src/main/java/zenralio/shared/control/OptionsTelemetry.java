package zenralio.shared.control;

import control.AppConfig;

/** Usage events of the options tools, sent with the app's telemetry. */
public final class OptionsTelemetry {

    public static final String CHANNEL = "options";

    private OptionsTelemetry() {
    }

    /** An options tool (e.g. the options wizard) was opened. */
    public static void reportToolsMenuOpened() {
        AppConfig.instance().telemetry().send("options_tools_menu_opened", CHANNEL, null);
    }
}
