/*
 * Saves, deletes, queries and file-loads resource models through the persistence service of the
 * current appDomain, and announces the results as posted Notifications. Each mutating call
 * persists first and then notifies. Each finder that returns full models posts a Loaded
 * notification for every model it hands back. The metadata query fetches only five scalar
 * properties and rebuilds lightweight metadata objects from them. File reading and writing bypass
 * persistence entirely and post no notifications.
 */
package motive.ecosystem.baseservices;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.Component;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoResourceModelService;
import motive.utilities.Notification;

import org.xml.sax.SAXException;

public class EcoResourceModelServiceImpl extends EcoServiceImpl 
	 implements CoreNotifications, IEcoResourceModelService
{
	public void saveResourceModel(EcoResourceModel model) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(model);
		
		notifyEcoResourceModelSaved(model); 
	}
	
	public void deleteResourceModel(EcoResourceModel model) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(model);
		
		notifyEcoResourceModelRemoved(model);
	}
	
	public Collection findAllResourceModels() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection ecoResourceModels = eps.findAll(EcoResourceModel.class, null);

		// Loaded notification
		Iterator it = ecoResourceModels.iterator();
		// Posts one EcoResourceModel.Loaded notification per model, in iteration order, before the
		// collection is returned; an empty result posts none.
		while(it.hasNext())
		{
			EcoResourceModel aResourceModel = (EcoResourceModel)it.next();
			notifyEcoResourceModelLoaded(aResourceModel);
		}

		return ecoResourceModels;
	}
	
	@SuppressWarnings("unchecked")
	public List findAllResourceModelMetaData() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// The order of these five names matches the positions the loop below reads from each
		// Object[] row: 0 URI, 1 name, 2 description, 3 lastModifiedDate, 4 creatorId.
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("URI"); 
		scalarProperties.add(ModelElement.getNameAttribute()); 
		scalarProperties.add("description");
		scalarProperties.add("lastModifiedDate");
		scalarProperties.add("creatorId");
		
		// find all matching objects
		Collection idsAndNames = eps.findScalarProperties(EcoResourceModel.class, scalarProperties, null,
			ModelElement.getNameAttribute(), true, -1);
		
		// Sized to the row count because exactly one metadata object is built per row.
		List meta = new ArrayList(idsAndNames.size());
		
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext())
		{
			Object[] metaData = (Object[])iter.next();
			
			// Arguments are taken out of order: name (index 1), then URI (index 0), then
			// description (index 2). Adding or reordering scalar properties means changing these
			// indices and casts to match.
			EcoResourceModel.ResourceModelMetaData md = new EcoResourceModel.ResourceModelMetaData(
					(String)metaData[1], 
					(String)metaData[0],
					(String)metaData[2]);
			
			// lastModifiedDate must come back as a java.util.Date and creatorId as a String, or
			// these casts throw ClassCastException.
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String)metaData[4]);
			
			meta.add(md);
		}
		
		return meta;
	}
		
	public Collection findAllResourceModelNames() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
    
        // find all matching objects
        return eps.findScalarProperty(EcoResourceModel.class, ModelElement.getNameAttribute(), null, ModelElement.getIDAttribute(), true, -1);
  	}
	
	public Collection findAllResourceModelIds() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
    
        // find all matching objects
        return eps.findScalarProperty(EcoResourceModel.class, "URI", null, ModelElement.getIDAttribute(), true, -1);
	}
	
	public EcoResourceModel findResourceModelById(String id) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		EcoResourceModel model = (EcoResourceModel)eps.findByURI(EcoResourceModel.class, id);	
		
		// Only a found model is announced; an unknown id returns null with no notification.
		if (model != null)
		{
			notifyEcoResourceModelLoaded(model);
		}
		
		return model;
	}
	
	public EcoResourceModel findResourceModelByIdAndVersion(String id, String version) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		// Filters on both URI and version. The further findAll arguments are "version", false and
		// 1, and only the first element of the result is kept and announced.
		HashMap propertyMap = new HashMap();
		propertyMap.put("URI", id);
		propertyMap.put("version", version);
		
		Collection collection = eps.findAll(EcoResourceModel.class, propertyMap,
			"version", false, 1);
		EcoResourceModel model = null;
		
		// An empty result yields null and posts nothing.
		if (collection.size() > 0)
		{
			model = (EcoResourceModel)collection.iterator().next();
			notifyEcoResourceModelLoaded(model);
		}
		
		return model;
	}
	
	public EcoResourceModel readResourceModelFromFile(String fileName) throws SAXException, IOException
	{
		File file = new File(fileName);
		EcoResourceModel model = new EcoResourceModel();
		// try-with-resources closes the reader even when init throws SAXException or IOException,
		// which then propagate to the caller. FileReader decodes with the default charset.
		try (FileReader fr = new FileReader(file))
		{
			model.init(fr);
		}
		
		return model;
	}
	
	public void writeResourceModelToFile(EcoResourceModel model, String fileName) throws IOException
	{
		File file = new File(fileName);
		// FileWriter without an append flag truncates an existing file or creates a new one, and
		// the writer is closed whether write returns or throws.
		try (FileWriter fw = new FileWriter(file))
		{
			model.write(fw);
		}
	}
	
	
	private void notifyEcoResourceModelSaved(EcoResourceModel anEcoResourceModel)
	{
		// The transient isDirty flag is set on the model before listeners are told it was saved.
		anEcoResourceModel.addTransient("isDirty", Boolean.TRUE);
		
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		// Hashtable rejects null values, so the name entry is added only when present, and
		// listeners must treat EcoResourceModelName as optional.
		if ( anEcoResourceModel.getName() != null )
			info.put("EcoResourceModelName", anEcoResourceModel.getName());
		
		new Notification("EcoResourceModel.Saved", info, this).post();
	}

	private void notifyEcoResourceModelCreated(EcoResourceModel anEcoResourceModel)
	{
		anEcoResourceModel.addTransient("isDirty", Boolean.TRUE);	
		
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		if ( anEcoResourceModel.getName() != null )
			info.put("EcoResourceModelName", anEcoResourceModel.getName());
		
		new Notification("EcoResourceModel.Created", info, this).post();
	}
	
	private void notifyEcoResourceModelLoaded(EcoResourceModel anEcoResourceModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel );
		if ( anEcoResourceModel.getName() != null )
			info.put("EcoResourceModelName", anEcoResourceModel.getName());
		
		new Notification("EcoResourceModel.Loaded", info, this).post();
	}
	
	private void notifyEcoResourceModelRemoved(EcoResourceModel anEcoResourceModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		if ( anEcoResourceModel.getName() != null )
			info.put("EcoResourceModelName", anEcoResourceModel.getName());

		new Notification("EcoResourceModel.Removed", info, this).post();				
	}

	/**
	 * Component notifications carry both the model and the component but no model name.
	 */
	private void notifyComponentAddedToEcoResourceModel(Component aComponent, EcoResourceModel anEcoResourceModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		info.put("Component", aComponent);
		new Notification("Component.Added", info, this).post();
	}

	private void notifyComponentRemovedFromEcoResourceModel(Component aComponent, EcoResourceModel anEcoResourceModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		info.put("Component", aComponent);
		new Notification("Component.Removed", info, this).post();				
	}
	
	private void notifyAllComponentsRemovedFromEcoResourceModel(EcoResourceModel anEcoResourceModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoResourceModel", anEcoResourceModel);
		new Notification("Component.AllRemoved", info, this).post();		
	}	
}
