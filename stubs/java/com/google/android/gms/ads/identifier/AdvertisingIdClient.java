package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' advertising-ID client, which is not on Maven Central. Without
 * Play services there is no advertising ID: the lookup answers with no id and tracking limited.
 */
public class AdvertisingIdClient {

    public static final class Info {
        private final String m_id;
        private final boolean m_limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            m_id = id;
            m_limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return m_id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return m_limitAdTracking;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(null, true);
    }
}
