package motive.ecosystem.services;

/**
 * Service on conditional action template glossary terms; callers use its implementation directly.
 */
public interface IConditionalActionTemplateService
{
}
