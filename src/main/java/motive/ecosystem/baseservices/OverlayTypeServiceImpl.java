/*
 * Stores, finds, imports and exports OverlayType glossary terms through the persistence service
 * for the inherited appDomain. Import reads XML with OverlayTypeReader into a fresh OverlayType.
 * saveOverlayType then optionally deletes the stored type with the same key before saving through
 * the inherited saveGlossaryTerm. Export writes one type with OverlayTypeWriter. This service
 * posts no notifications: both notify hooks are empty, and delete calls only the persistence
 * service. Read, write and save failures are logged and turned into a null result instead of being
 * thrown.
 */
package motive.ecosystem.baseservices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.OverlayType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IOverlayTypeService;
import motive.ecosystem.xml.OverlayTypeReader;
import motive.ecosystem.xml.OverlayTypeWriter;
import motive.logging.Log;

import org.xml.sax.SAXException;

/**
 * Service class to persist various information
 * for Overlay Types Objects e.g. name, uri, description etc.
 * Overlay Type objects are objects of class OverlayType.
 * 
 **/
public class OverlayTypeServiceImpl extends EcoGlossaryServiceImpl
		implements IOverlayTypeService
{
	private static final Log log = Log.getLog(OverlayTypeServiceImpl.class);

	public OverlayTypeServiceImpl()
	{
		super();
	}

	@Override
	protected Class getGlossaryTermClass()
	{
		return OverlayType.class;
	}

	/**
	 * An IOException is logged and not rethrown, so the caller gets no exception even if the
	 * stream received only part of the type.
	 */
	public void exportOverlayType( OverlayType overlayType, OutputStream output )
	{
		try
		{
			OverlayTypeWriter writer = OverlayTypeWriter.newInstance(true);
			writer.write(output, overlayType);
		} catch (IOException e)
		{
			log.error("Error writing overlay type output stream", e);
		}
	}

	/**
	 * Searches for all the Overlay Types with the specified name.
	 * Names do not have to be unique, but this will return just
	 * the first match.
	 * 
	 * @param name	The name you would like to search by.
	 * 
	 * @return	The first overlay type with that name.
	 */
	public OverlayType findByName(String name) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Map inputs = new HashMap();
		inputs.put("name", name);
		// The result is whatever the collection's iterator yields first; an empty result gives
		// null.
		Collection result = eps.findAll(OverlayType.class, inputs);
		Iterator iter = result.iterator();
		if (iter.hasNext())
		{
			return (OverlayType) iter.next();
		}
		return null;
	}

	/**
	 * Returns null both when the stream cannot be parsed and when the save fails, so null alone
	 * does not tell the caller which step failed.
	 */
	public OverlayType importOverlayType(InputStream input, boolean deleteExistingFlag)
	{
		OverlayType savedOT = null;

		OverlayType overlaytype = getOverlayType(input);
		if (overlaytype != null)
		{
			savedOT = saveOverlayType(overlaytype, deleteExistingFlag);
		}

		return savedOT;
	}

	public OverlayType getOverlayType(InputStream input)
	{
		try
		{
			OverlayTypeReader reader = OverlayTypeReader.newInstance();
			// The reader fills this new instance; on a SAX or I/O error the partly filled instance
			// is dropped and null is returned.
			OverlayType overlaytype = new OverlayType();
			reader.read(input, overlaytype);
			return overlaytype;
		} catch (SAXException e)
		{
			log.error("Error reading overlay type input stream", e);
		} catch (IOException e)
		{
			log.error("Error reading overlay type input stream", e);
		}

		return null;
	}

	public OverlayType saveOverlayType(OverlayType overlaytype,
										boolean deleteExistingFlag)
	{
		OverlayType savedOT = null;

		if (overlaytype != null)
		{
			try
			{
				OverlayType existingOverlayType = null;

				// Deleting first lets the saved copy replace any stored type with the same key;
				// with the flag false, no lookup or delete happens.
				if (deleteExistingFlag)
				{
					// Delete the existing overlay type, if any
					existingOverlayType =
							findByKey(overlaytype.getKey());
					if (existingOverlayType != null)
					{
						log.debug("Deleting existing overlay type during import");
						delete(existingOverlayType);
					}
				}

				// Save OverlayType

				try
				{
					this.save(overlaytype);
					savedOT = overlaytype;
				} catch (Exception e)
				{
					log.error("Could not save overlay type for import", e);
				}

			} catch (ServiceInvocationException e)
			{
				log.error("Error using overlay type services while importing", e);
			}
		}

		return savedOT;
	}

	public Collection findAllOverlayTypes() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		return eps.findAll(OverlayType.class, null);
	}

	@Override
	public Collection findAll() throws ServiceInvocationException
	{
		return findAllOverlayTypes();
	}

	/**
	 * Delegates to the inherited saveGlossaryTerm and passes on any exception it throws.
	 */
	public void save(OverlayType overlayType) throws Exception
	{
		saveGlossaryTerm(overlayType);
	}

	/**
	 * Left empty, so these hooks post no notification for overlay types.
	 */
	@Override
	protected void notifySaved(DefaultEcoGlossaryTerm term)
	{
	}

	@Override
	protected void notifyRemoved(DefaultEcoGlossaryTerm term)
	{
	}

	public OverlayType findByKey(String key) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		return (OverlayType) eps.findByURI(OverlayType.class, key);
	}

	/**
	 * Ids and keys are the same value here: the lookup is the URI search done by findByKey.
	 */
	public OverlayType findOverlayTypeById(String id) throws ServiceInvocationException
	{
		return findByKey(id);
	}

	/**
	 * Scans every stored type in turn and returns the first one flagged as default in iteration
	 * order, or null if none is flagged.
	 */
	public OverlayType findDefaultOverlayType() throws ServiceInvocationException
	{
		Collection all = findAll();
		Iterator iter = all.iterator();
		while (iter.hasNext())
		{
			OverlayType element = (OverlayType) iter.next();
			if (element.getIsDefault())
			{
				return element;
			}
		}
		return null;
	}

	public void delete(OverlayType type) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(type);
	}
}
