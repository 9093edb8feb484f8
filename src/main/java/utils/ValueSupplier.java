/*
 * Single-method source of a value, returned as an untyped Object.
 */
package utils;

public interface ValueSupplier
{
	public Object getValue();
}
