package orders;

import control.AppConfig;

import messages.ApiError;

/** Gets the position of the order's contract in an account (AppConfig.subscribePositions). */
public interface PositionCallback extends AppConfig.MessageHandler {

    void onFailed(String error);

    void onPositions(PositionDataHolder positions);

    @Override
    default void onMessage(ApiError reply) {
        onPositions(PositionDataHolder.fromReply(reply));
    }

    @Override
    default void onFailure(String reason) {
        onFailed(reason);
    }
}
