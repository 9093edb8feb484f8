package zenralio.shared.intro;

import java.util.ArrayList;
import java.util.List;

import app.feature.IntroStorage;

import functions.Function4;

/**
 * The feature intros of one client, kept with their stored records: an update runs over every
 * intro, and the records of the intros it changed are stored again.
 */
public class IntroManager {
    private final IntroStorage m_storage;
    private final List<IntroDescriptor> m_intros = new ArrayList<>();

    public IntroManager(IntroStorage storage, List<? extends IntroDescriptor> intros) {
        m_storage = storage;
        m_intros.addAll(intros);
        storage.applyRecords(m_intros);
    }

    /** Applies the function to each intro; it answers true for an intro it changed. */
    public void update(Function4 function) {
        final List<IntroDescriptor> changed = new ArrayList<>();
        for (IntroDescriptor intro : m_intros) {
            if (Boolean.TRUE.equals(function.apply(intro))) {
                changed.add(intro);
            }
        }
        if (!changed.isEmpty()) {
            m_storage.addItems(changed);
        }
    }
}
