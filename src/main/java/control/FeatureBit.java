/*
 * Defines numbered feature bits and tests them against a BigInteger mask of enabled features. Each
 * instance is registered, as it is built, in one static set that all instances share.
 * describeFeatures lists every registered bit that the mask has on, in the set's iteration order.
 */
package control;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import utils.Logger;

import strings.StringUtils;

public class FeatureBit
{
	public static Set registry = new HashSet();
	
	public final int bit;
	public final String name;
	
	public FeatureBit( int bit, String name)
	{
		this.bit = bit;
		this.name = name;
		Iterator iterator = registry.iterator();
		while ( iterator.hasNext())
		{
			FeatureBit thisBit = (FeatureBit) iterator.next();
			// A registered bit judged equal to this one is only logged, and construction goes on.
			// When equals matches, the add below leaves the earlier instance in the set, so its
			// name is the one describeFeatures reports.
			if (StringUtils.areEqual(this,thisBit))
			{
				String desc = "Attempt to add duplicate feature bit: " +bit+ " name:" +thisBit.getName()+ " duplicate:" +name;
				Logger.error(desc, new Exception(desc));
			}
		}
		registry.add( this);
	}
	
	/**
	 * Tests a bit index counted from the least significant end: with bit 3, a mask of 8 gives true
	 * and a mask of 7 gives false.
	 */
	public final boolean isSet( BigInteger features) { return features.testBit( bit); }
	public int getBit() { return bit; }
	public String getName() { return name; }
	
	public static String describeFeatures( BigInteger features)
	{
		StringBuilder out = new StringBuilder(" On features:\n");
		Iterator iterator = registry.iterator();
		while ( iterator.hasNext())
		{
			FeatureBit bit = (FeatureBit) iterator.next();
			if (bit.isSet( features))
			{
				// Each entry reads as name(bit); for a registered bit 3 and mask 8 the result is "
				// On features:\n" followed by that bit's name and "(3);".
				out.append( bit.getName() + "(" + bit.getBit() + ");");
			}
		}
		return out.toString();
	}
	
	@Override public boolean equals(Object o)
	{
		if (o == this) return true;
		if (!(o instanceof FeatureBit)) return false;
		FeatureBit fb = (FeatureBit)o;
		return StringUtils.areEqual(bit,fb.bit);
	}
	
	@Override public int hashCode()
	{
		return bit * 17;
	}

}
