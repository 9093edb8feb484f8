/*
 * Extends MarginPair with a third value; toString lists all three, reading the first two from the
 * parent's fields.
 */
package utils;

public class TripleData<A, B, C> extends MarginPair<A, B> implements java.io.Serializable
{
	public final C valueThree;
	
	public TripleData(A value1, B value2, C value3)
	{
		super(value1, value2);
		valueThree = value3;
	}
	
	public C getValueThree()
	{
		return valueThree;
    }
	
	@Override
	public String toString()
	{
		return "TripleData [m_valOne=" + valueOne + ", m_valTwo=" + valueTwo + ", m_valThree=" + valueThree + "]";
    }
}
