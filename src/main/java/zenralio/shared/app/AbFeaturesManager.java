package zenralio.shared.app;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's A/B features, as a JSON object of feature key to boolean. Until they are set the
 * manager is not loaded: every feature is off and tasks given to runWhenLoaded wait.
 */
public final class AbFeaturesManager {

    public static final AbFeaturesManager instance = new AbFeaturesManager();

    private JSONObject m_features;
    private final List<Runnable> m_pending = new ArrayList<>();

    private AbFeaturesManager() {
    }

    public synchronized boolean isLoaded() {
        return m_features != null;
    }

    public synchronized boolean isEnabled(String featureKey) {
        return m_features != null && featureKey != null && m_features.optBoolean(featureKey, false);
    }

    /** Sets the features (null clears them) and runs the tasks that waited for them. */
    public void setFeatures(JSONObject features) {
        final List<Runnable> tasks;
        synchronized (this) {
            m_features = features;
            if (features == null) {
                return;
            }
            tasks = new ArrayList<>(m_pending);
            m_pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /** Runs the task now if the features are loaded, otherwise once they are. */
    public void runWhenLoaded(Runnable task) {
        synchronized (this) {
            if (m_features == null) {
                m_pending.add(task);
                return;
            }
        }
        task.run();
    }
}
