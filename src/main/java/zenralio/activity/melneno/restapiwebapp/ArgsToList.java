/*
 * Wraps a single object into an unmodifiable one-element list through ImmutableListFactory.
 */
package zenralio.activity.melneno.restapiwebapp;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

public abstract class ArgsToList {
	public static List toList(Object o)
	{
		return ImmutableListFactory.toUnmodifiableList(new Object[]{o});
	}
}
