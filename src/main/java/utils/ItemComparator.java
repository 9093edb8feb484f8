/*
 * Two-object ordering callback that ResultHandler.sortWith receives.
 */
package utils;

public interface ItemComparator
{
	int compare(Object obj1, Object obj2);
}
