package motive.ecosystem.services;

import java.util.List;
import java.util.Map;

import motive.ecosystem.exceptions.ServiceException;

/**
 * Evaluated models: the results of evaluating overlays against a model.
 */
public interface IEvaluatedModelService
{
	void deleteAllByEcomodel(long ecomodelDbId) throws ServiceException;

	void deleteAllByOverlay(long overlayDbId) throws ServiceException;

	/**
	 * The latest evaluated model for each overlay and test module pair of the case, one map per
	 * evaluation with the keys testModuleID, evaluationID and overlayID.
	 */
	List<Map<String, String>> findLatestEvaluatedModelsByExternalCaseId(String externalCaseID) throws ServiceException;
}
