package linkdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import control.ControlManager;

import zenralio.shared.util.BaseUIUtil;

import links.LinksDescriptor;

import pb.LinkCallback;
import pb.LinkTypes;

/**
 * The links of one type that the server offers, as the app's link descriptors: the callback gets
 * {type key -> descriptors whose id the server sent}, or hideLink(type key) when the request
 * fails. Both arrive on the main thread.
 */
public final class LinksProvider {

    private LinksProvider() {
    }

    public static void requestLinks(final LinkTypes type, final LinkCallback callback) {
        final String key = type.key();
        ControlManager.instance().requestLinks(type, new LinkCallback() {
            @Override
            public void onLinksReceived(Map links) {
                List<LinksDescriptor> found = new ArrayList<>();
                List<LinksDescriptor> known = LinksDescriptor.getByLinkType(type);
                if (known != null && links != null) {
                    for (LinksDescriptor d : known) {
                        if (links.containsKey(d.linkId())) {
                            found.add(d);
                        }
                    }
                }
                BaseUIUtil.runOnUiThread(() -> callback.onLinksLoaded(Collections.singletonMap(key, found)));
            }

            @Override
            public void onError(String reason) {
                BaseUIUtil.runOnUiThread(() -> callback.hideLink(key));
            }
        });
    }
}
