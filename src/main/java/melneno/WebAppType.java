package melneno;

/**
 * Kind of a hosted web app: how its page is reached (REST API host or the iServer), whether it
 * needs an SSO token, whether it gets the injected JavaScript interface, account support, and
 * whether its container is hidden or it sends an explicit "ready" message.
 */
public enum WebAppType {
    RestApi(false, false, false),
    RestApi_SSO(true, false, false),
    RestApi_SSO_JSI(true, true, false),
    RestApi_SSO_HideContainer(true, false, false),
    RestApi_READYMSG(false, false, false),
    IServer(false, true, false),
    IServer_AccountSupport_SSO_JSI(true, true, true);

    private final boolean m_needSSOToken;
    private final boolean m_jsInterface;
    private final boolean m_accountSupport;

    WebAppType(boolean needSSOToken, boolean jsInterface, boolean accountSupport) {
        m_needSSOToken = needSSOToken;
        m_jsInterface = jsInterface;
        m_accountSupport = accountSupport;
    }

    public boolean needSSOToken() {
        return m_needSSOToken;
    }

    public boolean hasJsInterface() {
        return m_jsInterface;
    }

    public boolean accountSupport() {
        return m_accountSupport;
    }

    public boolean hideContainer() {
        return this == RestApi_SSO_HideContainer;
    }

    public boolean waitsForReadyMessage() {
        return this == RestApi_READYMSG;
    }

    public boolean isIServer() {
        return this == IServer || this == IServer_AccountSupport_SSO_JSI;
    }
}
