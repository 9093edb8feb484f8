package utils;

import android.os.Build;

/**
 * What the app reports about itself and the device: app version, device model and device id.
 */
public class CoreApplication {

    public static final CoreApplication INSTANCE = new CoreApplication();

    public volatile String version = "1.0";
    public volatile String deviceId;

    public static CoreApplication instance() {
        return INSTANCE;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceId() {
        return deviceId != null ? deviceId : ClientInfo.getInstance().getDeviceId();
    }
}
