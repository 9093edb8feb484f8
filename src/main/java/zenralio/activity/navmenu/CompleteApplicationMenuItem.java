/*
 * Leaf menu item of type COMPLETE_APPLICATION: it reports zero children and returns a fresh empty
 * list on each getChildNodes call.
 */
package zenralio.activity.navmenu;

import java.util.ArrayList;
import java.util.List;

public final class CompleteApplicationMenuItem implements NavMenuItem {
    public final Type type = Type.COMPLETE_APPLICATION;

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public List getChildNodes() {
        return new ArrayList();
    }
}
