package zenralio.shared.activity.orders;

import app.brarovia.FieldTags;

import control.EventContractData;

import messages.MessageType;

import org.json.JSONException;

/** Asks for the user's price-cap presets of a contract and side ("PCG"). */
public class PriceCapGetPresetRequest extends MessageType {
    public static final String MESSAGE_TYPE = "PCG";

    public PriceCapGetPresetRequest(String conid, EventContractData.Side side) throws JSONException {
        super(MESSAGE_TYPE);
        put(FieldTags.CONID, conid);
        if (side != null) {
            put(FieldTags.SIDE, side.name());
        }
    }
}
