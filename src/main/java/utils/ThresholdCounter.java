/*
 * Counts calls and runs onThreshold when the count reaches threshold, then starts counting again
 * from zero. When timeoutMillis is nonzero and more than that time has passed since the last
 * counted call, the count restarts before the current call is added. Example with threshold 3 and
 * timeout 1000: calls at 0, 500 and 2000 ms leave the count at 1, because the gap of 1500 ms
 * resets it.
 */
package utils;

public class ThresholdCounter
{
	public final int threshold;
	public final long timeoutMillis;
	public int count;
	public Runnable onThreshold;
	public long lastCallTime;
	
	public int getCount() {
		return count;
	}
	
	public ThresholdCounter(int p_Threshold, Runnable p_OnThreshold, long p_TimeoutMillis)
	{
		timeoutMillis = p_TimeoutMillis;
		threshold = p_Threshold;
		onThreshold = p_OnThreshold;
    }
	
	public void increment()
	{
		final long now = System.currentTimeMillis();
		
		if(timeoutMillis != 0 && lastCallTime > 0)
		{
			final long timeOut = now - lastCallTime;
			
			if(timeOut > timeoutMillis)
			{
				count = 0;
			}
		}
		
		count++;
		
		if(count >= threshold)
		{
			// Clearing lastCallTime means the next call after a trigger is never timed against an
			// earlier one.
			lastCallTime = 0;
			count = 0;
			
			if(onThreshold != null)
			{
				onThreshold.run();
			}
		}
		else
		{
			lastCallTime = now;
		}
    }
}
