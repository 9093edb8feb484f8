/*
 * Intro descriptor that can be locked off at construction, so setEnabled(true) still stores false
 * when forceDisabled is set.
 */
package app.feature;

import zenralio.shared.app.AppContext;
import zenralio.shared.intro.IntroDescriptor;

import strings.StringUtils;

public class LockableIntroDescriptor extends IntroDescriptor {

	public final boolean forceDisabled;

	public LockableIntroDescriptor(final String id) {
		this(id, false);
	}

	public LockableIntroDescriptor(final String id, final boolean forceDisabled) {
		super(id);
		this.forceDisabled = forceDisabled;
	}

	/**
	 * Static check against the feature registry; null or empty names are never available.
	 */
	public static boolean isAvailable(final String featureName) {
		return StringUtils.isNotEmpty(featureName)
				&& AppContext.instance().featureRegistry()
				.isEnabled(featureName);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(!this.forceDisabled && enabled);
	}
}
