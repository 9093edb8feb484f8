/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it keeps each user's default trading account in memory.
 */
package stubs.server;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import account.AccountRequestFactory;
import app.brarovia.FieldTags;

/**
 * Answers the default-account request (account.AccountRequestFactory, "DA"): without ALLOCATION_ID
 * it answers the user's default account (ALLOCATION_ID, empty when none was set, and DEFAULT_FLAG,
 * whether one is set); with ALLOCATION_ID it sets it (an empty one clears it) and answers it back.
 */
public class DefaultAccountHandler implements Handler {

    private final Map<String, String> m_defaults = new ConcurrentHashMap<>();

    public static void register(TradingServer server) {
        server.register(AccountRequestFactory.TYPE_DEFAULT_ACCOUNT, new DefaultAccountHandler());
    }

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String set = m.get(FieldTags.ALLOCATION_ID.getKey());
        if (set != null) {
            if (set.isEmpty()) {
                m_defaults.remove(client.username);
            } else {
                m_defaults.put(client.username, set);
            }
        }
        String account = m_defaults.getOrDefault(client.username, "");
        client.send(new ServerMessage(m.type)
                .put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.ALLOCATION_ID.getKey(), account)
                .put(FieldTags.DEFAULT_FLAG.getKey(), String.valueOf(!account.isEmpty())));
    }
}
