/*
 * Declares the blueprint operations a domain hands out through EcoServicesManager.
 */
package motive.ecosystem.services;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;

/**
 * Stores and finds blueprints (snapshots).
 */
public interface IBlueprintService
{
	Snapshot findBlueprintById(String id) throws ServiceInvocationException;

	void saveBlueprint(Snapshot blueprint) throws ServiceInvocationException;

	void deleteBlueprint(Snapshot blueprint) throws ServiceInvocationException;

	/**
	 * Counts come back boxed as Integer; one call takes a model id, the other a model family base
	 * id.
	 */
	Integer findBlueprintsCountForModel(String modelID) throws ServiceInvocationException;

	Integer findBlueprintsCountForModelFamily(String modelBaseID) throws ServiceInvocationException;
}
