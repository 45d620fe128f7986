package motive.ecosystem.services;

/**
 * Service on component relationship type glossary terms; callers use its implementation directly.
 */
public interface IComponentRelationshipTypeService
{
}
