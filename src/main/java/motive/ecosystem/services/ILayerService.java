package motive.ecosystem.services;

/**
 * Service on layer glossary terms; callers use its implementation directly.
 */
public interface ILayerService
{
}
