/*
 * Holds the known users in memory, without duplicates, and turns them into text and back through
 * Persistable's encode and decode. Every method locks the store. add checks find before storing,
 * so an equal user is kept once. decode replaces the whole list, so whatever was in memory before
 * is dropped.
 */
package zenralio.shared.persistent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import proto.Persistable;

/** The users that have logged in on this device, saved one a line as "name|paper". */
public class KnownUsersStore implements Persistable {

    public static class KnownUser {
        public final String userName;
        public final boolean paper;

        public KnownUser(String userName, boolean paper) {
            this.userName = userName;
            this.paper = paper;
        }

        public String getUserName() { return userName; }
        public boolean isPaper() { return paper; }

        @Override
        public boolean equals(Object o) {
            // Equality covers both fields, so the same name as a paper and as a non-paper user
            // gives two separate entries.
            return o instanceof KnownUser && paper == ((KnownUser) o).paper
                    && Objects.equals(userName, ((KnownUser) o).userName);
        }

        @Override
        public int hashCode() { return Objects.hash(userName, paper); }
    }

    private final List<KnownUser> m_users = new ArrayList<>();

    /**
     * Hands out the store's own list, not a copy, so callers' changes to it change the store.
     */
    public synchronized List<KnownUser> getAll() { return m_users; }

    /** The stored entry equal to user, or null. */
    public synchronized KnownUser find(KnownUser user) {
        for (KnownUser u : m_users) {
            if (u.equals(user)) {
                return u;
            }
        }
        return null;
    }

    public synchronized void add(KnownUser user) {
        // Null and already-stored users are ignored.
        if (user != null && find(user) == null) {
            m_users.add(user);
        }
    }

    @Override
    public synchronized String encode() {
        StringBuilder sb = new StringBuilder();
        for (KnownUser u : m_users) {
            // For example, users bob (paper) and ann give "bob|true\nann|false\n".
            sb.append(u.userName).append('|').append(u.paper).append('\n');
        }
        return sb.toString();
    }

    @Override
    public synchronized void decode(String encoded) {
        m_users.clear();
        if (encoded == null) {
            return;
        }
        for (String line : encoded.split("\n")) {
            // The last '|' splits name from flag, so "a|b|false" reads as name "a|b" and not
            // paper.
            int i = line.lastIndexOf('|');
            // Requiring i > 0 skips blank lines and lines with an empty name.
            if (i > 0) {
                // parseBoolean is true only for "true" in any case; every other flag text reads as
                // false.
                m_users.add(new KnownUser(line.substring(0, i), Boolean.parseBoolean(line.substring(i + 1))));
            }
        }
    }
}
