package contract;

import messages.MessageType;

/**
 * The data of one contract as the server sent it: the fields of the contract's reply.
 */
public class ContractData {
    public final MessageType fields;

    public ContractData(MessageType fields) {
        this.fields = fields;
    }

    public MessageType getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "ContractData[" + fields + "]";
    }
}
