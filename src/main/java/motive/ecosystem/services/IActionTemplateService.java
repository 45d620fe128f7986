package motive.ecosystem.services;

/**
 * Service on action template glossary terms; callers use its implementation directly.
 */
public interface IActionTemplateService
{
}
