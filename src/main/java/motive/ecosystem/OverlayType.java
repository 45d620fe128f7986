package motive.ecosystem;

/**
 * A type of overlay, such as triage or diagnostic. A glossary term; its own elements are kept as read.
 */
public class OverlayType extends DefaultEcoGlossaryTerm {
}
