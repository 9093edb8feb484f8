/*
 * Tracks a fragment's lifecycle as bit flags inherited from the base listener, adding an attached
 * bit. Finish and check queries throw because they do not apply to fragments. Each attach or
 * detach logs the fragment together with every flag currently set. detach also drops the fragment
 * reference, after which isRecreating returns false.
 */
package zenralio.shared.activity.base;

import androidx.fragment.app.Fragment;

import utils.Logger;

public class FragmentStateMask extends ClickIgnoreWhilePendingListener
{
    /**
     * Single bit that attach sets and detach clears, tested through hasFlag.
     */
    public static long attachedFlag = 0x40;
    public Fragment fragment;

    public FragmentStateMask(Fragment fragment)
    {
        super(null);
        this.fragment = fragment;
    }

    @Override
    public void finishUnsupported()
    {
        throw new IllegalArgumentException("Finished state is not applicable to Fragment");
    }

    @Override
    public boolean isFinished()
    {
        throw new IllegalArgumentException("Finished state is not applicable to Fragment");
    }

    @Override
    public boolean checkUnsupported()
    {
        throw new IllegalArgumentException("Check is not applicable to Fragment");
    }

    @Override
    public void logStateChange(String changeDescription)
    {
        // toString is evaluated here, so each log line lists every state set at that moment.
        Logger.debug("FragmentStateMask. New state for " + fragment + " is:" + changeDescription
            + ". States: " + toString());
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        // States are appended in a fixed order, each followed by a space; with no flag set the
        // result is an empty string.
        if (isAttached())
        {
            result.append("attached ");
        }
        if (isCreated())
        {
            result.append("created ");
        }
        if (isPaused())
        {
            result.append("paused ");
        }
        if (isVisible())
        {
            result.append("visible ");
        }
        if (isInstanceSaved())
        {
            result.append("save instance ");
        }
        if (isDestroyed())
        {
            result.append("destroyed ");
        }
        return result.toString();
    }

    /** True while the fragment's activity goes away only to be made again. */
    @Override
    public boolean isRecreating()
    {
        // Also false when the fragment has no activity.
        return fragment != null && fragment.getActivity() != null && fragment.getActivity().isChangingConfigurations();
    }

    public boolean isAttached()
    {
        return hasFlag(attachedFlag);
    }

    public void attach()
    {
        setFlag(attachedFlag);
        logStateChange("Attached");
    }

    public void detach()
    {
        clearFlag(attachedFlag);
        // The log line is written before the reference is cleared, so it still names the fragment.
        logStateChange("Detached");
        fragment = null;
    }
}
