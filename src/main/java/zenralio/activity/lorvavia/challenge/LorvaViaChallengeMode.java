package zenralio.activity.lorvavia.challenge;

/**
 * States challenge screen can have.
 */
public enum LorvaViaChallengeMode
{
    /**
     * Only PIN and PIN_SEAMLESS complete a login. The controller also treats CONTACT_US_PIN like a
     * server-delivered challenge, even though its flag is false.
     */
    PIN(true, true),
    PIN_SEAMLESS(true, true),
    PIN_AND_CHALLENGE(false, false),
    CONTACT_US_PIN(false, false);

    private final boolean m_doLogin;
    /**
     * Whether the challenge is delivered from the server, rather than entered on the challenge screen.
     */
    private final boolean m_challengeDeliveredFromServer;


    LorvaViaChallengeMode(boolean doLogin, boolean challengeDeliveredFromServer)
    {
        m_doLogin = doLogin;
        m_challengeDeliveredFromServer = challengeDeliveredFromServer;
    }


    public boolean challengeDeliveredFromServer()
    {
        return m_challengeDeliveredFromServer;
    }


    public boolean doLogin()
    {
        return m_doLogin;
    }
}
