package motive.ecosystem;

/**
 * A property of a model element.
 */
public class ModelProperty extends ModelElement {
}
