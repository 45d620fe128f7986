package motive.ecosystem;

/**
 * A type of resource. A glossary term; its own elements are kept as read.
 */
public class ResourceType extends DefaultEcoGlossaryTerm {
}
