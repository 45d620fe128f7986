package motive.ecosystem;

/**
 * A constraint of an overlay, found by its id.
 */
public class Constraint extends ModelElement {
}
