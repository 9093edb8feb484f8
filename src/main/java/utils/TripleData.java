package utils;

/**
 * Adds a third value to the two held by MarginPair.
 */
public class TripleData extends MarginPair
{
	public final Object valueThree;
	
	public TripleData(Object value1, Object value2, Object value3)
	{
		super(value1, value2);
		valueThree = value3;
	}
	
	public Object getValueThree()
	{
		return valueThree;
    }
	
	@Override
	public String toString()
	{
		return "TripleData [m_valOne=" + valueOne + ", m_valTwo=" + valueTwo + ", m_valThree=" + valueThree + "]";
    }
}
