/*
 * Pairs a Number with a tag; toString gives the class name, tag and value, such as "pkg.Cls,
 * [bid]: 5".
 */
package marketdata;

public abstract class TaggedValue
{
    public final Number value;
    public final String tag;

    public TaggedValue(final Number theValue, final String theTag)
    {
        value    = theValue;
        tag      = theTag;
    }

    public Number getValue()
    {
        return value;
    }
    
    public String toString()
    {
        return String.format("%s, [%s]: %s", getClass().getName(), tag, value);
    }
}
