package motive.ecosystem.services;

/**
 * Service on component type glossary terms; callers use its implementation directly.
 */
public interface IComponentTypeService
{
}
