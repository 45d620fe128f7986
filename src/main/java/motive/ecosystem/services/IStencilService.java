package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Stencil;

/**
 * Stores, finds and removes stencils.
 */
public interface IStencilService
{
	Collection findAll() throws ServiceInvocationException;

	Collection findAllStencils() throws ServiceInvocationException;

	/**
	 * Returns the stencil with this key, or null.
	 */
	Stencil findStencilByKey(String key) throws ServiceInvocationException;

	void saveStencil(Stencil stencil) throws ServiceInvocationException;

	void deleteStencil(Stencil stencil) throws ServiceInvocationException;
}
