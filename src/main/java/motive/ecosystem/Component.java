package motive.ecosystem;

/**
 * A component of a model.
 */
public class Component extends ModelElement {
}
