package app.contracts2;

import control.Record;

import app.brarovia.FieldTags;

import java.util.List;

import messages.AnnotationResult;
import messages.Field;

public abstract class ContractBase extends AnnotationResult {

	/**
	 * ctor
	 */
	public ContractBase() {
		super( "" );
	}

	/**
	 * copy ctor - for subclasses
	 */
	public ContractBase( ContractBase target ) {
		super( target);
	}

	/**
	 * Check if there is a flag field in the given fields
	 */
	public static boolean hasFlag(List source) {
		// Only tags are compared, and an empty list gives false.
		int size = source.size();
		for (int i=0;i<size;i++){
			Field f = (Field) source.get(i);
			if ( f.getTag() == FieldTags.FLAG.getTag()){
				return  true;
			}
		}
		return  false;
	}

	/**
	 * Add all from another instance
	 */
	public void addAll( ContractBase source) {
		this.getFields().addAll( source.getFields());
	}

	/**
	 * Gets code/conid value
	 *
	 * @return the conid value
	 */
	public String getCodeText() {
		return FieldTags.CODE.get( this );
	}

	/**
	 * Get contract name.
	 *
	 * @return the contract name
	 */
	public String getNameText() {

		return FieldTags.NAME.get( this );
	}

	/**
	 * Gets type text.
	 *
	 * @return the type text
	 */
	public String getTypeText() {
		return FieldTags.SEC_TYPE.get( this );
	}

	public boolean isUnflagged(){
		// This is true when a flag field exists but no sec-type field does.
		return  (FieldTags.FLAG.get(this) != null && FieldTags.SEC_TYPE.get(this) == null );
	}

	public String getPrefix() {
		// When IS_PAXOS is set, the prefix field is never read.
		return Record.IS_PAXOS ? "PaXoS" : FieldTags.PREFIX.get(this);
	}

	/**
	 * Gets symbol text.
	 *
	 * @return the symbol text
	 */
	public String getSymbolText() {
		return FieldTags.SYMBOL.get( this );
	}

	/**
	 * Gets idx value
	 *
	 * @return the idx value
	 */
	public int getIndex() {
		return FieldTags.INDEX.get( this );
	}
}
