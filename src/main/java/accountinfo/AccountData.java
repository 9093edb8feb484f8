package accountinfo;

/**
 * Data of the logged-in account (AppSession.getAccountData).
 */
public class AccountData {
}
