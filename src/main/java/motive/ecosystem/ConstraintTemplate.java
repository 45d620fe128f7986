package motive.ecosystem;

/**
 * A template for a model constraint. A glossary term; its own elements are kept as read.
 */
public class ConstraintTemplate extends DefaultEcoGlossaryTerm {
}
