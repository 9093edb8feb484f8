/*
 * Parses version strings into a numeric major and minor pair and compares them. parse puts the
 * digits before the first non-digit into major and every later digit into minor, and a part with
 * no usable digits stays Long.MIN_VALUE. isVersionAtMost returns false for an empty input and true
 * for identical strings. Otherwise it parses both strings, compares them with isAtMost, and
 * returns false if that throws.
 */
package app.buildconfig;

import utils.Logger;

import strings.StringUtils;

public class BuildVersion
{
    public final long major;
    public final long minor;

    public BuildVersion(final long major, final long minor)
    {
        super();
        this.major = major;
        this.minor = minor;
    }

    public static boolean isVersionAtMost(final String buildVersion, final String compateToBuildVersion)
    {
        if(StringUtils.isEmpty(buildVersion) || StringUtils.isEmpty(compateToBuildVersion))
        {
            Logger.log("Unable to compare build versions!" + " buildVersion:" + buildVersion + " compateToBuildVersion:" + compateToBuildVersion);
            return false;
        }

        if(StringUtils.areEqual(buildVersion, compateToBuildVersion))
            return true;

        try
        {
            return parse(buildVersion).isAtMost(parse(compateToBuildVersion));
        } catch(Exception ignored)
        {
        }

        return false;
    }

    public static BuildVersion parse(final String buildVersion)
    {
        final StringBuffer majorBuffer = new StringBuffer();
        final StringBuffer minorBuffer = new StringBuffer();
        boolean major = true;
        // Every digit after the first separator joins minor, so "12.3.4" gives major 12 and minor
        // 34. An input such as "v2" hits a non-digit first, leaves major empty and gives minor 2.
        for(int i = 0; buildVersion != null && i < buildVersion.length(); i++)
        {
            char c = buildVersion.charAt(i);
            if(Character.isDigit(c))
            {
                if(major)
                    majorBuffer.append(c);
                else
                    minorBuffer.append(c);
            }
            else
            {
                major = false;
            }
        }

        // MIN_VALUE is used when a part is empty or too long for a long. It sorts below any parsed
        // value, so "5" with no minor counts as at most "5.0".
        long majorVer = Long.MIN_VALUE;
        long minorVer = Long.MIN_VALUE;

        try
        {
            majorVer = Long.parseLong(majorBuffer.toString());
        }catch(Exception ignored){}

        try
        {
            minorVer = Long.parseLong(minorBuffer.toString());
        }catch(Exception ignored){}

        return new BuildVersion(majorVer, minorVer);
    }

    public boolean isAtMost(BuildVersion bv)
    {
        if(bv == null)
            return false;

        // Majors are compared first and minors only break ties: 3.9 vs 4.0 is true because 3 < 4,
        // and 4.2 vs 4.1 is false.
        return major < bv.major || (major == bv.major && minor <= bv.minor);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof BuildVersion && major == ((BuildVersion)obj).major &&
               minor == ((BuildVersion)obj).minor;
    }

    @Override
    public int hashCode()
    {
        // Equal versions have equal sums, so this stays consistent with equals even when the long
        // sum wraps before the cast.
        return (int)(major + minor);
    }

    @Override
    public String toString()
    {
        return (Logger.isUndefined(major) ? "*"  : major) + "-" +
               (Logger.isUndefined(minor) ? "*" : minor);
    }
}
