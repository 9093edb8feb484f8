package melneno;

/**
 * A data subscription a web app keeps open on the server while it is shown: its id, the target or
 * arguments it is about, and the command type.
 */
public class WebDrivenCommand {

    public enum Type {
        TWS_WIDGETS("tws_widgets"),
        OPTION_WIZARD("option_wizard"),
        PERF("perf"),
        PRESETS("presets"),
        FUNDUMENTALS("fundamentals"),
        BOT("bot");

        private final String m_type;

        Type(String type) {
            m_type = type;
        }

        public String type() {
            return m_type;
        }
    }

    public final String id;
    public final Object target;
    public final String type;

    public WebDrivenCommand(String id, Object target, String type) {
        this.id = id;
        this.target = target;
        this.type = type;
    }

    public String id() {
        return id;
    }

    public String type() {
        return type;
    }

    @Override
    public String toString() {
        return "WebDrivenCommand[" + type + ", " + id + "]";
    }
}
