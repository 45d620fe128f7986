package motive.ecosystem;

/**
 * A template for an action. A glossary term; its own elements are kept as read.
 */
public class ActionTemplate extends DefaultEcoGlossaryTerm {
}
