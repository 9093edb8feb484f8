package column;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One option of a web-app column (the column chooser's option data), e.g. SLOW_SORTING: sorting by
 * the column takes the server a while, so the table shows an hourglass meanwhile.
 */
public class WebColumnOptionData {

    public enum Type { SLOW_SORTING }

    private final Type m_type;

    public WebColumnOptionData(Type type) {
        m_type = type;
    }

    public Type getType() {
        return m_type;
    }

    /** The options of a column, read from the chooser's option data: option names, comma separated. */
    public static class Options {
        private final List<WebColumnOptionData> m_list = new ArrayList<>();

        public Options(String optionData) {
            if (optionData != null) {
                for (String name : optionData.split(",")) {
                    for (Type type : Type.values()) {
                        if (type.name().equalsIgnoreCase(name.trim())) {
                            m_list.add(new WebColumnOptionData(type));
                        }
                    }
                }
            }
        }

        public List<WebColumnOptionData> getList() {
            return Collections.unmodifiableList(m_list);
        }
    }
}
