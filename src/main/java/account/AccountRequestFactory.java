package account;

import app.brarovia.FieldTags;

import messages.MessageType;

import utils.OptionalValue;

/** The requests for the session's default trade account: read it, or set it (no account clears it). */
public final class AccountRequestFactory {
    /** Message type of the default-account requests. */
    public static final String TYPE_DEFAULT_ACCOUNT = "DA";

    private AccountRequestFactory() {
    }

    public static MessageType createGetRequest() {
        return new MessageType(TYPE_DEFAULT_ACCOUNT);
    }

    public static MessageType createSetRequest(OptionalValue<Account> account) {
        MessageType m = new MessageType(TYPE_DEFAULT_ACCOUNT);
        Account acc = account.orElse(null);
        m.put(FieldTags.ALLOCATION_ID, acc == null ? "" : acc.allocationId() != null ? acc.allocationId() : acc.getAccountId());
        return m;
    }
}
