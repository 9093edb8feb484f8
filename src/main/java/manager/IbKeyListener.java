package manager;

import features.FeatureGate;

/**
 * Gets the results of the device authenticator's work; they arrive on the main thread.
 */
public interface IbKeyListener {

    void onChallengeResult(ChallengeHandler.ChallengeResult result);

    void onStartSeamlessResult(IbKeyManager.SeamlessResult result);

    void onFinishSeamlessResult(FeatureGate.SeamlessFinishResult result);
}
