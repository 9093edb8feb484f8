package fyicallback;

import feature.fyi.lib.model.ExtendedHtmlResponse;

/** Receives the extended HTML of one notification. */
public interface ExtendedHtmlCallback extends StatusCallback {
    void onExtendedHtml(ExtendedHtmlResponse result);
}
