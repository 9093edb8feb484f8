package utils;

import android.os.Build;

/**
 * Facts about the device the app runs on, as sent with support requests.
 */
public final class DeviceInfo {
   private static final DeviceInfo INSTANCE = new DeviceInfo();

   private DeviceInfo() {
   }

   public static DeviceInfo getInstance() {
      return INSTANCE;
   }

   /** "manufacturer model (device), Android release (API level)". */
   public String getHardwareInfo() {
      return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + "), Android "
            + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
   }
}
