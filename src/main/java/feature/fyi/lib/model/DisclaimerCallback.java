package feature.fyi.lib.model;

import fyicallback.StatusCallback;

/** Receives the disclaimer text of one notification kind. */
public interface DisclaimerCallback extends StatusCallback {
    void onDisclaimer(DisclaimerResponse result);
}
