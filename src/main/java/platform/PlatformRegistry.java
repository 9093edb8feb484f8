package platform;

/**
 * What the platform tells the screens about its settings. Range is a value range a slider offers
 * (minimum, maximum and step).
 */
public class PlatformRegistry {

    /** A slider range: values from min to max in steps of step. */
    public static final class Range {
        private final float m_min;
        private final float m_max;
        private final float m_step;

        public Range(float min, float max, float step) {
            m_min = min;
            m_max = max;
            m_step = step;
        }

        public float min() {
            return m_min;
        }

        public float max() {
            return m_max;
        }

        public float step() {
            return m_step;
        }
    }
}
