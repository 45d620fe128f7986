package motive.ecosystem.services;

/**
 * Service on namespace glossary terms; callers use its implementation directly.
 */
public interface INamespaceService
{
}
