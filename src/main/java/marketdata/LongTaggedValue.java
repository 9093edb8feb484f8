/*
 * Base for tagged values holding a long, which is boxed to Long.
 */
package marketdata;

public abstract class LongTaggedValue extends TaggedValue
{
    public LongTaggedValue(final long theValue, final String theTag)
    {
        super(theValue, theTag);
    }
}
