package motive.ecosystem.services;

/**
 * Service on model constraint template glossary terms; callers use its implementation directly.
 */
public interface IModelConstraintTemplateService
{
}
