package motive.ecosystem.services;

/**
 * Service on capability glossary terms; callers use its implementation directly.
 */
public interface ICapabilityService
{
}
