/*
 * Builds a ComboContract from a list of Field entries: parsed security types become the legs, and
 * every other parsed value is added to the contract's fields.
 */
package app.contracts2;

import app.brarovia.FieldTags;
import app.brarovia.FieldValue;
import brarovia.StringValue;

import java.util.List;

import messages.Field;
import messages.MessageUtil;

public class ComboContract extends ContractBase {

	public List  legs;
	public ContractSection extra;

	/**
	 * Create instance from list of fields.
	 *
	 * @param source the source
	 *
	 * @return the new instance
	 */
	public static ComboContract fromList( List source ) {
		ComboContract target = new ComboContract();
		int size = source.size();
		for ( int i = 0; i < size; i++ ) {
			Field f = ( Field ) source.get( i );
			FieldTags.TagHandler tag = FieldTags.forTag( f.getTag() );
			FieldValue high = tag.parse( f.getValue() );
			if( tag == FieldTags.SEC_TYPES) {
				// A ';'-separated code list such as "STK;OPT" becomes [STOCK, OPTIONS], and
				// unknown codes map to UNKNOWN.
				target.legs = SecurityType.parse( ((StringValue)high).getValue());
			}else {
				target.add( high );
			}
		}

		// The whole source list is passed to the section parser.
		if( MessageUtil.contains( source, FieldTags.SECTION) ) {

			target.extra = ContractSection.fromList( source);
		}

		return target;
	}
}
