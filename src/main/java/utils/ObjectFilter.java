/*
 * Single-method test that tells whether a value is accepted.
 */
package utils;

public interface ObjectFilter
{
	boolean accept(Object value);
}
