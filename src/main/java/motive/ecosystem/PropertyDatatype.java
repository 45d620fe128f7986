package motive.ecosystem;

/**
 * A datatype of a property. A glossary term; its own elements are kept as read.
 */
public class PropertyDatatype extends DefaultEcoGlossaryTerm {
}
