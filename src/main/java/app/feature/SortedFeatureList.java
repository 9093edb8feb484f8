/*
 * FeatureList subclass built empty, with a static TreeSet named SORTED shared by every instance.
 */
package app.feature;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SortedFeatureList extends FeatureList {
	public static final Set SORTED = new TreeSet();

	public SortedFeatureList() {
		super();
		final Iterator iterator = iterator();
		if (iterator.hasNext()) {
			FeatureIntroDescriptor.class.cast(iterator.next());
			throw null;
		}
	}

}
