/*
 * Intro descriptor base created with a null ID; withSuffix appends "_andr_fi" once, so "X" and
 * "X_andr_fi" both give "X_andr_fi".
 */
package app.feature;

import zenralio.shared.intro.IntroDescriptor;

public abstract class FeatureIntroDescriptor extends IntroDescriptor {

	protected FeatureIntroDescriptor() {
		super(null);
	}

	public static String withSuffix(String s) {
		if (!s.endsWith("_andr_fi"))
			s += "_andr_fi";
		return s;
	}

}
