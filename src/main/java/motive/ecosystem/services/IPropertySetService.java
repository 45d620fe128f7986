package motive.ecosystem.services;

/**
 * Service on property set glossary terms; callers use its implementation directly.
 */
public interface IPropertySetService
{
}
