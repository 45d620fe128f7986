package motive.ecosystem;

/**
 * A term of the glossary, found by its key.
 */
public interface EcoGlossaryTerm {

	String getKey();

	boolean getIsDefault();
}
