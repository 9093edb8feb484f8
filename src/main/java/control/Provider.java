package control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melneno.WebDrivenCommand;

/**
 * Access to the app's shared services: foundation() keeps the data commands that the shown web
 * apps hold open, one per id.
 */
public final class Provider {
    private static final Foundation s_foundation = new Foundation();

    private Provider() {
    }

    public static Foundation foundation() {
        return s_foundation;
    }

    public static final class Foundation {
        private final Map<String, WebDrivenCommand> m_commands = new ConcurrentHashMap<>();

        /** Keeps the command open (a command with the same id is replaced); null is ignored. */
        public void registerCommand(WebDrivenCommand command) {
            if (command != null && command.id != null) {
                m_commands.put(command.id, command);
            }
        }

        /** Closes the command, if it is the one open under its id. */
        public void unregisterCommand(WebDrivenCommand command) {
            if (command != null && command.id != null) {
                m_commands.remove(command.id, command);
            }
        }
    }
}
