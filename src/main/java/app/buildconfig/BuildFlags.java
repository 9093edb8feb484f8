/*
 * Holds process-wide build switches as mutable static booleans with plain getters and setters, and
 * nothing here synchronizes them. Each flag reads false until its setter runs or the field is
 * assigned, and regionalBuild has no setter, only direct assignment.
 */
package app.buildconfig;

public abstract class BuildFlags
{
    public static boolean debugEnabled ;
    public static boolean testEnabled;

    public final static String defaultTag = null;

    public static void setDebugEnabled(boolean enabled)
    {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    public static void setTestEnabled(boolean enabled)
    {
        testEnabled = enabled;
    }

    public static boolean isTestEnabled()
    {
        return testEnabled;
    }

    /** Regional builds upload logs to the regional log server (LogManager). False by default. */
    public static boolean regionalBuild;

    public static boolean isRegionalBuild()
    {
        return regionalBuild;
    }
}
