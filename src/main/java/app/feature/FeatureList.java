/*
 * Raw ArrayList base for feature descriptor lists, built empty or copied from a collection.
 */
package app.feature;

import java.util.ArrayList;
import java.util.Collection;

public abstract class FeatureList extends ArrayList {

	public FeatureList() {
		super();
	}

	public FeatureList(final Collection collection) {
		super(collection);
	}

}
