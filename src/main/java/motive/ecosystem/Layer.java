package motive.ecosystem;

/**
 * A layer of a model. A glossary term; its own elements are kept as read.
 */
public class Layer extends DefaultEcoGlossaryTerm {
}
