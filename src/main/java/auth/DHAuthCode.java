package auth;

import java.io.Serializable;

/**
 * One-time REST authentication code handed to the app at start, with the id of the region whose
 * authentication server issued it. Passed to the login screen as an intent extra.
 */
public class DHAuthCode implements Serializable, session.LoginToken
{
	private static final long serialVersionUID = 1L;

	private final String m_code;
	private final String m_region;

	public DHAuthCode(String code, String region)
	{
		m_code = code;
		m_region = region;
	}

	public String code()
	{
		return m_code;
	}

	public String region()
	{
		return m_region;
	}

	/** A code is usable when it is not empty. */
	public boolean isValid()
	{
		return m_code != null && !m_code.isEmpty();
	}

	@Override
	public String toString()
	{
		return "DHAuthCode[region=" + m_region + ", code=" + (isValid() ? "***" : "<empty>") + "]";
	}
}
