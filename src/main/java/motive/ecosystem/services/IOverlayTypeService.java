package motive.ecosystem.services;

/**
 * Service on overlay type glossary terms; callers use its implementation directly.
 */
public interface IOverlayTypeService
{
}
