/*
 * An insertion-ordered collection of Integer flags that skips duplicates on add, addAll and merge.
 * It is backed by a CopyOnWriteArrayList, so iteration works over a snapshot while other code
 * adds. The constructors copy or merge other flag sets, and a null argument yields an empty set.
 */
package marketdata;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IntFlags
{
    public final List<Integer> values;

    public static final IntFlags EMPTY = new IntFlags();
    
    public IntFlags()
    {
        values = new CopyOnWriteArrayList<Integer>();
    }
    
    public IntFlags(Integer... theValues)
    {
        values = theValues != null ? new CopyOnWriteArrayList<Integer>(theValues) :
                                     new CopyOnWriteArrayList<Integer>();
    }
    
    public IntFlags(IntFlags other)
    {
        values = other != null ? new CopyOnWriteArrayList<Integer>(other.getValues()) :
                                 new CopyOnWriteArrayList<Integer>();
    }
    
    public IntFlags(IntFlags... theValues)
    {
        values = new CopyOnWriteArrayList<Integer>();
        if (theValues != null)
        {
            for (IntFlags flags : theValues)
            {
                // Merges in order through add, so a value in several inputs is kept once at its
                // first position; null entries are skipped by merge.
                merge(flags);
            }
        }
    }

    public IntFlags(IntFlags another, Collection flags)
    {
        this(another);
        addAll(flags);
    }

    public IntFlags add(Integer value)
    {
        // contains uses equals, so an equal Integer is not added twice.
        if (!values.contains(value))
        {
            values.add(value);
        }
        return this;
    }
    
    public IntFlags addAll(Collection _values)
    {
        if (_values == null)
        {
            return this;
        }
        
        Iterator<Integer> eachValue = _values.iterator();
        while (eachValue.hasNext())
        {
            add(eachValue.next());
        }
        return this;
    }
    
    public IntFlags merge(IntFlags flags)
    {
        if (flags == null)
        {
            return this;
        }
        return addAll(flags.getValues());
    }
    
    public void clear()
    {
        values.clear();
    }
    
    /** The flags' values, in the order they were added. */
    public List<Integer> flags() { return values; }

    /**
     * Returns the live backing list rather than a copy, so changes made through it affect this
     * object.
     */
    public Collection getValues()
    {
        return values;
    }
    
    public String toString()
    {
        if (values.isEmpty())
        {
            return "[]";
        }

        // Sized at 16 characters per value as a starting capacity. A set holding 1 and 2 gives
        // "Int Flags [1, 2]", while an empty set gives "[]".
        StringBuilder builder = new StringBuilder(values.size() * 16);
        builder.append("Int Flags [");
        Iterator<Integer> eachValue = values.iterator();
        while (eachValue.hasNext())
        {
            builder.append(eachValue.next());
            if (eachValue.hasNext())
            {
                builder.append(", ");
            }
        }
        builder.append(']');
        
        return builder.toString();
    }
}
