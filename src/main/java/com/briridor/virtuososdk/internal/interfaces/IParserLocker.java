package com.briridor.virtuososdk.internal.interfaces;

/**
 * Serialises parser runs so two parsers do not write the same file reference at once.
 */
public interface IParserLocker {
	/** Call this before you update the database with a reference to the file.
	 * If this is the only implementation of parser this will return immediately
	 * @param classname which class isn't allowed to run with this parser
	 */
	void getParserLock(String classname);
}
