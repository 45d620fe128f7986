package motive.ecosystem.services;

/**
 * Service on glossary terms of one class; callers use its implementation directly.
 */
public interface IEcoGlossaryService
{
}
