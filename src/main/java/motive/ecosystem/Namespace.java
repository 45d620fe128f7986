package motive.ecosystem;

/**
 * A namespace of glossary keys. A glossary term; its own elements are kept as read.
 */
public class Namespace extends DefaultEcoGlossaryTerm {
}
