package app.contracts2;

public interface FamilyListener {

	/**
	 * @param n the name
	 */
	void onName( String n);

	/**
	 * Receives search results for a family as SymbolSearchResult.
	 */
	void onFamily( SymbolSearchResult n);
}
