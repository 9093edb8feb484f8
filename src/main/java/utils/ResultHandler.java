/*
 * Receives items and an ItemComparator that defines their order.
 */
package utils;

public interface ResultHandler
{
	void sortWith(Object items, ItemComparator sorter);
}
