/*
 * Base for tagged values holding an Integer.
 */
package marketdata;

public abstract class IntTaggedValue extends TaggedValue
{
    public IntTaggedValue(final Integer theValue, final String theTag)
    {
        super(theValue, theTag);
    }
}
