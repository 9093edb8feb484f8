package linkregistry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import control.ControlManager;

import pb.LinkCallback;
import pb.LinkTypes;

/**
 * Waits for the link data of one link type on behalf of screens. A registered callback gets the
 * link selections once the links service answers (onLinkData), or the reason it failed; it is
 * then dropped. One request is sent per type while callbacks wait for it.
 */
public final class LinkRegistry {
    public static final LinkRegistry INSTANCE = new LinkRegistry();

    private final Map<LinkTypes, List<LinkCallback>> m_waiting = new ConcurrentHashMap<>();

    private LinkRegistry() {
    }

    public void register(final LinkTypes type, LinkCallback callback) {
        final boolean[] first = new boolean[1];
        m_waiting.compute(type, (t, list) -> {
            final List<LinkCallback> waiting = list != null ? list : new CopyOnWriteArrayList<>();
            first[0] = waiting.isEmpty();
            waiting.add(callback);
            return waiting;
        });
        if (first[0]) {
            ControlManager.getInstance().requestLinks(type, new LinkCallback() {
                @Override
                public void onLinksReceived(Map links) {
                    for (LinkCallback c : take(type)) {
                        c.onLinkData(links);
                    }
                }

                @Override
                public void onError(String reason) {
                    for (LinkCallback c : take(type)) {
                        c.onError(reason);
                    }
                }
            });
        }
    }

    public void unregister(LinkTypes type, LinkCallback callback) {
        final List<LinkCallback> list = m_waiting.get(type);
        if (list != null) {
            list.remove(callback);
        }
    }

    private List<LinkCallback> take(LinkTypes type) {
        final List<LinkCallback> list = m_waiting.remove(type);
        return list != null ? list : new CopyOnWriteArrayList<>();
    }
}
