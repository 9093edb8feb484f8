package control;

import java.util.HashMap;
import java.util.Map;

/** The compliance annotations the user opened, by the item (screen part) they were opened from. */
public class AnnotationStore {
    private final Map<String, String> m_annotations = new HashMap<>();

    public synchronized void saveAnnotation(String recipeItemId, String annotationId) {
        m_annotations.put(recipeItemId, annotationId);
    }
}
