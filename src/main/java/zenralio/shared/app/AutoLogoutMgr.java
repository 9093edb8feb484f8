package zenralio.shared.app;

/**
 * Tracks an automatic logout (after the session timed out) that has started but whose screen
 * change has not happened yet. Showing the welcome screen completes it.
 */
public final class AutoLogoutMgr
{
	private static volatile boolean s_pending;

	private AutoLogoutMgr()
	{
	}

	/** Marks an automatic logout as started. */
	public static void onAutoLogout()
	{
		s_pending = true;
	}

	public static boolean isPending()
	{
		return s_pending;
	}

	public static boolean isLogoutPending()
	{
		return s_pending;
	}

	/** The welcome screen is shown after logout: nothing is pending any more. */
	public static void onWelcomeShown()
	{
		s_pending = false;
	}
}
