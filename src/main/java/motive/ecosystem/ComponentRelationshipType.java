package motive.ecosystem;

/**
 * A type of relationship between components. A glossary term; its own elements are kept as read.
 */
public class ComponentRelationshipType extends DefaultEcoGlossaryTerm {
}
