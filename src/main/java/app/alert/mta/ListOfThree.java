/*
 * Builds an unmodifiable three-element list, in argument order, through ImmutableListFactory.
 */
package app.alert.mta;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ListOfThree {

	public static List listOf(final Object v1, final Object v2, final Object v3) {
		return ImmutableListFactory.toUnmodifiableList(new Object[]{v1, v2, v3});
	}
}
