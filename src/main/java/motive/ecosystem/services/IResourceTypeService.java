/*
 * Declares saving, listing and key lookup of resource types; each call may throw
 * ServiceInvocationException, and the listing is a raw Collection.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ResourceType;
import motive.ecosystem.ServiceInvocationException;

/**
 * Stores and finds resource types.
 */
public interface IResourceTypeService
{
	void saveResourceType(ResourceType resourceType) throws ServiceInvocationException;

	Collection findAllResourceTypes() throws ServiceInvocationException;

	ResourceType findResourceTypeByKey(String key) throws ServiceInvocationException;
}
