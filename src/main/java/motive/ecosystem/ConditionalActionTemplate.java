package motive.ecosystem;

/**
 * A template for an action taken when a condition holds. A glossary term; its own elements are kept as read.
 */
public class ConditionalActionTemplate extends DefaultEcoGlossaryTerm {
}
