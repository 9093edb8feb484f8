package progress;

import zenralio.shared.activity.base.ActivityBaseHolder;

/** Progress shown by a screen's subscription. */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    /** A spinner (an hourglass of the holder that the user cannot cancel) shown while work runs. */
    public static class Spinner {
        private final ActivityBaseHolder.HourglassState m_state;
        private final ActivityBaseHolder m_holder;

        public Spinner(ActivityBaseHolder holder) {
            m_holder = holder;
            m_state = holder.new WaitHourglass();
        }

        public void show() {
            m_state.show();
        }

        public void hide() {
            m_holder.finishState(m_state);
        }
    }
}
