/*
 * Lets a screen choose whether to install a fifth-click handler, on which view, and its action.
 */
package zenralio.activity.base;

import android.view.View;

public interface FifthClickAware {

    void onFifthClick();

    boolean installFifthClick();

    View fifthClickView();

}
