package motive.ecosystem;

/**
 * A relationship between two components of a model.
 */
public class ComponentRelationship extends ModelElement {
}
