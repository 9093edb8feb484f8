package zenralio.shared.auth.token;

import auth.DHAuthCode;

/**
 * Region of the authentication server that a login goes to, known by its id. An id the app does
 * not know gives UNKNOWN.
 */
public enum AuthRegion
{
	AMERICAS("us"),
	EUROPE("eu"),
	ASIA_PACIFIC("ap"),
	UNKNOWN("");

	private final String m_id;

	AuthRegion(String id)
	{
		m_id = id;
	}

	public String id()
	{
		return m_id;
	}

	public boolean isUnknown()
	{
		return this == UNKNOWN;
	}

	public static AuthRegion defaultRegion()
	{
		return AMERICAS;
	}

	public static AuthRegion fromId(String id)
	{
		if (id != null && !id.isEmpty())
		{
			for (AuthRegion region : values())
			{
				if (region.m_id.equalsIgnoreCase(id))
				{
					return region;
				}
			}
		}
		return UNKNOWN;
	}

	public static AuthRegion fromAuthCode(DHAuthCode authCode)
	{
		return authCode == null ? UNKNOWN : fromId(authCode.region());
	}
}
