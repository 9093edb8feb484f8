package description;

/**
 * Short description of a screen (its name), used to tell which screen the user is on. The
 * current description is kept until a screen records another one or it is reset.
 */
public class ActivityDescription
{
	public static final ActivityDescription STARTUP = new ActivityDescription("Startup");

	private static volatile ActivityDescription s_current;

	private final String m_name;

	public ActivityDescription(String name)
	{
		m_name = name;
	}

	public ActivityDescription(Class<?> screenClass)
	{
		this(screenClass.getSimpleName());
	}

	public String name()
	{
		return m_name;
	}

	public static void setCurrent(ActivityDescription description)
	{
		s_current = description;
	}

	public static ActivityDescription current()
	{
		return s_current;
	}

	/** Forgets the current description. */
	public static void reset()
	{
		s_current = null;
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
