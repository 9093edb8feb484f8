package utils;

import java.io.File;

/**
 * What the app found out about the device's integrity: root indicators (su binaries, test-keys
 * build, known root apps).
 */
public class SystemInfo {

    public static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su"};

    public final String suBinaries;
    public final String buildProp;
    public final String rootedApk;

    public SystemInfo(String suBinaries, String buildProp, String rootedApk) {
        this.suBinaries = suBinaries;
        this.buildProp = buildProp;
        this.rootedApk = rootedApk;
    }

    /** Looks for su binaries and a test-keys build on this device. */
    public static SystemInfo collect() {
        StringBuilder su = new StringBuilder();
        for (String p : SU_PATHS) {
            if (new File(p).exists()) {
                su.append(su.length() > 0 ? "," : "").append(p);
            }
        }
        String tags = android.os.Build.TAGS;
        String buildProp = tags != null && tags.contains("test-keys") ? "test-keys" : "";
        return new SystemInfo(su.toString(), buildProp, "");
    }

    public String getSuBinaries() {
        return suBinaries;
    }

    public String getBuildProp() {
        return buildProp;
    }

    public String getRootedApk() {
        return rootedApk;
    }

    public boolean isCrashlyticsRooted() {
        return !suBinaries.isEmpty();
    }

    public boolean hasVulnerability() {
        return hasRootIndicator();
    }

    /** True when any root indicator was found. */
    public boolean hasRootIndicator() {
        return !suBinaries.isEmpty() || !buildProp.isEmpty() || !rootedApk.isEmpty();
    }

    /** The indicators found, for the login statistics. */
    public String rootIndicators() {
        StringBuilder sb = new StringBuilder();
        if (!suBinaries.isEmpty()) {
            sb.append("su");
        }
        if (!buildProp.isEmpty()) {
            sb.append(sb.length() > 0 ? "+" : "").append("bp");
        }
        if (!rootedApk.isEmpty()) {
            sb.append(sb.length() > 0 ? "+" : "").append("apk");
        }
        return sb.toString();
    }
}
