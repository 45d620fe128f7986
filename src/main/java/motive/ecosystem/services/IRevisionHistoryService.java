package motive.ecosystem.services;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.ServiceInvocationException;

/**
 * Revision history of models and overlays.
 */
public interface IRevisionHistoryService
{
	/**
	 * Persist revision information.
	 */
	void saveRevisionHistory(EcoRevisionHistory revision) throws ServiceInvocationException;

	/**
	 * Delete all the revisions for a model id.
	 */
	void deleteRevisionHistoryByModelId(String id) throws ServiceInvocationException;

	/**
	 * Delete all the revisions for a model family (base id).
	 */
	void deleteRevisionHistoryByModelBaseId(String id) throws ServiceInvocationException;
}
