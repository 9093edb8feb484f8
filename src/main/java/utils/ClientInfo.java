package utils;

import android.os.Build;

/**
 * What the login message tells the server about this client: the user logging in, device id and
 * hash, OS and app versions, device model, and the device integrity findings.
 */
public class ClientInfo {

    public static final ClientInfo INSTANCE = new ClientInfo();

    public volatile String userName;
    public volatile String deviceId;
    public volatile String deviceHash;
    public volatile String appVersion = "1.0";
    public volatile String platform = "aos";
    public volatile boolean debugBuild;
    public volatile SystemInfo systemInfo;

    public static ClientInfo getInstance() {
        return INSTANCE;
    }

    /** The user name of the login being sent. */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Device id. */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Hash of the device id. */
    public String getDeviceHash() {
        return deviceHash;
    }

    public void setDeviceHash(String deviceHash) {
        this.deviceHash = deviceHash;
    }

    /** OS version (s=). */
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** App version (a=). */
    public String getAppVersion() {
        return appVersion;
    }

    /** Device model (m=). */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** Platform (u=). */
    public String getPlatform() {
        return platform;
    }

    /** Manufacturer (pp=). */
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** Device integrity findings, collected once. */
    public SystemInfo getSystemInfo() {
        if (systemInfo == null) {
            systemInfo = SystemInfo.collect();
        }
        return systemInfo;
    }

    /** True in debug builds, where test switches apply. */
    public boolean isDebugBuild() {
        return debugBuild;
    }
}
