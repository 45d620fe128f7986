/*
 * Declares the model operations EcoServicesManager hands out per domain, each declaring
 * ServiceInvocationException.
 */
package motive.ecosystem.services;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ServiceInvocationException;

/**
 * Stores, finds and imports models.
 */
public interface IEcoModelService
{
	void saveModel(EcoModel model) throws ServiceInvocationException;

	List findAllModelMetaData() throws ServiceInvocationException;

	EcoModel findModelById(String id) throws ServiceInvocationException;

	/**
	 * Unlike EcoPersistenceService.findAll, the result size comes before the sort property and
	 * direction.
	 */
	Collection findModelsByCriteria(Map criteriaMap, int returnSize, String sortParameter, boolean asc)
		throws ServiceInvocationException;

	String getRepositoryKey() throws ServiceInvocationException;

	/**
	 * Besides ServiceInvocationException it declares SAXException and IOException for the content
	 * of the Reader.
	 */
	EcoModel importModel(Reader freader, boolean deleteExistingFlag)
		throws ServiceInvocationException, SAXException, IOException;
}
