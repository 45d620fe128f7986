package motive.ecosystem;

/**
 * A template for a property. A glossary term; its own elements are kept as read.
 */
public class PropertyTemplate extends DefaultEcoGlossaryTerm {
}
