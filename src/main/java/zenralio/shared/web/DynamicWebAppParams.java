package zenralio.shared.web;

import android.content.Context;
import android.content.res.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import zenralio.shared.activity.login.LanguageUtil;

/**
 * Parameters given to every web app page at injection time, read from the device and the app at
 * that moment (so they follow language, time zone and night-mode changes).
 */
public enum DynamicWebAppParams {
    LANGUAGE("lang") {
        @Override
        public Object value(Context context) {
            return LanguageUtil.getLanguage();
        }
    },
    TIME_ZONE("timezone") {
        @Override
        public Object value(Context context) {
            return TimeZone.getDefault().getID();
        }
    },
    DARK_THEME("darkTheme") {
        @Override
        public Object value(Context context) {
            return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
    },
    PLATFORM("platform") {
        @Override
        public Object value(Context context) {
            return "android";
        }
    };

    private final String m_paramName;

    DynamicWebAppParams(String paramName) {
        m_paramName = paramName;
    }

    public String paramName() {
        return m_paramName;
    }

    public abstract Object value(Context context);

    /** Name to value of every parameter; a null value is left out. */
    public static Map<String, Object> asMapOfNameValue(Context context) {
        Map<String, Object> map = new HashMap<>();
        for (DynamicWebAppParams p : values()) {
            Object v = p.value(context);
            if (v != null) {
                map.put(p.paramName(), v);
            }
        }
        return map;
    }
}
