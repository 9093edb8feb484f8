package contracts;

import app.brarovia.FieldTags;

import control.AppConfig;

import messages.MessageType;

/** The keys of a request about one contract: a contract message naming its "conid@exchange". */
public final class ContractKeys {
    private ContractKeys() {
    }

    public static MessageType build(String conidEx) {
        return new MessageType(AppConfig.TYPE_CONTRACT).put(FieldTags.CONIDEX, conidEx);
    }
}
