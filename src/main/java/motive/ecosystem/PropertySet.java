package motive.ecosystem;

/**
 * A set of properties. A glossary term; its own elements are kept as read.
 */
public class PropertySet extends DefaultEcoGlossaryTerm {
}
