/*
 * PrefixedLogger variant that first passes each message through
 * BaseUIUtil.buildCombinedAccountInfo, then lets the parent add its prefix and log. Only the text
 * changes; the Throwable and the boolean flag pass through unchanged. err(Exception) is not
 * overridden, so exception messages reach the parent without that step.
 */
package utils;

import zenralio.shared.util.BaseUIUtil;

public class LocalizedLogger extends PrefixedLogger
{
	public LocalizedLogger(String s)
	{
		super(s);
    }
	
	@Override
	public void debug(String text)
	{
		super.debug(BaseUIUtil.buildCombinedAccountInfo(text));
	}
	
	@Override
	public void log(String text)
	{
		super.log(BaseUIUtil.buildCombinedAccountInfo(text));
	}
	
	@Override
	public void err(String text)
	{
		super.err(BaseUIUtil.buildCombinedAccountInfo(text));
	}
	
	@Override
	public void warning(String text)
	{
		super.warning(BaseUIUtil.buildCombinedAccountInfo(text));
	}
	
	@Override
	public void log(String text, boolean printStackTrace)
	{
		super.log(BaseUIUtil.buildCombinedAccountInfo(text), printStackTrace);
	}
	
	@Override
	public void err(String message, Throwable e)
	{
		super.err(BaseUIUtil.buildCombinedAccountInfo(message), e);
	}
}
