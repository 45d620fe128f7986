package motive.ecosystem.services;

/**
 * Service on data source glossary terms; callers use its implementation directly.
 */
public interface IDataSourceService
{
}
