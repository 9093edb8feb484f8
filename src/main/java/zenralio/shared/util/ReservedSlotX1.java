/*
 * An empty abstract class with no fields or methods declared.
 */
package zenralio.shared.util;

public abstract class ReservedSlotX1
		{
	}
