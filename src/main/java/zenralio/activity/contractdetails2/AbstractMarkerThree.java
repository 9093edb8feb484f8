/*
 * Declares an empty abstract class with no fields or methods of its own.
 */
package zenralio.activity.contractdetails2;

public abstract class AbstractMarkerThree
{
}
