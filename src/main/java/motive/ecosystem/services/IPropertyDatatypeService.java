package motive.ecosystem.services;

/**
 * Service on property datatype glossary terms; callers use its implementation directly.
 */
public interface IPropertyDatatypeService
{
}
