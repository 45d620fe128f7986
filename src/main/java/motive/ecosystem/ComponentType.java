package motive.ecosystem;

/**
 * A type of component. A glossary term; its own elements are kept as read.
 */
public class ComponentType extends DefaultEcoGlossaryTerm {
}
