/*
 * Interface constants: one shared DefaultServiceApi instance and the APP network status.
 */
package utils;

public interface DefaultHolder
{
	ServiceApi DEFAULT_IMPL = new DefaultServiceApi();
	NetworkStatus networkStatus = NetworkStatus.APP;
}
