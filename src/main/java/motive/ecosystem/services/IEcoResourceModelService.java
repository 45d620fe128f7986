/*
 * Declares the save, delete and find-by-id operations for resource models that EcoServicesManager
 * hands out per domain; all three declare ServiceInvocationException.
 */
package motive.ecosystem.services;

import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.ServiceInvocationException;

/**
 * Stores and finds resource models.
 */
public interface IEcoResourceModelService
{
	void saveResourceModel(EcoResourceModel model) throws ServiceInvocationException;

	void deleteResourceModel(EcoResourceModel model) throws ServiceInvocationException;

	EcoResourceModel findResourceModelById(String id) throws ServiceInvocationException;
}
