/*
 * Map that keeps its keys in first-insertion order. store appends a key to keyList only when it is
 * new, then puts the value into dataMap. Storing an existing key again replaces its value but
 * keeps its position. entries enumerates keys, not values.
 */
package utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OrderedMap
{
	public final Vector keyList = new Vector();
	public final Hashtable dataMap = new Hashtable();

	public synchronized Enumeration entries()
	{
		return keyList.elements();
	}

	public synchronized Object store(Object key, Object value)
	{
		// The linear search makes each store cost grow with the number of keys.
		int idx = keyList.indexOf(key);

		if(idx == -1)
		{
			keyList.addElement(key);
		}

		return dataMap.put(key, value);
	}

	public Object lookupValue(Object key)
	{
		return dataMap.get(key);
	}
}
