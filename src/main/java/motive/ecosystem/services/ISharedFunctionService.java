package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.javascript.functions.SharedFunction;

/**
 * Finds and keeps shared functions. The service is a Spring bean reached through this interface.
 */
public interface ISharedFunctionService
{
	Collection findAllSharedFunctions() throws ServiceInvocationException;

	void addSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException;

	void editSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException;

	void deleteSharedFunction(SharedFunction sharedFunction) throws ServiceInvocationException;
}
