/*
 * Thread that sleeps delayMillis, then runs task once, or repeatedly every periodMillis when the
 * period is nonzero. scheduleOnce and schedule build one and start it. Errors thrown by the task
 * are logged and do not end the loop. An interrupt during either sleep ends execute, and that is
 * how cancel stops the timer.
 */
package utils;

public class TimerThread extends threads.NamedThread
{
	public final long delayMillis, periodMillis;
	public final Runnable task;
	
	public TimerThread(String name, long delayMillis, long periodMillis, Runnable task)
	{
		super(name);
		this.delayMillis = delayMillis;
		this.periodMillis = periodMillis;
		this.task = task;
	}
	
	public static TimerThread scheduleOnce(String name, long delayMillis, Runnable task)
	{
		TimerThread thread = new TimerThread(name, delayMillis, 0, task);
		thread.start();
		return thread;
	}
	
	public static TimerThread schedule(String name, long delayMillis, long periodMillis, Runnable task)
	{
		TimerThread thread = new TimerThread(name, delayMillis, periodMillis, task);
		thread.start();
		return thread;
	}
	
	@Override
	public void execute()
	{
		try
		{
			Thread.sleep(delayMillis);
		}
		catch (InterruptedException e)
		{
			if(Logger.isExtLogEnabled())
			{
				Logger.log(MessageBuilder.concat("Timer ", getName(), " interrupted"));
			}
			return;
		}
		
		// isActive is inherited; the loop also ends as soon as it returns false.
		while(this.isAlive() && isActive())
		{
			try
			{
				task.run();
			}
			catch(Throwable e)
			{
				// Catching Throwable keeps a failing task from killing the timer; the next period
				// runs as usual.
				Logger.err(MessageBuilder.concat("Error execution timer ", getName(), " task: ",  LogManager.formatThrowable(e)), e);
			}
			
			// A period of 0 means a single run.
			if(periodMillis == 0)
			{
				break;
			}
			
			try
			{
				Thread.sleep(periodMillis);
			}
			catch (InterruptedException e)
			{
				if(Logger.isExtLogEnabled())
				{
					Logger.log(MessageBuilder.concat("Timer ", getName(), " interrupted"));
				}
				break;
			}
		}
	}
	
	/**
	 * An interrupt during task.run takes effect at the next sleep, which then throws at once.
	 */
	public void cancel()
	{
		if(this.isAlive())
		{
			this.interrupt();
		}
	}
}
