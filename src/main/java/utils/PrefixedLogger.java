/*
 * Logger that puts a fixed prefix and a space before each message and passes the message to the
 * static Logger at the matching level. It answers the log-all query from AppConfig and the
 * external-log query from Logger. The constructor also builds a BoundedCache from its limit and
 * interval.
 */
package utils;

import control.AppConfig;

public class PrefixedLogger implements logging.LogHandler, logging.Logger, z8.ILogger
{
	public final String prefix;
	public final BoundedCache limiter;
	
	public PrefixedLogger(String p)
	{
		// The defaults are a limit of 200 and an interval of 10000.
		this(p, 200, 10000);
	}
	
	public PrefixedLogger(String p_Prefix, int limit, long timeInterval)
	{
		prefix = p_Prefix;
		limiter = new BoundedCache(limit, timeInterval);
	}
	
	@Override
	public void debug(String text)
	{
		Logger.debug(prefixMessage(text, prefix));
	}
	
	@Override
	public void log(String text)
	{
		Logger.log(prefixMessage(text, prefix));
	}
	
	@Override
	public void log(String text, boolean recordDuplicates)
	{
		Logger.log(prefixMessage(text, prefix), recordDuplicates);
	}
	
	@Override
	public void err(String text)
	{
		Logger.err(prefixMessage(text, prefix));
	}
	
	@Override
	public void err(String message, Throwable e)
	{
		Logger.err(prefixMessage(message, prefix), e);
	}
	
	@Override
	public void err(Exception e)
	{
		// Only the exception's message is logged, without its stack; a null message yields the
		// prefix followed by "null".
		Logger.err(prefixMessage(e.getMessage(), prefix));
	}
	
	@Override
	public void warning(String text)
	{
		Logger.warning(prefixMessage(text, prefix));
	}
	
	@Override
	public boolean logAll()
	{
		return AppConfig.isLogAllEnabled();
	}
	
	@Override
	public boolean extLogEnabled()
	{
		return Logger.isExtLogEnabled();
	}
	
	public static String prefixMessage(String text, String prefix)
	{
		// For example, prefix "[Net]" and text "down" give "[Net] down".
		return prefix + " " + text;
	}
	
	@Override
	public String getErrorDetails(Throwable e)
	{
		return LogManager.formatThrowable(e);
	}
}
