/*
 * Back-press hooks whose defaults return an empty OptionalValue and do nothing.
 */
package zenralio.activity.base;

import utils.OptionalValue;

public interface BackPressHandler {
    default OptionalValue backPressAction() {
        return OptionalValue.empty();
    }

    default void finishWebAppActivity() {

    }
}
