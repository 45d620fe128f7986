package motive.ecosystem;

/**
 * A capability of a component. A glossary term; its own elements are kept as read.
 */
public class Capability extends DefaultEcoGlossaryTerm {
}
