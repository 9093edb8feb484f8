package fyiconfig;

import java.util.List;

/** Receives the user's notification configs (ya.FyiConfig, with the disclaimer read states). */
public interface ConfigsCallback extends fyicallback.StatusCallback {
    void onConfigs(int code, List fyiConfigs);
}
