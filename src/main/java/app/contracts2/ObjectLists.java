package app.contracts2;

import zenralio.activity.base.ImmutableListFactory;

import java.util.List;

/**
 * Utility class to hold Objects
 */
public abstract class ObjectLists {

	/**
	 *
	 * @param first the first entry
	 * @param second the second entry
	 * @param third the third entry
	 * @return the list
	 */
	public static List listOf( Object first, Object second, Object third ) {
		// Returns the three arguments as one list, in argument order.
		return ImmutableListFactory.toUnmodifiableList(new Object[]{first, second, third});
	}
}
