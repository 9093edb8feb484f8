package login;

import account.AllocationDataHolder;

/**
 * The fields of a successful login reply, each read from the reply when called. getAccounts() is
 * comma-separated, getTokenExpiry() and getServerTime() are in millis. B() is the session secret key,
 * f() the server's public key component. getVerifiedFlag() is "1" when the account is verified,
 * getEligibleFlag() "1" when the user may open an account.
 */
public interface LoginResponseInfo {

    String getAccounts();

    String B();

    String getUserName();

    String getServerVersion();

    boolean isPaper();

    String getDisplayName();

    String getSessionId();

    String getTokenExpiry();

    String getBaseCurrency();

    String getServerTime();

    boolean isReadOnly();

    String f();

    int g();

    int h();

    Integer i();

    String j();

    AllocationDataHolder getAllocationData();

    String l();

    String m();

    int n();

    String getVerifiedFlag();

    String getEligibleFlag();

    String q();

    int r();

    String s();

    String t();

    String u();

    String v();

    String w();

    String x();

    int y();

    String z();
}
