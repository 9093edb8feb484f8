/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import java.io.IOException;

/**
 * Answers the messages of one type. Register one per message type with TradingServer.register.
 */
public interface Handler {

    void handle(ClientSession client, ServerMessage message) throws IOException;
}
