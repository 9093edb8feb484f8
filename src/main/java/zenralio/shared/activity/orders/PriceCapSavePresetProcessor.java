package zenralio.shared.activity.orders;

import control.AppConfig;

import messages.ApiError;

import utils.Logger;

/** Logs the outcome of storing a price-cap preset; nothing on the screen waits for it. */
public class PriceCapSavePresetProcessor implements AppConfig.MessageHandler {

    @Override
    public void onMessage(ApiError reply) {
        Logger.log("PriceCap preset saved", true);
    }

    @Override
    public void onFailure(String reason) {
        Logger.warning("PriceCap preset save failed: " + reason);
    }
}
