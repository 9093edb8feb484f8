/*
 * Repeats a held press by replaying the view's click on each tick.
 */
package zenralio.shared.ui;

import android.view.View;

public class ClickRepeater extends RepeatTouchListener {

    @Override
    public void onRepeat(View view) {
        view.performClick();
    }
}
