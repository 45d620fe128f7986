/*
 * Stores, finds, versions, copies, imports and deletes EcoModel objects for one application
 * domain, mostly through that domain's EcoPersistenceService, with EcoPersistenceManager used
 * directly when copying a model and when creating the repository settings. Most lookups build a
 * list of property names and a criteria map and ask the persistence service for matching rows.
 * Each result is then either announced with an "EcoModel.Loaded" notification or turned, by column
 * position, from an Object[] row into a ModelMetaData. Saves of new models, deletions and new
 * versions also record an EcoRevisionHistory entry, and lifecycle changes post Notification events
 * that carry the model in a Hashtable. Models of one family share a base id, and new version
 * strings are built as the repository key, a colon and a three-digit number, with the key and name
 * held in two static fields.
 */
package motive.ecosystem.baseservices;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Component;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.UID;
import motive.ecosystem.baseservices.util.EcoModelMetadataReader;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IBlueprintService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.services.IRevisionHistoryService;
import motive.utilities.Notification;

import org.hibernate.Hibernate;
import org.xml.sax.SAXException;

/**
 * Extends EcoServiceImpl, whose findByDbId is reached through super in findModelByDbId.
 */
public class EcoModelServiceImpl extends EcoServiceImpl implements CoreNotifications, IEcoModelService
{
	/**
	 * Static, so shared by every instance of this class; filled by initRepository from the
	 * persistence service's settings and cached until it is found non-null.
	 */
	private static String repositoryName;
	/**
	 * Also static and set by initRepository, but getRepositoryKey reloads it on every call rather
	 * than trusting the cached value.
	 */
	private static String repositoryKey;
/*
 * Method to save a model in the database.
 * 
 */	 	 	
 	@Override
 	public void saveModel(EcoModel model) throws ServiceInvocationException
 	{
 		// Delegates with isModification true, so plain saves reach the persistence layer flagged
 		// as modifications.
 		saveModel(model, true);
 	}

 	public void saveModel(EcoModel model, boolean isModification) throws ServiceInvocationException
 	{
 		if(model == null)
 			throw new ServiceInvocationException("Invalid model");
 			
  		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		
 		// Only a model not yet stored, whose dbId still equals NEW_OBJECT_ID, gets a revision
 		// entry, written before the save with no author and its version name as the comment, so
 		// the author falls back to the current editor or creator.
 		if(model.getDbId() == EcoBase.NEW_OBJECT_ID)
 			createRevisionHistory(model,null, model.getVersionName());
 			
 		// The isModification flag is passed through untouched; postImport is the caller that
 		// passes false.
 		eps.save(model, isModification);
 		// Posted only after the save returns; the helper also marks the model with a transient
 		// isDirty entry.
 		notifyEcoModelSaved( model);
 	}

 	public void updateModel(EcoModel newModel) throws ServiceInvocationException
 	{
 		if(newModel == null)
 			throw new ServiceInvocationException("Invalid Model");
 			
 		// get the old model with the same id from the repository
 		// if this is found, close it first
 		// set the new model dbid to the old dbid
 		// save the new model to DB 
 		
 		EcoModel oldModel = findModelById(newModel.getId());
 		
 		if(oldModel == null)
 			throw new ServiceInvocationException("Model does not exist in the database");
 			
 		// Closing first and then carrying over the stored dbId makes the save below write to the
 		// existing row, and because the dbId is no longer NEW_OBJECT_ID, saveModel records no new
 		// revision entry.
 		long dbID = oldModel.getDbId();
 			
 		closeModel(oldModel);
        newModel.setDbId(dbID);
        
        saveModel(newModel);
 	}
 	
	public void closeModel(EcoModel model) throws ServiceInvocationException {

		if (model == null)
			throw new ServiceInvocationException("Invalid model");

		EcoPersistenceService eps = EcoServicesManager.getInstance()
				.getPersistenceService(this.appDomain);
		// Closes through the persistence service, then posts EcoModel.Closed carrying only the
		// model, without a name entry.
		eps.close(model);
		notifyEcoModelClosed(model);
	}

	public void deleteModel(EcoModel model) throws ServiceInvocationException {
		// Passes no author, so the revision entry takes the current editor or creator, with a
		// fixed comment.
		deleteModel(model, null, "Model deleted.");
	}
	
	public void deleteModel(EcoModel model, String author, String comment) 
			throws ServiceInvocationException {

		if (model == null)
			throw new ServiceInvocationException("Invalid model");
			
		EcoPersistenceService eps = EcoServicesManager.getInstance()
				.getPersistenceService(this.appDomain);
		// The store delete comes first; the revision entry recording it is written only if the
		// delete did not throw, and listeners hear of the removal last.
		eps.delete(model);

		createRevisionHistory(model, author, comment);
		notifyEcoModelRemoved(model);
	}
 	
/*
 * Method to find all models in the database.
 * 
 * @return this Method returns a Collection of <code>motive.ecosystem.EcoModel</code> objects.
 * 
 */ 
 	public Collection findAllModels() throws ServiceInvocationException {
 		
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		// A null criteria map loads every stored EcoModel, and each one posts EcoModel.Loaded
 		// before the collection is returned.
 		Collection ecoModels = eps.findAll(EcoModel.class, null);
 		
 		Iterator it = ecoModels.iterator();
 		while(it.hasNext())
 		{
 			EcoModel aModel = (EcoModel)it.next();
 			notifyEcoModelLoaded(aModel);
 		}	 		
 		return ecoModels;
 	}

 	@Override
 	public List findAllModelMetaData() throws ServiceInvocationException
 	{
 		// The order of this list fixes the columns of each returned Object[] row: 0 URI, 1 name, 2
 		// description, 3 last modified date, 4 creator, 5 current editor, 6 base URI.
 		List scalarProperties = new ArrayList();
 		scalarProperties.add("URI");
 		scalarProperties.add(ModelElement.getNameAttribute());
 		scalarProperties.add("description");
 		scalarProperties.add("lastModifiedDate");
 		scalarProperties.add("creatorId");
 		scalarProperties.add("currentEditor");
 		scalarProperties.add("baseURI");
 		
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		Collection idsAndNames = eps.findScalarProperties(EcoModel.class,
 				 												scalarProperties,
 												  				null,   // this is the criteriaMap
 												  				ModelElement.getNameAttribute(),
 												  				true,//ascending order
 												  				-1);   // all models	
 		
 		List meta = new ArrayList(idsAndNames.size());					   				
 		
 		Iterator iter = idsAndNames.iterator();
 		
 		while(iter.hasNext())
 		{
 			Object[] metaData = (Object[]) iter.next();
 			// The constructor takes name, id and description in that order, so row index 1 goes
 			// first and the URI at index 0 second.
 			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
 																   ,(String)metaData[0]
 																   ,(String)metaData[2]);
 			md.setLastModified((Date) metaData[3]);
 			md.setCreator((String) metaData[4]);
 			md.setCurrentEditor((String) metaData[5]);
 			md.setBaseID((String) metaData[6]);
 			
 			meta.add(md);
 		}
 		return meta;
 	}

	/**
	 * Builds the same rows as findAllModelMetaData, optionally followed by resource models.
	 */
	public List findAllMetaInfo(boolean includeResouceModels) throws ServiceInvocationException 
	{
			List scalarProperties = new ArrayList();
		 		scalarProperties.add("URI");
		 		scalarProperties.add(ModelElement.getNameAttribute());
		 		scalarProperties.add("description");
		 		scalarProperties.add("lastModifiedDate");
		 		scalarProperties.add("creatorId");
		 		scalarProperties.add("currentEditor");
		 		scalarProperties.add("baseURI");
		 		
		 		
		 		
		 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		 		Collection idsAndNames = eps.findScalarProperties(EcoModel.class,
		 				 												scalarProperties,
		 												  				null,   // this is the criteriaMap
		 												  				ModelElement.getNameAttribute(),
		 												  				true,//ascending order
		 												  				-1);   // all models	
		 		
		 		List meta = new ArrayList(idsAndNames.size());					   				
		 		
		 		Iterator iter = idsAndNames.iterator();
		 		
		 		while(iter.hasNext())
		 		{
		 			Object[] metaData = (Object[]) iter.next();
		 			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
		 																   ,(String)metaData[0]
		 																   ,(String)metaData[2]);
		 			md.setLastModified((Date) metaData[3]);
		 			md.setCreator((String) metaData[4]);
		 			md.setCurrentEditor((String) metaData[5]);
		 			md.setBaseID((String) metaData[6]);
		 			meta.add(md);
		 		}
		 	// Resource models are queried separately and appended after all ordinary models, so
		 	// names are sorted within each part but not across the two; each appended entry is
		 	// flagged as a resource model.
		 	if(includeResouceModels)
		 	{
		 		idsAndNames = eps.findScalarProperties(EcoResourceModel.class,
		 				 												scalarProperties,
		 												  				null,   // this is the criteriaMap
		 												  				ModelElement.getNameAttribute(),
		 												  				true,//ascending order
		 												  				-1);   // all models	
		 		Iterator iter1 = idsAndNames.iterator();
		 		
		 		while(iter1.hasNext())
		 		{
		 			Object[] metaData = (Object[]) iter1.next();
		 			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
		 																   ,(String)metaData[0]
		 																   ,(String)metaData[2]);
		 			md.setLastModified((Date) metaData[3]);
		 			md.setCreator((String) metaData[4]);
		 			md.setCurrentEditor((String) metaData[5]);
		 			md.setBaseID((String) metaData[6]);
		 			md.setResourceModel(true);
		 			meta.add(md);
		 		}
		 	}
		return meta;
	}	
	
	public List findAllMetaInfoForModelState(String modelState) throws ServiceInvocationException 
	{
 		List scalarProperties = new ArrayList();
 		scalarProperties.add("URI");
 		scalarProperties.add(ModelElement.getNameAttribute());
 		scalarProperties.add("description");
 		scalarProperties.add("lastModifiedDate");
 		scalarProperties.add("creatorId");
 		scalarProperties.add("currentEditor");
 		scalarProperties.add("baseURI");
 		scalarProperties.add("version");
 		scalarProperties.add("versionName");
 		
 		HashMap propertyMap = new HashMap();
 		
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		
 		Collection list = eps.findScalarProperties(EcoModel.class,	
 												  				scalarProperties,
 												  				propertyMap,   // this is the criteriaMap
 												  				ModelElement.getNameAttribute(),
 												  				true,//ascending order
 												  				-1);  
 		List meta = new ArrayList(list.size());					   				
 		
 		Iterator iter = list.iterator();
 		
 		while(iter.hasNext())
 		{
 			Object[] metaData = (Object[]) iter.next();
 			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
 																   ,(String)metaData[0]
 																   ,(String)metaData[2]);
 			md.setLastModified((Date) metaData[3]);
 			md.setCreator((String) metaData[4]);
 			md.setCurrentEditor((String) metaData[5]);
 			md.setBaseID((String) metaData[6]);
 			meta.add(md);
 		}
 		return meta;
	}	
		
 	public EcoModel.ModelMetaData findAllModelMetaDataById(String id) throws ServiceInvocationException 
 	{
 		List scalarProperties = new ArrayList();
 		scalarProperties.add("URI");
 		scalarProperties.add(ModelElement.getNameAttribute());
 		scalarProperties.add("description");
 		scalarProperties.add("lastModifiedDate");
 		scalarProperties.add("creatorId");
 		scalarProperties.add("currentEditor");
 		scalarProperties.add("baseURI");
 		scalarProperties.add("version");
 		scalarProperties.add("versionName");
 		
 		HashMap propertyMap = new HashMap();
 		// The criteria map matches the URI column exactly, so at most one row is expected.
 		propertyMap.put("URI", id);

 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		Collection collection = eps.findScalarProperties(EcoModel.class,
 												  				scalarProperties,
 												  				propertyMap,   // this is the criteriaMap
 												  				ModelElement.getNameAttribute(),
 												  				true,//ascending order
 												  				-1);  

 		if(collection != null && collection.size() != 0)
 		{	
	 		// A duplicate URI is reported as an error instead of one row being picked.
	 		if(collection.size() > 1)
	 			throw new ServiceInvocationException("More than one model found with the same id");

	 		Iterator iter = collection.iterator();
	 		
	 		Object[] metaData = (Object[]) iter.next();
	
	 		EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
	 																   ,(String)metaData[0]
	 																   ,(String)metaData[2]);
	 	
	 		md.setLastModified((Date) metaData[3]);
	 		md.setCreator((String) metaData[4]);
	 		md.setCurrentEditor((String) metaData[5]);
	 		md.setBaseID((String) metaData[6]);
	 		// Unlike the list methods, this lookup also copies version and version name, found at
	 		// indexes 7 and 8 because they were added last.
	 		md.setVersion((String)metaData[7]);
	 		md.setVersionName((String)metaData[8]);
	
	 		return md;
 		}
 		// Returns null, not an exception, when no model has the id.
 		return null;
 		
 	}
 		
	public List findAllDistinctMetaInfo() throws ServiceInvocationException 
	{
		// HQL over EcoDbModel rows whose docType is the EcoModel class name; distinct applies to
		// the whole name, description and base URI triple, so versions of a family sharing all
		// three collapse into one row, while differing descriptions yield several.
		String query = "select distinct " +
						" cls." + ModelElement.getNameAttribute() +
						", cls." + "description" +
						", cls." + "baseURI" +
						" from EcoDbModel as cls " +
						" where cls." + "docType" + " = '" + 
						EcoModel.class.getName()
						+ "' order by cls.name";
							
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		Collection list = eps.findByQueryString(query, null, -1);
				
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		
		while(iter.hasNext())
		{
			Object[] metaData = (Object[]) iter.next();
			// Built with the no-argument constructor: only name, description and base id are set,
			// leaving id and dates empty.
			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData();
			
			md.setName((String)metaData[0]);
			md.setDescription((String)metaData[1]);
			md.setBaseID((String)metaData[2]);
			meta.add(md);
		}
		return meta;
	}
	

	public Map getModelFamilyDependencies(String baseID)
	throws ServiceInvocationException
	{
		Map map = new HashMap();
		List list = findAllMetaInfoForBaseID(baseID);
		// MODEL_LIST holds the family's metadata, most recently modified first, as returned by
		// findAllMetaInfoForBaseID.
		map.put("MODEL_LIST", list);
		
		IOverlayService os = EcoServicesManager.getInstance().getOverlayService(appDomain);
		// Overlays are fetched once per kind, using the strings triage and diagnostic, and stored
		// under separate keys next to the blueprint count.
		list = os.findOverlayMetaInfoForModelFamily(baseID, "triage");
		map.put("TRIAGE_LIST", list);
		
		list = os.findOverlayMetaInfoForModelFamily(baseID, "diagnostic");
		map.put("DIAGNOSTIC_LIST", list);

		IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(appDomain);
		Integer count = bps.findBlueprintsCountForModelFamily(baseID);
		map.put("BLUEPRINT_COUNT", count);
		
		return map;		
	}
	
	public Map getModelDependencies(String modelID)
	throws ServiceInvocationException
	{
		Map map = new HashMap();
		
		IOverlayService os = EcoServicesManager.getInstance().getOverlayService(appDomain);
		// Only overlays exclusive to this single model are listed, and unlike the family variant
		// there is no MODEL_LIST entry.
		List list = os.findExclusiveOverlayMetaInfoForModel(modelID, "triage");
		map.put("TRIAGE_LIST", list);
		
		list = os.findExclusiveOverlayMetaInfoForModel(modelID, "diagnostic");
		map.put("DIAGNOSTIC_LIST", list);

		IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(appDomain);
		Integer count = bps.findBlueprintsCountForModel(modelID);
		map.put("BLUEPRINT_COUNT", count);
		
		return map;		
	}
	
	public List findAllMetaInfoForBaseID(String baseID) throws ServiceInvocationException 
	{
		// A size of -1 is the no-limit value the other queries pass, so the whole family is
		// returned.
		return findAllMetaInfoForBaseID(baseID,-1);
	}
		
	public EcoModel.ModelMetaData findMetaInfoByBaseIDAndVersion(String baseID,String version) throws ServiceInvocationException 
	{
		EcoModel.ModelMetaData md = null;
		
		// A blank base id or version returns null without querying.
		if (baseID == null || baseID.length() == 0)
			return md;
		if (version == null || version.length() == 0)
			return md;
		
 		List scalarProperties = new ArrayList();
 		scalarProperties.add("URI");
 		scalarProperties.add(ModelElement.getNameAttribute());
 		scalarProperties.add("description");
 		scalarProperties.add("lastModifiedDate");
 		scalarProperties.add("creatorId");
 		scalarProperties.add("currentEditor");
 		scalarProperties.add("baseURI");
 		scalarProperties.add("version");
 		// creationDate sits at index 8, so versionName is read from index 9 below; creationDate
 		// itself is used only for sorting.
 		scalarProperties.add("creationDate");
 		scalarProperties.add("versionName");
 		
 		
 		HashMap propertyMap = new HashMap();
 		propertyMap.put("baseURI", baseID);
 		propertyMap.put("version", version);
 		
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		// Newest creation date first, so when several rows share the base id and version, the
 		// first row, the most recently created, is the one returned.
 		Collection queryResult = eps.findScalarProperties(EcoModel.class,	
 												  				scalarProperties,
 												  				propertyMap,   // this is the criteriaMap
 												  				"creationDate",
 												  				false,//descending order
 												  				-1);  
 		if(queryResult != null && queryResult.size() != 0)
 		{	
	 		Iterator iter = queryResult.iterator();
	 		Object[] metaData = (Object[]) iter.next();
	 		
	 		md = new EcoModel.ModelMetaData((String) metaData[1]
	 																   ,(String)metaData[0]
	 																   ,(String)metaData[2]);
	 		
	 		
	 		md.setLastModified((Date) metaData[3]);
	 		md.setCreator((String) metaData[4]);
	 		md.setCurrentEditor((String) metaData[5]);
	 		md.setBaseID((String) metaData[6]);
	 		md.setVersion((String) metaData[7]);
	 		md.setVersionName((String) metaData[9]);
 		}
 				
	 		return md;
	 	}
 		
 	public List findMetaInfoByBaseID(String baseID) throws ServiceInvocationException 
 	{
 		// Returns an empty list, never null, for a blank base id or when nothing matches.
 		List meta = new ArrayList();
 		
 		if (baseID == null || baseID.length() == 0)
 			return meta;
 		
 		List scalarProperties = new ArrayList();
 		scalarProperties.add("URI");
 		scalarProperties.add(ModelElement.getNameAttribute());
 		scalarProperties.add("description");
 		scalarProperties.add("lastModifiedDate");
 		scalarProperties.add("creatorId");
 		scalarProperties.add("currentEditor");
 		scalarProperties.add("baseURI");
 		scalarProperties.add("version");
 		scalarProperties.add("creationDate");
 		scalarProperties.add("versionName");
 		
 		HashMap propertyMap = new HashMap();
 		propertyMap.put("baseURI", baseID);
 		
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		// Ordered by creation date, newest first, whereas findAllMetaInfoForBaseID orders by last
 		// modified date.
 		Collection queryResult = eps.findScalarProperties(EcoModel.class,	
 												  				scalarProperties,
 												  				propertyMap,   // this is the criteriaMap
 												  				"creationDate",
 												  				false,//descending order
 												  				-1);  
 		if(queryResult != null && queryResult.size() != 0)
 		{	
	 		Iterator iter = queryResult.iterator();
	 		
	 		while(iter.hasNext())
	 		{
	 			Object[] metaData = (Object[]) iter.next();
		 		EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
		 																   ,(String)metaData[0]
		 																   ,(String)metaData[2]);
		 		
		 		
		 		md.setLastModified((Date) metaData[3]);
		 		md.setCreator((String) metaData[4]);
		 		md.setCurrentEditor((String) metaData[5]);
		 		md.setBaseID((String) metaData[6]);
		 		md.setVersion((String) metaData[7]);
		 		md.setVersionName((String) metaData[9]);
		 		
		 		meta.add(md);
	 		}
 		}
 				
	 		return meta;
	 	}
 		
 		/**
 		 * Package-private so findLatestModelMetaInfoByBaseID can pass a limit of 1; size caps the
 		 * row count and -1 fetches all rows.
 		 */
 		List findAllMetaInfoForBaseID(String baseID, int size) throws ServiceInvocationException 
 		{
 			List meta = new ArrayList();
	 		
	 		if (baseID == null || baseID.length() == 0)
	 			return meta;
	 		
	 		List scalarProperties = new ArrayList();
	 		scalarProperties.add("URI");
	 		scalarProperties.add(ModelElement.getNameAttribute());
	 		scalarProperties.add("description");
	 		scalarProperties.add("lastModifiedDate");
	 		scalarProperties.add("creatorId");
	 		scalarProperties.add("currentEditor");
	 		scalarProperties.add("baseURI");
	 		scalarProperties.add("version");
	 		scalarProperties.add("creationDate");
	 		scalarProperties.add("versionName");
	 		
	 		HashMap propertyMap = new HashMap();
	 		propertyMap.put("baseURI", baseID);
	 		
	 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);	 	
	 		// Sorted by lastModifiedDate descending, so with size 1 the single row is the most
	 		// recently modified version of the family.
	 		Collection queryResult = eps.findScalarProperties(EcoModel.class,	
	 												  				scalarProperties,
	 												  				propertyMap,   // this is the criteriaMap
	 												  				"lastModifiedDate",
	 												  				false,//descending order
	 												  				size);  
	 		if(queryResult != null && queryResult.size() != 0)
	 		{	
		 		Iterator iter = queryResult.iterator();
		 		
		 		while(iter.hasNext())
		 		{
		 			Object[] metaData = (Object[]) iter.next();
			 		EcoModel.ModelMetaData md = new EcoModel.ModelMetaData((String) metaData[1]
			 																   ,(String)metaData[0]
			 																   ,(String)metaData[2]);
			 		
			 		
			 		md.setLastModified((Date) metaData[3]);
			 		md.setCreator((String) metaData[4]);
			 		md.setCurrentEditor((String) metaData[5]);
			 		md.setBaseID((String) metaData[6]);
			 		md.setVersion((String) metaData[7]);
			 		md.setVersionName((String) metaData[9]);
			 		
			 		meta.add(md);
		 		}
	 		}
	 				
		 		return meta;
	 	}
	 		
 	
 	/**
 	 * Looks up by URI, not database id; notifyFlag lets internal callers skip the EcoModel.Loaded
 	 * notification.
 	 */
 	public EcoModel findModelById(String id,boolean notifyFlag) throws ServiceInvocationException
 	{
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		EcoModel model = (EcoModel)eps.findByURI(EcoModel.class, id);
 		if(model != null && notifyFlag)
 			notifyEcoModelLoaded(model);	
 			
 		return model;
 	}
 	
/*
 * Method to find a specific model, based on its id.
 * 
 * @return this Method returns a <code>motive.ecosystem.EcoModel</code>object.
 * 
 */
 	@Override
 	public EcoModel findModelById(String id) throws ServiceInvocationException
 	{
 		// The public entry point always notifies when a model is found.
 		return findModelById(id, true);
 	}

 	public EcoModel findModelByDbId(long id) throws ServiceInvocationException	
 	{
 		// Looks up by the numeric database key through EcoServiceImpl; a hit posts
 		// EcoModel.Loaded, a miss returns null.
 		EcoModel model = (EcoModel)super.findByDbId(EcoModel.class, id);
 		if(model != null)
 			notifyEcoModelLoaded(model);
 		
 		return model;
 	}
	 
	public EcoModel findModelByMetaInfo(EcoModel.ModelMetaData md) throws ServiceInvocationException
	{
		if(md == null)
			throw new ServiceInvocationException("Invalid ModelMetaData");
			
		String id = md.getID();
		HashMap propertyMap = new HashMap();
 		propertyMap.put("URI", id);
		
		Collection collection = null;
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		// The resource-model flag on the metadata selects the class to query, so an entry flagged
		// by findAllMetaInfo leads back to an EcoResourceModel.
		if(md.isResourceModel() == false)
			collection = eps.findAll(EcoModel.class, propertyMap, "version",false, 1);
		else
			collection = eps.findAll(EcoResourceModel.class, propertyMap, "version",false, 1);	
			
		EcoModel model = null;
		// The query sorts by version descending with a limit of one, so if several rows share the
		// URI only the first in that order is returned and announced.
		if(collection.size() > 0)
		{
			model = (EcoModel)collection.iterator().next();	
			notifyEcoModelLoaded(model);
		}	
		 
		return model;
	}
	
	
	
	public EcoModel findModelByIdAndVersion(String id, String version) throws ServiceInvocationException
	{
		
		HashMap propertyMap = new HashMap();
 		// URI and version must both match; with the limit of one, at most one model comes back.
 		propertyMap.put("URI", id);
 		propertyMap.put("version", version);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		Collection collection = eps.findAll(EcoModel.class, propertyMap, "version",false, 1);
		EcoModel model = null;
		if(collection.size() > 0)
		{
			model = (EcoModel)collection.iterator().next();	
			notifyEcoModelLoaded(model);
		}	
		return model;
		
	}

	
	/**
 * Method to find a collection of models, based on a criteria map and sort parameter.
 * 
 * @return this Method returns a Collection of <code>motive.ecosystem.EcoModel</code> objects.
 * 
 */ 
	@Override
	public Collection findModelsByCriteria(Map criteriaMap, int returnSize, String sortParameter, boolean asc) throws ServiceInvocationException 
	{
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		// Every returned model posts its own EcoModel.Loaded, so a large result means as many
 		// notifications.
 		Collection ecoModels = eps.findAll(EcoModel.class, criteriaMap,sortParameter, asc, returnSize);
 		
 		Iterator it = ecoModels.iterator();
 		while(it.hasNext())
 		{
 			EcoModel aModel = (EcoModel)it.next();
 			notifyEcoModelLoaded(aModel);
 		}	 		
 		return ecoModels;
	}

	public Collection findModelPropertiesByCriteria(List scalarProperties, Map criteriaMap, 
														int returnSize, String sortParameter, boolean asc) throws ServiceInvocationException 
	{
 		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		// Returns raw projection rows without notifications; getNextVersion relies on each row
 		// being a bare String when only one property is asked for.
 		return eps.findScalarProperties(EcoModel.class, scalarProperties, criteriaMap, sortParameter, asc, returnSize);
	}

	public Collection findModelsByBaseIDAndState(String baseID,String state) throws ServiceInvocationException
	{
		return findModelsByBaseIDAndState(baseID, state, true);
	}
	
	Collection findModelsByBaseIDAndState(String baseID,String state, boolean notifyFlag) 
			throws ServiceInvocationException
	{
		HashMap propertyMap = new HashMap();
 		propertyMap.put("baseURI", baseID);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		// Matches on base URI with version descending and no row limit; notifyFlag alone decides
		// whether Loaded events are posted.
		Collection collection = eps.findAll(EcoModel.class, propertyMap, "version", false, -1);
		Iterator it = collection.iterator();
		while(it.hasNext())
 		{
 			EcoModel aModel = (EcoModel)it.next();
 			if (notifyFlag)
 				notifyEcoModelLoaded(aModel);
 		}	 	
		
		return collection;
	}
	
	public Collection findModelsByBaseID(String baseID) throws ServiceInvocationException
	{
		return findModelsByBaseID(baseID, true);
	}
	
	/**
	 * Package-private variant that the family-wide change and delete methods call with notifyFlag
	 * false, so bulk work posts no Loaded event per model.
	 */
	Collection findModelsByBaseID(String baseID, boolean notifyFlag) 
			throws ServiceInvocationException
	{
		HashMap propertyMap = new HashMap();
 		propertyMap.put("baseURI", baseID);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		Collection collection = eps.findAll(EcoModel.class, propertyMap, "version", false, -1);
		Iterator it = collection.iterator();
		while(it.hasNext())
 		{
 			EcoModel aModel = (EcoModel)it.next();
 			if (notifyFlag)
 				notifyEcoModelLoaded(aModel);
 		}	 	
		
		return collection;
	}
	
	public EcoModel findLatestModelByBaseID(String baseID) throws ServiceInvocationException
	{
		HashMap propertyMap = new HashMap();
 		propertyMap.put("baseURI", baseID);
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		// Most recently modified first with a limit of one, giving the newest edited version of
		// the family, or null for an empty family.
		Collection collection = eps.findAll(EcoModel.class, propertyMap, "lastModifiedDate"
						, false, 1);
		EcoModel model = null;
		if(collection.size() != 0)
		{
			model = (EcoModel)collection.iterator().next();	
			notifyEcoModelLoaded(model);	
		}
		return model;													
	}
	
	public EcoModel.ModelMetaData findLatestModelMetaInfoByBaseID(String baseID) throws ServiceInvocationException
	{
		// Size 1 asks for only the most recently modified row.
		List list = findAllMetaInfoForBaseID(baseID,1);	
		EcoModel.ModelMetaData meta = null;
		if(list.size() != 0)
			meta = (EcoModel.ModelMetaData)list.iterator().next();
		
		return meta;												
	}

   

/**
	* Deserializes from xml, into a <code> motive.ecosystem.EcoModel</code> object. 
	*
	* @return <code>motive.ecosystem.EcoModel</code> Deserialized EcoModel object.
	* @param fileName Filename in which the previously serialized model is stored. 
	* @exception SAXException The file being read is not in a valid xml format
	* @exception IOException There is a problem reading the file
	*
	*/
	public EcoModel readModelFromFile(String fileName) throws SAXException, IOException
	{
		// The reader is closed in the finally block whether or not parsing succeeds; if the file
		// cannot be opened, FileReader throws before any model is created.
		File file = new File(fileName);
		FileReader fr = new FileReader(file);
		EcoModel model = new EcoModel();
		try
		{
			model.init(fr);
		}
		finally
		{
			fr.close();
		}
		return model;
	}
	
	/** 
	* Serializes the <code> motive.ecosystem.EcoModel</code> object into xml. 
	*
	* @param model The EcoModel object to be serialized.
	* @param fileName Filename in which the serialized model will be stored. 
	* @exception IOException There is a problem writing the file
	*
	*/ 	 
	public void writeModelToFile(EcoModel model, String fileName) throws IOException
	{
		File file = new File(fileName);
		// FileWriter truncates an existing file, and the finally block closes it, flushing the
		// written XML, even when write throws.
		FileWriter fw = new FileWriter(file);
		try
		{
			model.write(fw);
		}
		finally
		{
			fw.close();
		}
	}
	
	private String defaultDirectory()
	{
		// The saveDirModeler system property wins; otherwise the default is a Models folder under
		// the user's home, ending with a separator so a name can be appended directly.
		String dirProp = System.getProperty("saveDirModeler");
		if(dirProp == null)
		{	
			dirProp = System.getProperty("user.home") + System.getProperty("file.separator")
				+ "Models" +  System.getProperty("file.separator");
		}
		
		return dirProp;
	}

	
	private String createPathFromName(String name)
	{
		// For name Net and no saveDirModeler property, the result is the home directory, then
		// Models, then Net.xml.
		return defaultDirectory() + name + ".xml";
	}
	
	private String baseNameFromPath(String path)
	{
		if(path == null || path.length() == 0)
			return "";
		
		int firstIndex = path.lastIndexOf(System.getProperty("file.separator"));
		firstIndex = firstIndex == -1 ? 0 : firstIndex + 1;
		
		int lastIndex = path.lastIndexOf(".xml");
		lastIndex = lastIndex == -1 ? path.length() - 1 : lastIndex;
			
		return path.substring(firstIndex,lastIndex);
	}
	
	private void notifyEcoModelSaved(EcoModel anEcoModel )
	{
		// Besides posting the notification, the saved model gets a transient isDirty entry set to
		// TRUE.
		anEcoModel.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		
		// Hashtable rejects null values, so the name entry is added only when the model has a
		// name; the other helpers use the same guard.
		if(anEcoModel.getName() != null)
			info.put("EcoModelName", anEcoModel.getName());
			
		// Event names such as EcoModel.Saved are what listeners match on, and this service is
		// passed as the sender.
		new Notification("EcoModel.Saved", info, this).post();		
	}
	
	private void notifyEcoModelClosed(EcoModel anEcoModel )
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		new Notification("EcoModel.Closed", info, this).post();		
	}
	
	private void notifyEcoModelCreated( EcoModel anEcoModel )
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		if(anEcoModel.getName() != null)
			info.put("EcoModelName", anEcoModel.getName());
			
		new Notification("EcoModel.Created", info, this).post();			
	}

	private void notifyEcoModelLoaded( EcoModel anEcoModel )
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		if(anEcoModel.getName() != null)
			info.put("EcoModelName", anEcoModel.getName());
			
		new Notification("EcoModel.Loaded", info, this).post();	
	}
	
	private void notifyEcoModelRemoved(EcoModel anEcoModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		if(anEcoModel.getName() != null)
			info.put("EcoModelName", anEcoModel.getName());
			
		new Notification("EcoModel.Removed", info, this).post();		
	}
	
	/**
	 * Component events carry both the component and the model it belongs to.
	 */
	private void notifyComponentAddedToEcoModel(Component  aComponent, 
												EcoModel   anEcoModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		info.put("Component", aComponent);
			
		new Notification("Component.Added", info, this).post();			
	}

	private void notifyComponentRemovedFromEcoModel(Component   aComponent, 
													EcoModel   anEcoModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		info.put("Component", aComponent);
			
		new Notification("Component.Removed", info, this).post();					
	}
	
	private void notifyAllComponentsRemovedFromEcoModel(EcoModel   anEcoModel)
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
			
		new Notification("Component.AllRemoved", info, this).post();					
	}
	
	private void notifyEcoModelStateChanged(EcoModel anEcoModel )
	{
		Hashtable info = new Hashtable();
		info.put("EcoModel", anEcoModel);
		if(anEcoModel.getName() != null)
			info.put("EcoModelName", anEcoModel.getName());

		new Notification("EcoModel.StateChanged", info, this).post();					
	}

	public EcoModel createNewModelVersion(EcoModel model,
												String versionName,
									 			String author,
									 			String comment) 
			throws ServiceInvocationException
	{
		
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
		
		// copyModel stores a full copy with a fresh URI, keeping the base id and the original's
		// version, so the copy joins the same family.
		EcoModel devModel = copyModel(model, author);	

		// The next number is computed over the whole family, which now includes the copy: with key
		// R1 and stored versions R1:001 and R1:002, the copy gets R1:003.
		String nextVersion = getNextVersion(devModel);
		devModel.setVersion(nextVersion);
		devModel.setVersionName(versionName);

		// The revision entry records the new version and version name with the given author and
		// comment before the updated copy is saved.
		createRevisionHistory(devModel, author, comment);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
 		eps.save(devModel);
		// Reloaded by id after saving so the caller gets the stored state; the lookup posts
		// Loaded, followed here by Created.
		EcoModel savedModel = findModelById(devModel.getId());
		notifyEcoModelCreated(savedModel);
		return savedModel;
		
	}

	/*
	 * Renames all models of the family of the given model.
	 */
	public void changeFamilyName(EcoModel model) throws ServiceInvocationException
	{
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
			
		// A model without a base id has no family, so nothing is changed.
		String baseID = model.getBaseID();
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newName = model.getName();
		
		// Fetched with notifyFlag false, so no Loaded events are posted for the family.
		Collection models = findModelsByBaseID(baseID, false);
		if(models.size() != 0)
		{
			ArrayList list = new ArrayList();
			Iterator itr = models.iterator();
			
			while(itr.hasNext())
			{	
				EcoModel existingModel = (EcoModel)itr.next();	
				// The given model is skipped here and appended once at the end, so it is written
				// exactly once with its own values, even when the fetched family includes it.
				if(existingModel.getID().equals(model.getID()))
				{
					continue;
				}	
				else
				{	
					existingModel.setName(newName);
					list.add(existingModel);
				}	
			}
			list.add(model);
			
			EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
			// All renamed models go to the persistence service in one batch call; nothing is
			// written when the family query returns no rows.
			eps.batchProcess(list, null);
		}
	}
	
	/*
	 * Sets the description of the given model on all models of its family.
	 */
	public void changeFamilyDescription(EcoModel model) throws ServiceInvocationException
	{
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
			
		String baseID = model.getBaseID();
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newDescription = model.getDescription();
		
		// Follows the same pattern as changeFamilyName, copying the description instead of the
		// name.
		Collection models = findModelsByBaseID(baseID, false);
		if(models.size() != 0)
		{
			ArrayList list = new ArrayList();
			Iterator itr = models.iterator();
			
			while(itr.hasNext())
			{	
				EcoModel existingModel = (EcoModel)itr.next();	
				if(existingModel.getID().equals(model.getID()))
				{
					continue;
				}	
				else
				{	
					existingModel.setDescription(newDescription);
					list.add(existingModel);
				}	
			}
			list.add(model);
			
			EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
			eps.batchProcess(list, null);
		}
	}

	/*
	 * Sets the name and description of the given model on all models of its family.
	 */
	public void changeFamilyNameAndDescription(EcoModel model) throws ServiceInvocationException
	{
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
			
		String baseID = model.getBaseID();
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newName = model.getName();
		String newDescription = model.getDescription();
		
		// Changes name and description together, so both reach the store in the same batch.
		Collection models = findModelsByBaseID(baseID, false);
		if(models.size() != 0)
		{
			ArrayList list = new ArrayList();
			Iterator itr = models.iterator();
			
			while(itr.hasNext())
			{	
				EcoModel existingModel = (EcoModel)itr.next();	
				if(existingModel.getID().equals(model.getID()))
				{
					continue;
				}	
				else
				{	existingModel.setName(newName);
					existingModel.setDescription(newDescription);
					list.add(existingModel);
				}	
			}
			list.add(model);
			
			EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
			eps.batchProcess(list, null);
		}
	}

	/**
	 * Builds an unsaved model with a computed version; nothing is stored until the caller saves
	 * it, and saveModel then records its revision entry.
	 */
	public EcoModel createModel(String versionName) throws ServiceInvocationException
	{
		EcoModel model = new EcoModel();
		// getNextVersion queries by this fresh model's base id; when no stored version matches,
		// the result is the repository key followed by :001.
		String version = getNextVersion(model);
		model.setVersion(version);
		model.setVersionName(versionName);
		return model;
	}

	/**
	 * Package-private; copies the stored database row rather than the in-memory model, so unsaved
	 * edits are not carried over, except the query parameters, which are read from the model
	 * object.
	 */
	EcoModel copyModel(EcoModel model,
						String author) throws ServiceInvocationException
	{
//		copy the stored model into a new db object
		EcoDbModel dbObject = new EcoDbModel();
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		long dbID = model.getDbId();
		
		try
		{
			// The original row is read in its own short transaction, committed before the copy is
			// built.
			EcoPersistenceManager.getInstance().beginTransaction();
			EcoDbModel origModel = (EcoDbModel)epm.findById(EcoDbModel.class, dbID);
			EcoPersistenceManager.getInstance().commitTransaction();
			// NEW_OBJECT_ID makes the save below insert a new row; both dates are set to now and
			// the author becomes the creator.
			dbObject.setDbId(EcoBase.NEW_OBJECT_ID);
			dbObject.setBaseURI(origModel.getBaseURI());
			dbObject.setCreationDate(new Date());
			dbObject.setCreatorId(author);
			dbObject.setDescription(origModel.getDescription());
			dbObject.setDocType(origModel.getDocType());
			dbObject.setLastModifiedDate(new Date());
			dbObject.setName(origModel.getName());
			dbObject.setTypeId(origModel.getTypeId());
			// Version and version name are copied unchanged; createNewModelVersion overwrites them
			// afterwards.
			dbObject.setVersion(origModel.getVersion());
			dbObject.setVersionName(origModel.getVersionName());

			//manipulate the XML to set the correct ID
			String xml = origModel.getXmlContent();
			// The stored XML names the model in an id attribute; each occurrence of the old
			// attribute text is swapped for one with the new URI, so the XML and the URI column
			// name the same model.
			String newURI = UID.newID();
			String oldIdAttribute = "id=\"" + model.getId() + "\"";
			String newIdAttribute = "id=\"" + newURI + "\"";
			
			xml = xml.replaceAll(oldIdAttribute, newIdAttribute);
		
			dbObject.setXmlContent(xml);
			dbObject.setURI(newURI);
			
			EcoPersistenceManager.getInstance().beginTransaction();
			// Saved in a second transaction; the returned key is not used, and the new dbId is
			// read back by reloading through findModelById, which also posts Loaded.
			Long id = (Long)EcoPersistenceManager.getInstance().save(dbObject);	
			EcoPersistenceManager.getInstance().commitTransaction();

			EcoModel newModel = findModelById(newURI);
			Long newDbID = new Long(newModel.getDbId());

//			Now iterate through the query parameters of the model to be copied and save them to db
			List paramNames = model.getQueryParamNames();
			EcoDbParam dbParam = null;
			
			if(paramNames.size() != 0)
			{
				EcoPersistenceManager.getInstance().beginTransaction();
				for(int i = 0; i < paramNames.size(); i++)
	         	 {
	         		String piParamName = (String)paramNames.get(i);
	         		String piParamValue = model.getQueryParameter(piParamName);
	         		 
	         		dbParam = new EcoDbParam();
	         		dbParam.setReferenceId(newDbID);
	         		dbParam.setReferenceClass(dbObject.getClass().getName());
	         		dbParam.setQueryKey(piParamName);
	         		dbParam.setQueryValue(piParamValue);
	         		EcoPersistenceManager.getInstance().save(dbParam);
	         	 }
				
				EcoPersistenceManager.getInstance().commitTransaction();
			}	
			
			return newModel;	
		}
		catch(Exception e)
		{
			// A failure rolls back the current transaction and is rethrown wrapped; rows already
			// committed by an earlier transaction in this method stay in place.
			epm.rollbackTransaction();
			throw new ServiceInvocationException(e);
		}
	}
	private void initRepository() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);		
		// Both static fields are overwritten from the returned settings map and become null when a
		// setting is absent.
		Map repositorySettings = eps.initRepository();
		repositoryKey = (String)repositorySettings.get("repositoryKey");
		repositoryName = (String)repositorySettings.get("repositoryName");			
	}
	
	public void createRepository(String key, String name)
	throws ServiceInvocationException 
	{
		// Settings are reloaded first, so the check below sees the stored key rather than a cached
		// one.
		initRepository();
		
		try
		{
			// A non-empty key means the repository was already created; this exception is itself
			// caught by the catch below and rethrown wrapped.
			if(repositoryKey != null && repositoryKey.length() != 0)
				throw new ServiceInvocationException("Repository name can not be changed.");
			EcoPersistenceManager.getInstance().beginTransaction();
			// The name and key are stored as two global EcoDbParam rows under repository.name and
			// repository.key, committed together.
			EcoDbParam dbParam = new EcoDbParam();
			dbParam.setReferenceId(123L);
			dbParam.setReferenceClass("Global");
			dbParam.setQueryKey("repository.name");
			dbParam.setQueryValue(name);
			EcoPersistenceManager.getInstance().save(dbParam);
			
			dbParam = new EcoDbParam();
			dbParam.setReferenceId(123L);
			dbParam.setReferenceClass("Global");
			dbParam.setQueryKey("repository.key");
			dbParam.setQueryValue(key);
			EcoPersistenceManager.getInstance().save(dbParam);
			
			EcoPersistenceManager.getInstance().commitTransaction();
		}
		catch (Exception e) 
		{
			EcoPersistenceManager.getInstance().rollbackTransaction();
			throw new ServiceInvocationException(e);
		}
	}
	
	public String getRepositoryName() throws ServiceInvocationException 
	{
		// The name is loaded only while the static field is still null; a setting that is still
		// absent yields an empty string.
		if(repositoryName == null)
			initRepository();
		if(repositoryName == null)
			return "";
		return repositoryName;	
	}
	
	@Override
	public String getRepositoryKey() throws ServiceInvocationException 
	{
		// Unlike the name, the key is reloaded on every call, so version numbering always uses the
		// stored key.
		initRepository();
		if(repositoryKey == null)
			return "";
		return repositoryKey;	
	}
	
	public String getNextModelVersion(EcoModel model)
	throws ServiceInvocationException
	{
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
		// The public wrapper rejects a null model before computing the version.
		return getNextVersion(model);
	}
	/**
	 * Package-private; fetches only the version column of models with the same base URI, highest
	 * first, and derives the next number for the current key.
	 */
	String getNextVersion(EcoModel model) throws ServiceInvocationException
	{
		List scalarProps = new ArrayList();;
		scalarProps.add("version");
 		HashMap map = new HashMap();
 		map.put("baseURI", model.getBaseID());
 		Collection versionList = findModelPropertiesByCriteria(scalarProps, map, -1, "version", false);
 		DecimalFormat df = new DecimalFormat("000");
 		// getRepositoryKey returns an empty string instead of null, so with no key set the first
 		// version is :001.
 		String key = getRepositoryKey();
 		if(versionList.size() == 0)
 		{
 			if(key != null && key.length() != 0)
 				return key +":" + df.format(1);
			return ":" + df.format(1);	
 		}	
 		else
 		{
 			ArrayList list = new ArrayList();
 			Iterator itr = versionList.iterator();
 			while(itr.hasNext())
 			{
 				String version = (String)itr.next();
 				// A version never set has no number to count.
 				if(version == null)
 					continue;
 				// A version with a colon counts only when the text before its last colon equals
 				// the current key; the part after the colon is parsed, and text that is not a
 				// number is skipped.
 				int colonIndex = version.lastIndexOf(":");
 				if(colonIndex != -1 && version.length() > colonIndex)
 				{	
 					String versionNumber = version.substring(colonIndex + 1);
 					//ignore versions of different repository
 					String versionKey = version.substring(0, colonIndex);
 					if(!versionKey.equals(key))
 						continue;
 					try
 	 				{
 	 					list.add(new Integer(Integer.parseInt(versionNumber)));
 	 				}
 	 				catch(Exception e)
 	 				{
 	 			
 	 				}	 	
 				}
 				else
 				{
 					// A version with no colon is parsed whole, whatever the key, so an imported
 					// plain version such as 5 still counts.
 					try
	 				{
	 					list.add(new Integer(Integer.parseInt(version)));
	 				}
	 				catch(Exception e)
	 				{
	 			
	 				}
 				}
 			}	
 			if(list.size() != 0)
 			{
 				// Example with key R1 and stored versions R1:003, X:007, R1:001 and 5: X:007 is
 				// skipped, the numbers are 3, 1 and 5, the highest is 5, and the result is R1:006.
 				Collections.sort(list);
	 			Integer highestNumber = (Integer)list.get(list.size() -1);
	 			return key + ":" + df.format(highestNumber.longValue() + 1); 
 			}	
 			
 		}
 		// Reached when the family has versions but none of them yields a usable number.
 		return key + ":001";
	}

	/**
	 * return the initial version of a model
	 * in the format <repository key>:001
	 */
	public String getInitialVersion()
	{
		// Gives the same format as a first version from getNextVersion, the key plus :001; the
		// checked exception becomes a RuntimeException so callers need no throws clause.
		try
		{
			DecimalFormat df = new DecimalFormat("000");
			String key = getRepositoryKey();
			if(key == null)
				key = "";
			return key + ":" + df.format(1);
		}
		catch(ServiceInvocationException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Package-private; builds the revision entry from the model's base id, id, version and version
	 * name.
	 */
	void createRevisionHistory(EcoModel model,
			 							String author,
			 							String comment)
throws ServiceInvocationException
	{
		EcoRevisionHistory revisionHistory = new EcoRevisionHistory();
		
		revisionHistory.setModelBaseID(model.getBaseID());
		revisionHistory.setModelID(model.getID());
		revisionHistory.setModelVersion(model.getVersion());
		revisionHistory.setVersionName(model.getVersionName());

		revisionHistory.setComment(comment);
		// The author falls back from the given author to the model's current editor, then to its
		// creator.
		if(author != null)
			revisionHistory.setAuthor(author);
		else if (model.getCurrentEditor() != null)
			revisionHistory.setAuthor(model.getCurrentEditor());
		else
			revisionHistory.setAuthor(model.getCreatorId());
		
		// Saved through the revision history service of the fixed domain.ecosystem.discovery
		// domain, not this service's appDomain; deleteModelGraph removes entries through the
		// appDomain service.
		EcoServicesManager.getInstance().getRevisionHistoryService("domain.ecosystem.discovery").saveRevisionHistory(revisionHistory);
	}

	public EcoModel.ModelMetaData findModelMetaInfo(Reader reader) 
	throws ServiceInvocationException
	{
		// A null reader gives null; otherwise only the metadata is read, without building a model.
		if(reader == null)
			return null;

		return EcoModelMetadataReader.getInstance().getMetaData(reader);
	}

	@Override
	public EcoModel importModel(Reader freader, boolean deleteExistingFlag) 
	throws ServiceInvocationException, 
			SAXException,
			IOException
	{
		EcoModel newModel = new EcoModel();
		// Parsing fills id, base id and version from the XML; postImport then saves the model,
		// replacing one with the same id only when deleteExistingFlag is true.
		newModel.init(freader);
		postImport(newModel, deleteExistingFlag);
		return newModel;
	}	

	
 	public EcoModel importModel(Reader freader, String versionName, boolean deleteExistingFlag) 
	throws ServiceInvocationException, 
			org.xml.sax.SAXException,
			IOException
	{
 		EcoModel newModel = new EcoModel();
		newModel.init(freader);
				
		// A model without a base id becomes the root of its own family, keyed by its id.
		String saveBaseID = newModel.getBaseID();
		if(saveBaseID == null)
			saveBaseID = newModel.getID();	
		
		// A version name means importing a new version of the family: the base id must be set
		// before the version is computed, since getNextVersion queries by it, and a fresh id keeps
		// the import from colliding with its source model.
		if(versionName != null)
		{
			newModel.setVersionName(versionName);
			newModel.setBaseID(saveBaseID);
			newModel.setVersion(getNextModelVersion(newModel));
			newModel.setID(UID.newID());
		}	
		else
		{
			
			// Without a version name the model keeps its version unless it is missing, empty or
			// the plain 1, which becomes the initial version; a missing version name defaults to
			// the model's name.
			if(newModel.getVersion() == null || newModel.getVersion().length() == 0 || 
					newModel.getVersion().equals("1"))
				newModel.setVersion(getInitialVersion());
			if(newModel.getVersionName() == null)
				newModel.setVersionName(newModel.getName());
		}
		postImport(newModel, deleteExistingFlag);
		return newModel;
		
	}

	private void deleteModels(EcoModel model, String state) 
	throws ServiceInvocationException
	{
		// Deletes the full graph of every model in the given model's family; a null model or blank
		// base id does nothing.
		if(model == null)
			return ;
		String baseID = model.getBaseID();
		if(baseID == null || baseID.length() == 0)
			return;
		
		Collection models = findModelsByBaseIDAndState(baseID, state);
		if(models.size() > 0)
		{
			Iterator itr = models.iterator();
			while(itr.hasNext())
			{
				deleteModelGraph((EcoModel)itr.next());
			}
		}
	}
	
	private void postImport(EcoModel newModel, boolean deleteExistingFlag) 
 		throws ServiceInvocationException, IOException
	{
 		String baseID = newModel.getBaseID();
 		if(baseID == null || baseID.length() == 0)
 			baseID = newModel.getID();
 			
		// The lookup by id posts Loaded when a stored model already has this id.
		EcoModel existingModel = findModelById(newModel.getID());
		
		//The model is in the repository and we want to replace it
		if(existingModel != null)
		{	
			// Without permission to replace, an existing id is an error and nothing is saved.
			if(deleteExistingFlag == false)
				throw new ServiceInvocationException("Unique constraint violation: a model with the same ID already exists in the repository ");
				
			// re-use the dbId to replace
			newModel.setDbId(existingModel.getDbId());
		}	
		
		// Saved with isModification false; a reused dbId means no new revision entry, while a
		// model not yet stored gets one in saveModel, and Created is posted in both cases.
		saveModel(newModel, false);
		notifyEcoModelCreated(newModel);
	}	
   
    public void deleteModelsByBaseID(String baseID) 
	throws ServiceInvocationException
	{
		
		if(baseID == null || baseID.length() == 0)
			return ;
		
		// Models are fetched without Loaded events and each graph is deleted in turn; a blank base
		// id or empty family does nothing.
		Collection models = findModelsByBaseID(baseID, false);
		if(models.size() != 0)
		{
			Iterator itr = models.iterator();
			while(itr.hasNext())
			{
				EcoModel model = (EcoModel)itr.next();
				
				deleteModelGraph(model);
			}
		}
	}    

		public void deleteModelGraph(EcoModel model) throws ServiceInvocationException
	{
		// Also deletes the model itself, with no author and a fixed comment.
		deleteModelGraph(model, true, null, "Model deleted");
	}

	public void deleteModelGraph(EcoModel model, boolean deleteModelFlag, String author, String comment) 
		throws ServiceInvocationException
	{
		// With deleteModelFlag false only the blueprints are removed before the family revision
		// check runs.
		if(model == null)
			throw new ServiceInvocationException("Invalid model");
	
	    StringBuffer sb = new StringBuffer();
		
		List valueList = new ArrayList();
		List typeList = new ArrayList();

		// The value and type lists run in parallel: one Long database id, bound as Hibernate LONG
		// to the single ? placeholder.
		valueList.add(new Long(model.getDbId()));
		typeList.add(Hibernate.LONG);
 
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		// delete the blueprints
		sb.append("from EcoDbBlueprint as cls where cls.model.dbId = ?");
		// Blueprints are deleted first, whichever mode is used.
		eps.deleteUsingQuery(sb.toString(), valueList, typeList);
		
		if(deleteModelFlag)
		{
			IEvaluatedModelService evms = EcoServicesManager.getInstance().getEvaluatedModelService(appDomain);
			try
			{
				// Evaluated models are removed by database id; the ServiceException is converted
				// so callers see only ServiceInvocationException.
				evms.deleteAllByEcomodel(model.getDbId());
			}
			catch(ServiceException ex)
			{
				throw new ServiceInvocationException(ServiceInvocationException.UNKNOWN_REASON,ex.getMessage());
			}
			
			// delete the overlays for the model
			IOverlayService os = EcoServicesManager.getInstance().getOverlayService(appDomain);
			// Overlays are found by the model id (URI), not by database id.
			os.deleteOverlaysForModel(model.getId());
			
			// delete the model
			deleteModel(model, author, comment);
		}
		
		//if this is the last model in the family then delete the revision history of the model
		List otherVersions = findAllMetaInfoForBaseID(model.getBaseID());
		if(otherVersions == null || otherVersions.isEmpty())
		{
			IRevisionHistoryService rhs = EcoServicesManager.getInstance().getRevisionHistoryService(appDomain);
			rhs.deleteRevisionHistoryByModelBaseId(model.getBaseID());
				
		}
	}
}
