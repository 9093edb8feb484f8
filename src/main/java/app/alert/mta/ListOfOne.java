/*
 * Wraps one value in an unmodifiable list through ImmutableListFactory.
 */
package app.alert.mta;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ListOfOne {

	public static List listOf(final Object v1) {
		return ImmutableListFactory.toUnmodifiableList(new Object[]{v1});
	}
}
