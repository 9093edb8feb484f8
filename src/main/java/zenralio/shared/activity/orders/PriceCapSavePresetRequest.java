package zenralio.shared.activity.orders;

import app.brarovia.FieldTags;

import control.EventContractData;

import messages.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores a price-cap preset of a contract and side for the user ("PCS"). */
public class PriceCapSavePresetRequest extends MessageType {
    public static final String MESSAGE_TYPE = "PCS";

    public PriceCapSavePresetRequest(PriceCapPreset preset, String conid, EventContractData.Side side) throws JSONException {
        super(MESSAGE_TYPE);
        put(FieldTags.CONID, conid);
        if (side != null) {
            put(FieldTags.SIDE, side.name());
        }
        put(FieldTags.DATA, toFields(preset).toString());
    }

    /** The preset's fields as the rules request takes them (a copy). */
    public static JSONObject toFields(PriceCapPreset preset) throws JSONException {
        JSONObject fields = new JSONObject(preset.getFields().toString());
        if (preset.getName() != null) {
            fields.put("name", preset.getName());
        }
        return fields;
    }
}
