package motive.ecosystem;

/**
 * A constraint on a model, as an overlay holds it.
 */
public class ModelConstraint extends Constraint {
}
