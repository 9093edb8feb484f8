package login;

import account.AllocationDataHolder;

/**
 * The fields of a successful login reply, each read from the reply when called. The getters the
 * session uses: A() accounts (comma-separated), B() session secret key, C() user name, D() server
 * version, E() paper session, F() display name, a() session id, b() token expiry (millis),
 * c() base currency, d() server time (millis), e() read-only session, f() the server's public key
 * component, o() "1" when the account is verified, p() "1" when the user may open an account.
 */
public interface LoginResponseInfo {

    String A();

    String B();

    String C();

    String D();

    boolean E();

    String F();

    String a();

    String b();

    String c();

    String d();

    boolean e();

    String f();

    int g();

    int h();

    Integer i();

    String j();

    AllocationDataHolder k();

    String l();

    String m();

    int n();

    String o();

    String p();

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
