package accountinfo;

/**
 * Data of the logged-in account (AppSession.getAccountData).
 */
public class AccountData {

    /** The auth params of the login the account data belongs to. */
    public volatile com.connection.auth2.MobileAuthParams authParams;

    /** A new authentication starts with the params: the data belongs to it from now on. */
    public void resetAuth(com.connection.auth2.MobileAuthParams params) {
        authParams = params;
    }
}
