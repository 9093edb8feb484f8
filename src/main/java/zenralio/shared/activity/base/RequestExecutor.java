package zenralio.shared.activity.base;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import control.ControlManager;
import pb.LinkCallback;
import pb.LinkInfo;
import requests.DepositRequest;
import utils.StringCallback;
import utils.UrlParamUtil;

/**
 * Runs a link request: asks the links service for the request's link and hands its URL (with the
 * request's error text as the "error" parameter) to the callback's onSuccess, or the reason it
 * failed to onFailure; both on the main thread.
 */
public final class RequestExecutor {

    private RequestExecutor() {
    }

    public static void execute(final DepositRequest request, final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        ControlManager.instance().requestWebAppLinks(request.linkName, new LinkCallback() {
            @Override
            public void onLinksReceived(Map links) {
                final LinkInfo link = ControlManager.linkInfo(request.linkName, links);
                if (link == null || link.getUrl() == null || link.getUrl().isEmpty()) {
                    onError("No " + request.linkName.linkKey() + " link");
                    return;
                }
                final String url = request.errorText == null ? link.getUrl()
                    : UrlParamUtil.appendParam(link.getUrl(), "error", request.errorText);
                main.post(() -> callback.onSuccess(url));
            }

            @Override
            public void onError(final String reason) {
                main.post(() -> callback.onFailure(reason));
            }
        });
    }
}
