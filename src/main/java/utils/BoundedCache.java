/*
 * Holds a size limit, a lifetime in milliseconds and a HashMap; PrefixedLogger builds one with 200
 * and 10000 by default.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

public class BoundedCache
{
	public final int maxSize;
	public final long ttlMillis;
	public final Map cache;
	
	public BoundedCache(int p_MaxSize, long p_TtlInMillis)
	{
		cache = new HashMap();
		maxSize = p_MaxSize;
		ttlMillis = p_TtlInMillis;
	}
}
