/*
 * Supplies empty start and repeat callbacks, so concrete animation listeners need only implement
 * onAnimationEnd.
 */
package zenralio.shared.ui;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
