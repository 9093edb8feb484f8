package access;

import java.util.EnumSet;
import java.util.Set;

import uar.UserAccessRight;

/**
 * The portal rights of the logged-in user, as the server granted them at login.
 */
public class AccessRightsChecker {

    public static final AccessRightsChecker INSTANCE = new AccessRightsChecker();

    public final Set<UserAccessRight> rights = EnumSet.noneOf(UserAccessRight.class);

    public synchronized boolean hasRight(UserAccessRight right) {
        return rights.contains(right);
    }

    public synchronized void setRights(Set<UserAccessRight> granted) {
        rights.clear();
        if (granted != null) {
            rights.addAll(granted);
        }
    }
}
