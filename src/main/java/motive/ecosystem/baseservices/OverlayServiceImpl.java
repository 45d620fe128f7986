/*
 * Stores and retrieves overlays tied to eco models through the persistence service. Each overlay
 * is an EcoDbModel row whose docType is the Overlay class name, and each overlay-to-model pair is
 * an EcoDbModelOverlay link row that holds the version and version name for that pair. Query
 * methods join these tables in HQL and copy each result row's columns, by position, into metadata
 * objects. Loading goes through findOverlayById and findOverlayForModel, which use setOverlayData
 * to attach a model and the matching link version. saveOverlay requires the model row to exist,
 * then creates or updates the link before saving the overlay. Deletions remove links, evaluations
 * and the overlay row, and then either drop the family's revision history or add an entry to it.
 */
package motive.ecosystem.baseservices;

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

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.InvalidStateException;
import motive.ecosystem.ModelElement;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.UID;
import motive.ecosystem.baseservices.util.OverlayMetadataReader;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.ecosystem.persistence.obj.EcoDbModelOverlay;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoModelService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.ecosystem.services.IOverlayService;
import motive.ecosystem.services.IRevisionHistoryService;
import motive.ecosystem.xml.schema.EcoModelComplexType;
import motive.utilities.Notification;

import org.hibernate.Hibernate;
import org.xml.sax.SAXException;

/**
 * Overlay service implementation of the ecosystem engine.
 *
 */

public class OverlayServiceImpl extends EcoServiceImpl implements CoreNotifications, IOverlayService
{
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#createOverlay(motive.ecosystem.Overlay, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Overlay createOverlay(Overlay overlay, String versionName, String author, String comment) throws ServiceInvocationException
	{
		// The copy is stored at once under a fresh URI and keeps the original's version. Only
		// afterwards does it get the next family version and the given version name. saveOverlay
		// then writes these back and creates the link to the model, and createLink also records a
		// revision history entry with this author and comment.
		Overlay devOverlay = copyOverlay(overlay, author);
			
		// getNextVersion looks at every link row of the copy's family, and copyOverlay kept that
		// family by copying the base URI. For example, existing versions "R:001" and "R:002" give
		// "R:003".
		String nextVersion = getNextVersion(devOverlay);
		devOverlay.setVersion(nextVersion);
		devOverlay.setVersionName(versionName);
			
		saveOverlay(devOverlay, author, comment);
		// Reloading through findOverlayForModel, with notification on, returns the overlay with
		// its model attached and the version from the new link row. The Created notice and the
		// caller therefore see the stored state rather than devOverlay.
		Overlay savedOverlay = findOverlayForModel(devOverlay.getId(), overlay.getEcoModelId());
		notifyOverlayCreated(savedOverlay);
		return savedOverlay;		
	}

	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllDistinctMetaInfo()
	 */
	@SuppressWarnings("unchecked")
	public List findAllDistinctMetaInfo() throws ServiceInvocationException
	{
		// Selects name, description and base URI of every row whose docType equals the Overlay
		// class name, sorted by name. The distinct keyword collapses rows that agree on all three,
		// so versions of one family with the same name and description give a single entry.
		String query = "select distinct  cls." + ModelElement.getNameAttribute() + 
						", " + "cls." + "description" + 
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" order by " + "cls.name";
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
														getPersistenceService(appDomain);
		
		List list = eps.findByQueryString(query, null, -1);
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while (iter.hasNext())			
		{
			// Each row arrives as an Object[] in select order: 0 name, 1 description, 2 base URI.
			Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);
			md.setBaseID((String) metaData[2]);	
			meta.add(md);
		}
		
		return meta;		
		
	}
	

	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findDistinctMetaDataByType(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findDistinctMetaDataByType(String overlayType) throws ServiceInvocationException
	{						
		// Same selection as findAllDistinctMetaInfo, with an added typeId filter bound as the
		// named parameter overlayType.
		String query = "select distinct  cls." + ModelElement.getNameAttribute() + 
						", " + "cls." + "description" +
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls.typeId = :overlayType" +
						" order by " + "cls.name";
		HashMap map = new HashMap();
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list =  eps.findByQueryString(query, map, -1);
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while(iter.hasNext())
		{
    		Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);
			md.setBaseID((String) metaData[2]);
			// typeId is not one of the selected columns, so it is taken from the argument; every
			// row matched that type.
			md.setTypeId(overlayType);
			meta.add(md);
		
		}
		
		return meta;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllMetaInfoForBaseID(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllMetaInfoForBaseID(String baseID) throws ServiceInvocationException
	{
		// A null or empty base ID returns null, not an empty list. deleteOverlay treats that null
		// the same as a family with no remaining versions.
		if(baseID == null || baseID.length() == 0)
			return null;
		
		// Column positions read below: 0 overlay URI, 1 name, 2 description, 3 overlay
		// lastModifiedDate, 4 link creatorId, 5 currentEditor, 6 overlay baseURI, 7 link version,
		// 8 link creationDate, 9 link versionName, 10 typeId, 11 overlayTypeKey, 12 model URI, 13
		// model baseURI, 14 model versionName. Each overlay row is joined to all of its links and
		// their models, so an overlay linked to two models appears twice. Rows come newest link
		// modification first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" + 
						", cls.overlayTypeKey" + ", lay.modelURI" + 
						", edm." + "baseURI" + ", edm." + "versionName" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
						EcoDbModelOverlay.class.getSimpleName() + " as lay, " + 
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where cls." + "baseURI" + " = :" + "baseURI" +  
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "lastModifiedDate" + " desc ";
		
		HashMap map = new HashMap();
		map.put("baseURI", baseID);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList();
		Iterator iter = queryResult.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
		
			// The constructor receives the name, URI and description, which are columns 1, 0 and 2
			// in that order. Column 8 is selected but not copied.
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																								(String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setCurrentEditor((String) metaData[5]);
			md.setBaseID((String) metaData[6]);
			md.setVersion((String)metaData[7]);
			md.setVersionName((String)metaData[9]);
			md.setTypeId((String)metaData[10]);
			md.setOverlayTypeKey((String)metaData[11]);
			md.setModelID((String)metaData[12]);
			md.setModelBaseID((String)metaData[13]);	
			// Only this query selects column 14, the linked model's version name.
			md.setModelVersionName((String)metaData[14]);
			meta.add(md);
		}
		
		return meta;		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllMetaInfoByType(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllMetaInfoByType(String overlayType) throws ServiceInvocationException
	{
		// A null type falls back to "diagnostic". An empty string is queried as it is.
		if(overlayType == null)
			overlayType = "diagnostic";
		
		// Selects the same columns 0 to 13 as findAllMetaInfoForBaseID, without the model version
		// name. Rows are filtered by the overlay's typeId and ordered with the oldest link
		// creation date first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" +
						", cls.overlayTypeKey" + ", lay.modelURI" + 
						", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
						EcoDbModelOverlay.class.getSimpleName() + " as lay, " + 
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where cls.typeId = :overlayType" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "creationDate";
		
		HashMap map = new HashMap();
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList();
		Iterator iter = queryResult.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
		
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																								(String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setCurrentEditor((String) metaData[5]);
			md.setBaseID((String) metaData[6]);
			md.setVersion((String)metaData[7]);
			md.setVersionName((String)metaData[9]);
			md.setTypeId((String)metaData[10]);
			md.setOverlayTypeKey((String)metaData[11]);
			md.setModelID((String)metaData[12]);
			md.setModelBaseID((String)metaData[13]);
			meta.add(md);
		}
		
		return meta;		
	}	
		
		
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#getOverlayVersions(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List getOverlayVersions(String overlayBaseID) throws ServiceInvocationException
	{
		// Returns one version string per link row in the family, so an overlay linked to several
		// models contributes its versions several times. There is no order by clause.
		// getNextVersion uses only the maximum, so repeated values do not change its result.
		String query = "select lay.version" +
					   " from " + EcoDbModelOverlay.class.getSimpleName() + " as lay, " +
					   EcoDbModel.class.getSimpleName() + " as em" +
					   " where lay.overlayURI = em.URI" +
					   " and em.baseURI = :overlayBaseID";
		Map map = new HashMap();
		map.put("overlayBaseID", overlayBaseID);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List versionsList = new ArrayList();
		if(list.size() != 0)
		{
			Iterator itr = list.iterator();
			while(itr.hasNext())
			{
				// Only one column is selected, so each row is a String rather than an Object[]. A
				// null version is kept here and skipped later by getNextVersion.
				String version = (String)itr.next();
				versionsList.add(version);			
			}
		}
			
		return versionsList;			
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findDistinctMetaDataForModel(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findDistinctMetaDataForModel(String modelId) throws ServiceInvocationException
	{
		// Lists overlays linked to one exact model URI, distinct by name, description and base ID.
		// The list holds EcoModel.ModelMetaData objects rather than Overlay.OverlayMetaData, so
		// callers must cast to that type.
		String query = "select distinct  cls." + ModelElement.getNameAttribute() + 
						", " + "cls." + "description" +
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " +
						EcoDbModelOverlay.class.getSimpleName() + " as lay " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and lay.modelURI = :modelId" +
						" order by " + ModelElement.getNameAttribute();
		
		Map map = new HashMap();
		map.put("modelId", modelId);		
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																	getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			
			EcoModel.ModelMetaData md = new EcoModel.ModelMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);
			md.setBaseID((String) metaData[2]);
			meta.add(md);
		}
		
		return meta;		
		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findDistinctMetaDataForModelFamily(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findDistinctMetaDataForModelFamily(String modelBaseID) throws ServiceInvocationException
	{
		// The exists subquery keeps links whose model row has the given base URI, so overlays
		// linked to any version of the model family qualify. Each overlay family still appears
		// once per distinct combination of name, description and base URI.
		String query = "select distinct cls." + ModelElement.getNameAttribute() + 
						", " + "cls." + "description" +
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " +
						EcoDbModelOverlay.class.getSimpleName() + " as lay " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and exists(select dbm." + "URI" + 
						" from " + EcoDbModel.class.getSimpleName() + " dbm where " +
						" dbm." + "URI" + " = lay.modelURI" + 
						" and dbm." + "baseURI" + " = :modelBaseID" + 
						")" +
						" order by " + ModelElement.getNameAttribute();
		
		Map map = new HashMap();
		map.put("modelBaseID", modelBaseID);		
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																	getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);				
			md.setBaseID((String) metaData[2]);	
			meta.add(md);
		}
		
		return meta;		
		
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findDistinctMetaDataForModelFamilyByType(java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findDistinctMetaDataForModelFamilyByType(String modelBaseID, String overlayType)
														throws ServiceInvocationException
	{
		// Same as findDistinctMetaDataForModelFamily with an extra overlay typeId filter; both
		// named parameters are bound below.
		String query = "select distinct cls." + ModelElement.getNameAttribute() +
						", " + "cls." + "description" +
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " +
						EcoDbModelOverlay.class.getSimpleName() + " as lay " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls.typeId = :overlayType" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and exists(select dbm." + "URI" +
						" from " + EcoDbModel.class.getSimpleName() +
						" dbm where " + " dbm." + "URI" + " = lay.modelURI" +
						" and dbm." + "baseURI" + " = :modelBaseID" + ")" +
						" order by " + ModelElement.getNameAttribute();
		
		Map map = new HashMap();
		map.put("overlayType", overlayType);
		map.put("modelBaseID", modelBaseID);		
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																	getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);				
			md.setBaseID((String) metaData[2]);	
			meta.add(md);
		}
		
		return meta;		
		
	}	
	
	
	private void setOverlayData(Overlay overlay, EcoModel model) throws ServiceInvocationException
	{
		// Reads the version and version name stored on the link row for this exact model and
		// overlay pair. Versions live on the links, so one overlay row can show different versions
		// under different models.
		String query = "select  lay.version, lay.versionName from "
			+ EcoDbModelOverlay.class.getSimpleName() 
			+ " as lay where lay.modelURI = :modelURI and lay.overlayURI = :overlayURI";
		
		Map map = new HashMap();
		map.put("modelURI", model.getID());
		map.put("overlayURI", overlay.getID());
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		Iterator itr = list.iterator();
		// The model is attached before the lookup result is checked. Even without a link row the
		// overlay carries this model, and its version fields then keep their loaded values.
		overlay.setEcoModel(model);
		if (itr.hasNext())
		{
			Object metaData[] = (Object[])itr.next();
			overlay.setVersion((String)metaData[0]);
			overlay.setVersionName((String)metaData[1]);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findOverlayForModel(java.lang.String, java.lang.String)
	 */
	public Overlay findOverlayForModel(String overlayID, String modelID) throws ServiceInvocationException
	{
		// The public overload posts "Overlay.Loaded". Internal callers use the flagged form so
		// that they post at most one notice themselves.
		return findOverlayForModel(overlayID, modelID, true);
	}
	
	
	Overlay findOverlayForModel(String overlayID, String modelID, boolean notifyFlag) throws ServiceInvocationException
	{
		try
		{
			EcoServicesManager.getInstance().getEcoModelService(appDomain);
			EcoPersistenceService eps =
								EcoServicesManager.getInstance().getPersistenceService(appDomain);
			
			// A missing model returns null before any overlay is loaded; the finally block still
			// clears EcoModelComplexType.
			EcoModel model = (EcoModel) eps.findByURI(EcoModel.class, modelID);
			if (model == null)
				return null;
			
			// the overlay is loaded while the model is set on EcoModelComplexType
			EcoModelComplexType.setModel(model);
			
			// Loaded without a notification. findOverlayById has already applied setOverlayData
			// with the overlay's own stored model. The call below replaces that with the requested
			// model and this pair's link version, if one exists.
			Overlay lay = findOverlayById(overlayID, false);
					
			if (lay == null)
				return null;
			
			setOverlayData(lay, model);
			
			if (notifyFlag)
				notifyOverlayLoaded(lay);
			return lay;
		}
		finally
		{
			// The model is static state on EcoModelComplexType. Clearing it in finally, on a
			// normal return, an early null return or an exception, keeps the next load from
			// picking up this model.
			EcoModelComplexType.setModel(null);
		}
	}
	
	
	
	public List findOverlaysByBaseID(String baseID) throws ServiceInvocationException
	{
		return findOverlaysByBaseID(baseID, true);
	}

	List findOverlaysByBaseID(String baseID, boolean notifyFlag) throws ServiceInvocationException
	{
		// Yields one (model URI, overlay URI) pair for each link of each overlay in the family.
		// Each pair is loaded separately, so an overlay linked to two models gives two Overlay
		// objects with different models and versions.
		String query = "select lay.modelURI, lay.overlayURI" +
					   " from " + EcoDbModel.class.getSimpleName() + " as cls, " + EcoDbModelOverlay.class.getSimpleName()
					   + " as lay" + " where cls.baseURI = :baseID" 
					   + " and cls.URI" +
					   " = lay.overlayURI";
		Map map = new HashMap();
		map.put("baseID", baseID);
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List overlays = new ArrayList();
		Iterator itr = list.iterator();
		while(itr.hasNext())
		{
			Object metaData[] = (Object[])itr.next();
			String modelID = (String)metaData[0];
			String overlayID = (String)metaData[1];
			
			// The inner load runs with notification off, so notifyFlag alone decides whether each
			// overlay posts one Loaded notice. Pairs whose model or overlay row no longer loads
			// are skipped.
			Overlay overlay = findOverlayForModel(overlayID, modelID, false);
			if (overlay != null)
			{
				overlays.add(overlay);
				if(notifyFlag)
					notifyOverlayLoaded(overlay);
			}
		}
		
		return overlays;
	}
	

	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findLatestMetaInfoByBaseID(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public Overlay.OverlayMetaData findLatestMetaInfoByBaseID(String baseID) throws ServiceInvocationException
	{
		if(baseID == null || baseID.length() == 0)
			return null;
		
		// Uses the same columns as findAllMetaInfoByType, ordered with the newest link creation
		// date first. Only the first row is read, so the result describes the most recently
		// created link in the family, or is null if the family has none.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" +
						", cls.overlayTypeKey" + ", lay.modelURI" + 
						", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
						EcoDbModelOverlay.class.getSimpleName() + " as lay, " + 
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where cls." + "baseURI" + " = :baseID" + 
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "creationDate" + " desc";
		
		Map map = new HashMap();
		map.put("baseID", baseID);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Passes 1 where the other queries pass -1. Either way only the first row is used below.
		List queryResult = eps.findByQueryString(query, map, 1);
		Overlay.OverlayMetaData md = null;
		
		Iterator itr = queryResult.iterator();
		if (itr.hasNext())
		{
			Object[] metaData = (Object[]) itr.next();
		
			md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																								(String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setCurrentEditor((String) metaData[5]);
			md.setBaseID((String) metaData[6]);
			md.setVersion((String)metaData[7]);
			md.setVersionName((String)metaData[9]);
			md.setTypeId((String)metaData[10]);
			md.setOverlayTypeKey((String)metaData[11]);
			md.setModelID((String)metaData[12]);
			md.setModelBaseID((String)metaData[13]);
		}
		
		return md;		
		
	}		
	
	
	/**
	 * This method will fetch the overlay name from overlay uri
	 * @param overlayID overlay identifier
	 * @return the overlay name, or null if none is found
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public String getOverlayNameByOverlayURI(String overlayID) throws ServiceInvocationException
	{
		// Joins the overlay row to its links. An overlay linked to several models yields several
		// identical names, and the first is returned. The result is null when the URI has no link,
		// even if the overlay row exists.
		String query = "select model.name from EcoDbModel as model, EcoDbModelOverlay as overlay where" +
			" model.URI = overlay.overlayURI and overlay.overlayURI = :overlayURI";
        
        HashMap map = new HashMap();
        map.put("overlayURI", overlayID);
                
        EcoPersistenceService eps = EcoServicesManager.getInstance().
		getPersistenceService(appDomain);
        
        List queryResult = eps.findByQueryString(query, map, -1);
		
        if(queryResult == null || queryResult.size() == 0)
        	return null;
        
        return (String) queryResult.iterator().next();
        
	}
	
	
	@SuppressWarnings("unchecked")
	// we could get the overlay name and from that, determine if its a valid overlay ID
	public boolean isValidOverlayID(String overlayID) throws ServiceInvocationException
	{
		// Returns true only when the join yields exactly one row, meaning the overlay URI has a
		// single model link. No link and several links both give false.
		String query = "select model.name from EcoDbModel as model, EcoDbModelOverlay as overlay where" +
				" model.URI = overlay.overlayURI and overlay.overlayURI = :overlayURI";
            
	        HashMap map = new HashMap();
	        map.put("overlayURI", overlayID);
	                
	        EcoPersistenceService eps = EcoServicesManager.getInstance().
			getPersistenceService(appDomain);
	        
	        List queryResult = eps.findByQueryString(query, map, -1);
	       
	        if(queryResult.size() == 1)
	        	return true;
	        else return false;
	
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findOverlayMetaInfoForModel(java.lang.String, java.lang.String)
	 */
	public Overlay.OverlayMetaData findOverlayMetaInfoForModel(String overlayID, String ecoModelID) 
											throws ServiceInvocationException
	{
		// Returns null without querying if either ID is null or empty.
		if(overlayID == null || overlayID.length() == 0 || ecoModelID == null ||
					ecoModelID.length() == 0)
			return null;

		// Filters on one exact model and overlay pair, and only the first matching row is read.
		// saveOverlay and createModelOverlayLink both check for an existing row for the pair
		// before inserting one.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
					", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
					", cls." + "currentEditor" + ", cls." + "baseURI" +
					", lay.version" + ", lay." + "creationDate" + 
					", lay." + "versionName" + ", cls.typeId" + 
					", cls.overlayTypeKey" + ", lay.modelURI" + 
					", edm." + "baseURI" + 
					" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
					EcoDbModelOverlay.class.getSimpleName() + " as lay, " + 
					EcoDbModel.class.getSimpleName() + " as edm" +
					" where lay.modelURI = :modelURI" + 
					" and lay.overlayURI = :overlayURI" + 
					" and cls." + "URI" + " = lay.overlayURI" + 
					" and edm." + "URI" + " = lay.modelURI" + 
					" order by lay." + "creationDate";
		
        HashMap map = new HashMap();
        map.put("modelURI", ecoModelID);
        map.put("overlayURI", overlayID);
        
        EcoPersistenceService eps = EcoServicesManager.getInstance().
														getPersistenceService(appDomain);
        
        List queryResult = eps.findByQueryString(query, map, -1);
        
        Overlay.OverlayMetaData md = null;
        Iterator itr = queryResult.iterator();
        // A null result means no link exists for the pair. createModelOverlayLink and
        // replaceModelOverlayLink rely on this to refuse a second link. deleteOverlayForModel
        // relies on it to learn the family base ID.
        if (itr.hasNext())
        {
        	Object[] metaData = (Object[]) itr.next();
        
        	md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], (String) metaData[2]);
        	md.setLastModified((Date)metaData[3]);
        	md.setCreator((String) metaData[4]);
        	md.setCurrentEditor((String) metaData[5]);
        	md.setBaseID((String) metaData[6]);
        	md.setVersion((String)metaData[7]);
        	md.setVersionName((String)metaData[9]);
        	md.setTypeId((String)metaData[10]);
        	md.setOverlayTypeKey((String)metaData[11]);
        	md.setModelID((String)metaData[12]);
        	md.setModelBaseID((String)metaData[13]);
        }
        return md;		
		
	}
	
	
	/**
	 * This method is used to find out all the overlays related to a particular model
	 * in all its versions
	 * @param modelBaseID this is the base id for model family
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlayMetaInfoForModelFamily(String modelBaseID) throws ServiceInvocationException
	{
		// Returns null for a null or empty model base ID.
		if(modelBaseID == null || modelBaseID.length() == 0)
			return null;
		
		// Filters on the linked model's baseURI (edm), so overlays attached to any version of the
		// model family are listed. There is one entry per link, oldest link creation first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" +
						", cls.overlayTypeKey" + ", lay.modelURI" +
						", edm." + "baseURI" +			
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
						EcoDbModelOverlay.class.getSimpleName() + " as lay, " +
						EcoDbModel.class.getSimpleName() + " as edm" + 
						" where cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" and edm." + "baseURI" + " = :" + "baseURI" +
						" order by lay." + "creationDate";
		Map map = new HashMap();
		map.put("baseURI", modelBaseID);
							
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		// The outer check only guards the loop. An empty result still returns an empty list, not
		// null.
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																									(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);

				meta.add(md);
			}				
		}		
		return meta;		
	}
	
	
	/**
	 * This method will return overlay information associated with 
	 * an overlay family
	 * @param overlayBaseID overlay base id associated with an overlay family
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public List findAllMetaInfoByBaseID(String overlayBaseID) throws ServiceInvocationException
	{
		// Returns null for a null or empty overlay base ID.
		if(overlayBaseID == null || overlayBaseID.length() == 0)
			return null;
		
		// Returns the same rows as findAllMetaInfoForBaseID, but ordered by ascending link
		// creation date and without the model's version name. deleteOverlaysByBaseID walks this
		// list, which has one entry per link.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
					", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
					", cls." + "currentEditor" + ", cls." + "baseURI" +
					", lay.version" + ", lay." + "creationDate" + ", lay."
					+ "versionName" + ", cls.typeId" + 
					", cls.overlayTypeKey" + ", lay.modelURI" +
					", edm." + "baseURI" +
					" from " + EcoDbModel.class.getSimpleName() + " as cls, "  +
					EcoDbModelOverlay.class.getSimpleName() + " as lay, " + 
					EcoDbModel.class.getSimpleName() + " as edm" + " where" +
					"  edm." + "URI" + " = lay.modelURI" + 
					" and cls." + "URI" + " = lay.overlayURI" +
					" and cls." + "baseURI" + " = :" + "baseURI" + 	
					" order by lay." + "creationDate";							
		
		Map map = new HashMap();
		map.put("baseURI", overlayBaseID);
							
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																									(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);

				meta.add(md);
			}				
		}		
		return meta;		
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findOverlayMetaInfoForModelFamily(java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List findOverlayMetaInfoForModelFamily(String modelBaseID, String overlayType) 
		throws ServiceInvocationException
	{
		if(modelBaseID == null || modelBaseID.length() == 0)
			return null;
		
		// Lists overlays of one type linked to any model whose baseURI matches, oldest link first.
		// Both filters apply together.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
					", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
					", cls." + "currentEditor" + ", cls." + "baseURI" +
					", lay.version" + ", lay." + 
					"creationDate" + ", lay." + "versionName" + ", cls.typeId" +
					", cls.overlayTypeKey" + ", lay.modelURI" +
					", edm." + "baseURI" +
					" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
					EcoDbModelOverlay.class.getSimpleName() + " as lay, " +
					EcoDbModel.class.getSimpleName() + " as edm" + 
					" where cls." + "URI" + " = lay.overlayURI" +
					" and cls.typeId = :overlayType" +
					" and edm." + "URI" + " = lay.modelURI" +
					" and edm." + "baseURI" + " = :" + "baseURI" +
					" order by lay." + "creationDate";


		Map map = new HashMap();
		map.put("baseURI", modelBaseID);
		map.put("overlayType", overlayType);

		EcoPersistenceService eps = EcoServicesManager.getInstance().
				getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
						(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);

				meta.add(md);
			}				
		}		
		return meta;		
		
	}
	
	
	/**
	 * This method is used to find out the overlays which correspond
	 * to a particular type, for a particular model
	 * @param ecoModelID modelID of the model
	 * @param overlayType overlay type
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public List findMetaInfoByType(String ecoModelID, String overlayType) throws ServiceInvocationException
	{
		if(ecoModelID == null || ecoModelID.length() == 0)
			return null;
		
		// Lists overlays of one type linked to one exact model URI, with the oldest link creation
		// first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" +
						", cls.overlayTypeKey" + ", lay.modelURI" +
						", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + 
						EcoDbModelOverlay.class.getSimpleName() + " as lay, " +
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where lay.modelURI = :modelURI" + 
						" and cls.typeId = :overlayType" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "creationDate";
		
		Map map = new HashMap();
		map.put("modelURI", ecoModelID);
		map.put("overlayType", overlayType);

		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();
				
				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
																									(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);
				
				meta.add(md);
			}				
		}
			
		return meta;		
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findMetaInfoByModelAndType(java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findMetaInfoByModelAndType(String ecoModelID, String overlayType) throws ServiceInvocationException
	{
		if(ecoModelID == null || ecoModelID.length() == 0)
			return null;
		
		// Selects the link's lastModifiedDate as an extra column 9. This shifts version name,
		// typeId, overlayTypeKey, model URI and model baseURI to positions 10 to 14. Rows come
		// with the newest link modification first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
					", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
					", cls." + "currentEditor" + ", cls." + "baseURI" +
					", lay.version" + ", lay." + 
					"creationDate" + ", lay." + "lastModifiedDate" + ", lay." +
					"versionName" + ", cls.typeId" + 
					", cls.overlayTypeKey" + ", lay.modelURI" + ", edm." + "baseURI" +
					" from " + EcoDbModel.class.getSimpleName() + " as cls, " + EcoDbModelOverlay.class.getSimpleName() 
					+ " as lay, " +
					EcoDbModel.class.getSimpleName() + " as edm" +
					" where lay.modelURI = :modelURI" +
					" and cls.typeId = :overlayType" + 
					" and cls." + "URI" + " = lay.overlayURI" +
					" and edm." + "URI" + " = lay.modelURI" +
					" order by lay." + "lastModifiedDate" + " desc";

		Map map = new HashMap();
		map.put("modelURI", ecoModelID);
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		ArrayList meta = new ArrayList();
		ArrayList returnMeta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
						(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				// The indices here are 10 to 14, not 9 to 13 as in the sibling methods, because of
				// the extra column 9. Columns 8 and 9 are not copied.
				md.setVersionName((String)metaData[10]);
				md.setTypeId((String)metaData[11]);
				md.setOverlayTypeKey((String)metaData[12]);
				md.setModelID((String)metaData[13]);
				md.setModelBaseID((String)metaData[14]);

				meta.add(md);
			}	
		
			HashMap baseIdMap = new HashMap();
			for(int i = 0; i < meta.size(); i++)
			{
				Overlay.OverlayMetaData md = (Overlay.OverlayMetaData) meta.get(i);
				baseIdMap.put(md.getBaseID(), null);
				returnMeta.add(md);
			}
		}
			
		// Entries keep the query order, newest link modification first, and every entry of a
		// family is kept. An empty result gives an empty list.
		return returnMeta;  

	}	
	

	/**
	 * Returns all overlays of the given type linked to the given model,
	 * most recently modified first
	 * @param ecoModelID the model ecosystem ID
	 * @param overlayType the overlay type
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public List findAllMetaInfoByModelAndType(String ecoModelID, String overlayType) throws ServiceInvocationException
	{
		if(ecoModelID == null || ecoModelID.length() == 0)
			return null;
		
		// Same query and column shift as findMetaInfoByModelAndType, so the mapping below also
		// reads positions 10 to 14. The built list is returned directly.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "lastModifiedDate" + ", lay." +
						"versionName" + ", cls.typeId" + 
						", cls.overlayTypeKey" + ", lay.modelURI" + ", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + EcoDbModelOverlay.class.getSimpleName() 
						+ " as lay, " +
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where lay.modelURI = :modelURI" +
						" and cls.typeId = :overlayType" + 
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "lastModifiedDate" + " desc";

		Map map = new HashMap();
		map.put("modelURI", ecoModelID);
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		
		Iterator itr = queryResult.iterator();
		ArrayList meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], 
						(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[10]);
				md.setTypeId((String)metaData[11]);
				md.setOverlayTypeKey((String)metaData[12]);
				md.setModelID((String)metaData[13]);
				md.setModelBaseID((String)metaData[14]);

				meta.add(md);
			}	
		}
			
		return meta;		
	}

	
	/**
	 * This method returns only the overlays which do no have relationship with other models
	 * @param ecoModelID the model ID
	 * @param overlayType type of the overlay
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List findExclusiveOverlayMetaInfoForModel(String ecoModelID, String overlayType) 
		throws ServiceInvocationException
	{
		if(ecoModelID == null || ecoModelID.length() == 0)
			return null;
		
		// The not exists subquery drops any overlay that also has a link to a different model.
		// Only overlays linked to this model alone remain.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" + 
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" + 
						", cls.overlayTypeKey" + ", lay.modelURI" +
						", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + EcoDbModelOverlay.class.getSimpleName() 
						+ " as lay, " +
						EcoDbModel.class.getSimpleName() + " as edm" +
						" where lay.modelURI = :modelURI" +
						" and cls.typeId = :overlayType" + 
						" and cls." + "URI" + " = lay.overlayURI" +
						" and edm." + "URI" + " = lay.modelURI" +
						" and not exists(select emo.overlayURI" + 
						" from " + EcoDbModelOverlay.class.getSimpleName() + " emo where " +
						" lay.overlayURI = emo.overlayURI " +
						" and lay.modelURI != emo.modelURI)" +
						" order by lay." + "creationDate";

		HashMap map = new HashMap();
		map.put("modelURI", ecoModelID);
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[]) itr.next();

				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0], (String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);
				meta.add(md);
			}				
		}
			
		return meta;		
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlayMetaInfoForModel(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlayMetaInfoForModel(String ecoModelID) throws ServiceInvocationException
	{
		if(ecoModelID == null || ecoModelID.length() == 0)
			return null;
		
		// Lists all links of one exact model, of any overlay type, with the oldest link creation
		// first.
		String query = "select cls.URI, cls." + ModelElement.getNameAttribute() + ", cls." + "description" +
						", cls." + "lastModifiedDate" + ", lay." + "creatorId" + 
						", cls." + "currentEditor" + ", cls." + "baseURI" +
						", lay.version" + ", lay." + 
						"creationDate" + ", lay." + "versionName" + ", cls.typeId" + 
						", cls.overlayTypeKey" + ", lay.modelURI" + 
						", edm." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() 
						+ " as cls, " + EcoDbModelOverlay.class.getSimpleName() + " as lay, " +
						EcoDbModel.class.getSimpleName() + " as edm" + " where lay.modelURI" +
						" = :modelURI" + " and cls." + "URI" +
						" = lay.overlayURI" + 
						" and edm." + "URI" + " = lay.modelURI" +
						" order by lay." + "creationDate";
		Map map = new HashMap();
		map.put("modelURI", ecoModelID);
							
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																					getPersistenceService(appDomain);
		List queryResult = eps.findByQueryString(query, map, -1);
		Iterator itr = queryResult.iterator();
		List meta = new ArrayList();
		if (itr.hasNext())
		{
			while(itr.hasNext())
			{
				Object[] metaData = (Object[])itr.next();
				Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], (String) metaData[0],
						(String) metaData[2]);
				md.setLastModified((Date)metaData[3]);
				md.setCreator((String) metaData[4]);
				md.setCurrentEditor((String) metaData[5]);
				md.setBaseID((String) metaData[6]);
				md.setVersion((String)metaData[7]);
				md.setVersionName((String)metaData[9]);
				md.setTypeId((String)metaData[10]);
				md.setOverlayTypeKey((String)metaData[11]);
				md.setModelID((String)metaData[12]);
				md.setModelBaseID((String)metaData[13]);

				meta.add(md);
			}				
		}		
		return meta;		
	}

	
	/**
	 * This method will fetch the latest overlay based on the baseID provided
	 * @param baseID overlay baseID
	 * @return overlay
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public Overlay findLatestOverlayByBaseID(String baseID) throws ServiceInvocationException
	{
		if(baseID == null || baseID.length() == 0)
			return null;
		
		// Restricts the rows to overlays of the family and orders their links by the link's
		// lastModifiedDate, newest first. The first pair is therefore the most recently modified
		// link, unlike findLatestMetaInfoByBaseID, which orders by creation date.
		String query = "select lay.modelURI, lay.overlayURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " + EcoDbModelOverlay.class.getSimpleName() 
						+ " as lay " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls." + "baseURI" + " = :" + "baseURI" +  
						" and cls." + "URI" + " = lay.overlayURI" +
						" order by lay." + "lastModifiedDate" + " desc";
		
		Overlay overlay = null;
		
		HashMap map = new HashMap();
        map.put("baseURI", baseID);
        
        EcoPersistenceService eps = EcoServicesManager.getInstance().
																							getPersistenceService(appDomain);
        List list = eps.findByQueryString(query, map, 1);
		
        Iterator itr = list.iterator();
        if(itr.hasNext())
        {
        	Object[] metaData = (Object[]) itr.next();
            String modelID = (String)metaData[0];
            String overlayID = (String)metaData[1];        	
		
            // Loads that overlay for that model with notification off, then posts exactly one
            // Loaded notice if it loaded.
            overlay = findOverlayForModel(overlayID, modelID, false);
            if (overlay != null)
                notifyOverlayLoaded(overlay);
        }
		
		return overlay;	
	}
	
	
	/**
	 * This method will return overlay information associated with 
	 * an overlay family, for a particular model and of a particular type
	 * @param modelID the model identifier
	 * @param overlayType overlay type
	 * @return overlay list
	 * @throws ServiceInvocationException
	 */
	@SuppressWarnings("unchecked")
	public List findDistinctMetaDataByModelAndType(String modelID, String overlayType) 
												throws ServiceInvocationException
	{
		// Both arguments must be non-null and non-empty; otherwise the method returns null.
		if(modelID == null || overlayType == null || modelID.length() == 0 || overlayType.length() == 0)
			return null;
		
		String query = "select distinct cls." + ModelElement.getNameAttribute() + 
						", " + "cls." + "description" +
						", " + "cls." + "baseURI" +
						" from " + EcoDbModel.class.getSimpleName() + " as cls, " +
						EcoDbModelOverlay.class.getSimpleName() + " as lay " +
						" where cls." + "docType" + " = '" + Overlay.class.getName() + "'" +
						" and cls." + "URI" + " = lay.overlayURI" +
						" and lay.modelURI = :modelID" +
						" and cls.typeId = :overlayType" +
						" order by " + ModelElement.getNameAttribute();
		
		Map map = new HashMap();
		map.put("modelID", modelID);		
		map.put("overlayType", overlayType);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																	getPersistenceService(appDomain);
		List list = eps.findByQueryString(query, map, -1);
		
		List meta = new ArrayList(list.size());
		Iterator iter = list.iterator();
		while(iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData();
			md.setName((String) metaData[0]);
			md.setDescription((String) metaData[1]);				
			md.setBaseID((String) metaData[2]);	
			meta.add(md);
		}
		
		return meta;				
	}

		
	
	/**
	 * Stores a copy of the given overlay under a new URI, together with its query parameters.
	 */
	Overlay copyOverlay(Overlay overlay, String author) throws ServiceInvocationException
	{
		// The original row is read fresh by database ID in its own short transaction. The copy
		// takes the stored XML and fields rather than any unsaved edits on the passed overlay;
		// only the query parameters come from the overlay object.
		EcoDbModel dbObject = new EcoDbModel();
		
		long dbID = overlay.getDbId();
		
		EcoPersistenceManager.getInstance().beginTransaction();
		EcoDbModel origoverlay = (EcoDbModel) EcoPersistenceManager.getInstance().findById(EcoDbModel.class, dbID);					
		EcoPersistenceManager.getInstance().commitTransaction();
		
		// The database ID is reset to EcoBase.NEW_OBJECT_ID, while the base URI, type, version and
		// other fields are copied, so the copy stays in the same family. The creator becomes the
		// author and the last-modified date becomes now.
		dbObject.setDbId(EcoBase.NEW_OBJECT_ID);
		dbObject.setBaseURI(origoverlay.getBaseURI());
		dbObject.setCreationDate(origoverlay.getCreationDate());
		dbObject.setCreatorId(author);
		dbObject.setDescription(origoverlay.getDescription());
		dbObject.setDocType(origoverlay.getDocType());
		dbObject.setLastModifiedDate(new Date());
		dbObject.setName(origoverlay.getName());
		dbObject.setTypeId(origoverlay.getTypeId());
		dbObject.setOverlayTypeKey(origoverlay.getOverlayTypeKey());
		dbObject.setVersion(origoverlay.getVersion());
		dbObject.setVersionName(origoverlay.getVersionName());
		
		String xml = origoverlay.getXmlContent();
				
		String newURI = UID.newID();		
		
		// Every occurrence of id="old URI" in the XML is rewritten to the new URI, so the stored
		// XML names its own URI. String.replaceAll reads the old attribute text as a regular
		// expression.
		String oldIdAttribute = "id=\"" + overlay.getId() + "\"";
		String newIdAttribute = "id=\"" + newURI + "\"";
		xml = xml.replaceAll(oldIdAttribute, newIdAttribute);
				
		dbObject.setXmlContent(xml);		
        
		dbObject.setURI(newURI);
		
		EcoPersistenceManager.getInstance().beginTransaction();
        Long id = (Long) EcoPersistenceManager.getInstance().save(dbObject);
        EcoPersistenceManager.getInstance().commitTransaction();
		
		// Reloading by the new URI provides the database ID assigned on insert, which the
		// parameter rows below reference. Notification is off for this load.
		Overlay newOverlay = findOverlayById(newURI, false);
				
		
		Long newDbID = new Long(newOverlay.getDbId());
		
		newOverlay.getID();				
		
		List paramNames = overlay.getQueryParamNames();
		EcoDbParam dbParam = null;
		// Each query parameter of the passed overlay becomes an EcoDbParam row keyed by the new
		// row's database ID and the EcoDbModel class name. All of them are saved in one
		// transaction, and an overlay with no parameters opens none. The returned overlay was
		// loaded before these rows were written.
		if (paramNames.size() != 0)
		{
			EcoPersistenceManager.getInstance().beginTransaction();
		
			for (int i=0; i< paramNames.size(); i++)
			{
				String piParamName = (String)paramNames.get(i);
				String piParamValue = overlay.getQueryParameter(piParamName);
				dbParam = new EcoDbParam();
                dbParam.setReferenceId(newDbID);
                dbParam.setReferenceClass(dbObject.getClass().getName());
				dbParam.setQueryKey(piParamName);
				dbParam.setQueryValue(piParamValue);
				EcoPersistenceManager.getInstance().save(dbParam);
			}
			
			EcoPersistenceManager.getInstance().commitTransaction();
		}
		
				

		return newOverlay;
	}	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlaysMetaDataForModel(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlaysMetaDataForModel(String modelId) throws ServiceInvocationException
	{		
		// Uses the persistence service's scalar-property lookup instead of HQL. The single
		// criterion key is "queryParams." plus the model reference attribute name, bound to
		// modelId. Columns follow the property list: 0 URI, 1 name, 2 description, 3
		// lastModifiedDate, 4 creatorId, 5 typeId, 6 currentEditor. Ordering is requested by name.
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("URI");
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("description");
		scalarProperties.add("lastModifiedDate");
		scalarProperties.add("creatorId");
		scalarProperties.add("typeId");
		scalarProperties.add("currentEditor");
		
		String key = "queryParams." + Overlay.getModelRefIdAttribute();
		HashMap map = new HashMap();
		map.put(key, modelId);
				
		Collection idsAndNames = eps.findScalarProperties(Overlay.class, scalarProperties, map,
				ModelElement.getNameAttribute(), true, -1);
		List meta = new ArrayList(idsAndNames.size());
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], 
					(String) metaData[0], (String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setTypeId((String) metaData[5]);
			md.setCurrentEditor((String) metaData[6]);
			
			meta.add(md);
		}
		
		return meta;
	}	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlayMetaData()
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlayMetaData() throws ServiceInvocationException
	{		
		// Uses the same property list and column mapping as findAllOverlaysMetaDataForModel, with
		// no criteria.
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("URI");
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("description");
		scalarProperties.add("lastModifiedDate");
		scalarProperties.add("creatorId");
		scalarProperties.add("typeId");
		scalarProperties.add("currentEditor");
		
		Collection idsAndNames = eps.findScalarProperties(Overlay.class, scalarProperties, null,
				ModelElement.getNameAttribute(), true, -1);
		List meta = new ArrayList(idsAndNames.size());
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1], 
					(String) metaData[0], (String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setTypeId((String) metaData[5]);
			md.setCurrentEditor((String) metaData[6]);
			
			meta.add(md);
		}
		
		return meta;
	}	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlayNames()
	 */
	@SuppressWarnings("unchecked")
	public Collection findAllOverlayNames() throws ServiceInvocationException
	{		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																getPersistenceService(appDomain);
		// Requests the name property of every overlay, ordered by the ID attribute.
		return eps.findScalarProperty(Overlay.class, ModelElement.getNameAttribute(), null,
				ModelElement.getIDAttribute(), true, -1);
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection findAllOverlayIds() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Requests the URI property of every overlay, ordered by the ID attribute.
		return eps.findScalarProperty(Overlay.class, "URI", null,
				ModelElement.getIDAttribute(), true, -1);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlays()
	 */
	@SuppressWarnings("unchecked")
	public Collection findAllOverlays() throws ServiceInvocationException
	{		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
			getPersistenceService(appDomain);
		// Each overlay's model is looked up by its stored model ID. If any one model is missing,
		// the whole call throws, and Loaded notices already posted for earlier overlays stay
		// posted.
		Collection overlays = eps.findAll(Overlay.class, null);
		
		IEcoModelService modelService = EcoServicesManager.getInstance().getEcoModelService(appDomain);
		
		Iterator it = overlays.iterator();
		while(it.hasNext())
		{
			Overlay overlay = (Overlay)it.next();
			EcoModel oModel = modelService.findModelById(overlay.getEcoModelId());
			if (oModel == null)
				throw new ServiceInvocationException("Unable to find eco model with id " 
						+ overlay.getEcoModelId() + " for overlay " + overlay.getName());
			overlay.setEcoModel(oModel);
			notifyOverlayLoaded(overlay);
		}
		
		return overlays;
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlaysForModel(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public Collection findAllOverlaysForModel(String modelId) throws ServiceInvocationException
	{		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
					
		String key = "queryParams." + Overlay.getModelRefIdAttribute();
		HashMap map = new HashMap();
		map.put(key, modelId);
				
		IEcoModelService modelService = EcoServicesManager.getInstance().getEcoModelService(appDomain);
		// The model is checked first. An unknown model ID returns null, not an empty collection,
		// and no overlays are queried. Every returned overlay gets this same model object
		// attached.
		EcoModel model = modelService.findModelById(modelId);
		if (model == null)
			return null;
		
		Collection overlays = eps.findAll(Overlay.class, map);
		
		Iterator it = overlays.iterator();
		while(it.hasNext())
		{
			Overlay overlay = (Overlay)it.next();						
			overlay.setEcoModel(model);
			notifyOverlayLoaded(overlay);
		}
		
		return overlays;
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findOverlayById(java.lang.String)
	 */
	@Override
	public Overlay findOverlayById(String id) throws ServiceInvocationException
	{
		return findOverlayById(id, true);
	}
	

	Overlay findOverlayById(String id, boolean notifyFlag) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Reads by URI through findByURINoCache and returns null when nothing matches.
		// setOverlayData then applies the link version for the overlay's own stored model.
		Overlay lay = (Overlay) eps.findByURINoCache(Overlay.class, id);
		if (lay == null)
			return null;
		setOverlayData(lay, lay.getEcoModel());
		
		if (notifyFlag)
			notifyOverlayLoaded(lay);
		return lay;
	}
	
	
	/* (non-Javadoc)
     * @see motive.ecosystem.services.IOverlayService#findOverlayByIdNoCacheReloading(java.lang.String)
     */
    public Overlay findOverlayByIdNoCacheReloading(String id) throws ServiceInvocationException
    {
        // Delegates to findOverlayById(id), so it posts a Loaded notice just like that method.
        return findOverlayById(id);
    }    
    
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#saveOverlay(motive.ecosystem.Overlay)
	 */
	@Override
	public void saveOverlay(Overlay overlay) throws ServiceInvocationException
	{
		// Chains to the four-argument form with a null author, the version name as the comment,
		// and isModification true.
		saveOverlay(overlay, true);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#saveOverlay(motive.ecosystem.Overlay, boolean)
	 */
	public void saveOverlay(Overlay overlay, boolean isModification) throws ServiceInvocationException
	{	
		// A null author makes createRevisionHistory fall back to the current editor and then the
		// creator. The version name doubles as the revision comment.
		saveOverlay(overlay, null, overlay.getVersionName(), isModification);
	}
	
	void saveOverlay(Overlay overlay, String author, String comment) throws ServiceInvocationException
	{	
		saveOverlay(overlay, author, comment, true);
	}
	
	void saveOverlay(Overlay overlay, String author, String comment, boolean isModification) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		// make sure the model associated with the overlay is already in the database
		String query = "select cls.URI from " + 
		 EcoDbModel.class.getSimpleName() + " as cls where cls.URI = :modelURI";
		Map map = new HashMap();
		map.put("modelURI", overlay.getEcoModelId());
		// If the model row is missing, an unchecked RuntimeException is thrown before anything is
		// written.
		List queryResult = eps.findByQueryString(query, map, -1);
		
		if(queryResult.size() == 0)			
			throw new RuntimeException("Cannot save overlay since its related model " + 
									   "cannot be found in the database");
			
		query = "from EcoDbModelOverlay as cls where cls.overlayURI" +  
	 						" = :overlayURI and cls.modelURI = :modelURI";
		map = new HashMap();
		map.put("modelURI", overlay.getEcoModelId());
		map.put("overlayURI", overlay.getID());
		// Looks up the link for this model and overlay pair. If there is none, createLink inserts
		// it and writes a revision history entry. If one exists, updateLink overwrites its
		// version, name, description and creator from the overlay, without a history entry.
		List linkResult = eps.findByQueryString(query, map, -1);
	
		if(linkResult.size() == 0)
		{
			createLink(overlay, author, comment);
		}
		else
		{
			EcoDbModelOverlay mo = (EcoDbModelOverlay) linkResult.iterator().next();
			updateLink(overlay, mo);
		}
		
		// The overlay itself is saved only after the link row, and the isModification flag is
		// passed through to the persistence service. If this save throws, the link and any
		// revision entry written above are not removed here.
		eps.save(overlay, isModification);		
		
		// The Saved notice posts only when the overlay has a name.
		notifyOverlaySaved(overlay);
	
	}
	
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#createModelOverlayLink(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Overlay createModelOverlayLink(String overlayID, String modelID, String author, 
			String comment) throws ServiceInvocationException
	{
		EcoServicesManager.getInstance().getEcoModelService(appDomain);
		// An existing link for the pair is refused with InvalidStateException. The check must run
		// before findOverlayForModel, because that method loads the overlay whether or not a link
		// exists.
		Overlay.OverlayMetaData md = findOverlayMetaInfoForModel(overlayID, modelID);
		if (md != null)
			throw new InvalidStateException("Overlay already has a link   with this model");
		
		// Returns null when the model or overlay row does not exist. No link for this model exists
		// yet, so the version fields come from the overlay's own model link, and createLink copies
		// them onto the new link.
		Overlay lay = findOverlayForModel(overlayID, modelID);
		if (lay == null)
			return null;
		
		lay.setVersion(lay.getVersion());
		lay.setVersionName(lay.getVersionName());
		lay.setCurrentEditor(author);		
		
		// Only the link and a revision history entry are written. The overlay row is not saved
		// here, so the current editor set above stays on the returned object only.
		createLink(lay, author, comment);
		
		return lay;
	}

	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#replaceModelOverlayLink(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Overlay replaceModelOverlayLink(String overlayID, String fromModelID, 
			String toModelID, String author, String comment) throws ServiceInvocationException
	{
		EcoServicesManager.getInstance().getEcoModelService(appDomain);
		// Checks the target model; if a link to toModelID already exists, InvalidStateException is
		// thrown.
		Overlay.OverlayMetaData md = findOverlayMetaInfoForModel(overlayID, toModelID);
		
		if (md != null)
			throw new InvalidStateException("Overlay already has a link   with this model");
		
		Overlay lay = findOverlayForModel(overlayID, toModelID);
		if (lay == null)
			return null;			
		
		lay.setCurrentEditor(author);
		// The new link is created before the old one is removed. deleteOverlayFlag false means
		// only the old link row goes, while the overlay row, its evaluations and its revision
		// history stay.
		createLink(lay, author, comment);
		deleteModelOverlayLink(overlayID, fromModelID, author, comment, false);
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		// Saves the overlay so that the current editor set above is stored.
		eps.save(lay);
		
		return lay;		
	}

	
	private void createLink(Overlay overlay, String author, String comment)
	        throws ServiceInvocationException
	{
		// A null overlay throws. The link takes the model URI, overlay URI, version, version name,
		// description and creator from the overlay. The overlay must already carry its model,
		// which createRevisionHistory also reads.
		if (overlay == null)
			throw new ServiceInvocationException("Invalid overlay");

		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		EcoDbModelOverlay mo = new EcoDbModelOverlay();
		mo.setModelURI(overlay.getEcoModelId());	
		mo.setOverlayURI(overlay.getID());
		mo.setVersion(overlay.getVersion());
		mo.setVersionName(overlay.getVersionName());
		mo.setDescription(overlay.getDescription());
		mo.setCreatorId(overlay.getCreatorId());
		eps.save(mo);
		
		createRevisionHistory(overlay, author, comment);		
	}
	

	private void updateLink(Overlay overlay, EcoDbModelOverlay modelOverlay) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																							getPersistenceService(appDomain);
		// Overwrites every copied field of the loaded link row, including the two URIs, which
		// already match because the row was found by them.
		modelOverlay.setModelURI(overlay.getEcoModelId());
		modelOverlay.setOverlayURI(overlay.getID());
		modelOverlay.setVersion(overlay.getVersion());
		modelOverlay.setVersionName(overlay.getVersionName());
		modelOverlay.setDescription(overlay.getDescription());
		modelOverlay.setCreatorId(overlay.getCreatorId());
		eps.save(modelOverlay);
	}
	
	
	void deleteOverlayForModel(String overlayID, String modelID, String author, 
			String comment, boolean deleteOverlayFlag) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																									getPersistenceService(appDomain);
		
		//we want to find out if this overlay exists one or more times
		//if it exists once that means we need to delete the revisionHistory record
		//as well as the overlay information
		//if it exists more than once we just update the RevisionHistory
		//we need to know the base ID to find out all the related overlays
		Overlay.OverlayMetaData md = findOverlayMetaInfoForModel(overlayID, modelID);
		// Metadata and the family's link rows are read before the link is deleted. Afterwards the
		// pair lookup would return null and the count would miss this link. For example, a family
		// with a single link gives size 1.
		List familyVersions = null;
		if(md != null)
			familyVersions = findAllMetaInfoForBaseID(md.getBaseID());
		
		List valueList = new ArrayList();
		List typeList = new ArrayList();
		
		valueList.add(modelID);
		typeList.add(Hibernate.STRING);
		valueList.add(overlayID);
		typeList.add(Hibernate.STRING);
				
		// Positional parameters are typed as Hibernate strings, model URI first and overlay URI
		// second, to match the order of the question marks.
		String query = "from EcoDbModelOverlay mo where mo.modelURI = ?" + 
						" and mo.overlayURI = ?";			
		eps.deleteUsingQuery(query, valueList, typeList);
						
		query = "select mo.overlayURI from EcoDbModelOverlay mo where " +
						"mo.overlayURI = :overlayID";
	
		Map map = new HashMap();
		map.put("overlayID", overlayID);
		List queryResult = eps.findByQueryString(query, map, -1);
		
		// Evaluations and the overlay row are removed only when no model still links this overlay
		// and the caller asked for deletion. With links left, or with the flag false, only the
		// link row is gone and no history is written.
		if((queryResult.size() == 0) && (deleteOverlayFlag == true))
		{
			// link is not being used in any other model
			deleteOverlayEvaluations(overlayID);
			// Evaluations were removed first because deleteOverlayEvaluations finds the overlay by
			// URI to get its database ID, which needs this row. The value and type lists are
			// reused with the overlay URI as the only parameter.
			query = "from EcoDbModel em where em.URI = ?";
			valueList.clear();
			typeList.clear();
			valueList.add(overlayID);
			typeList.add(Hibernate.STRING);
			
			eps.deleteUsingQuery(query, valueList, typeList);
			
			IRevisionHistoryService rhs = EcoServicesManager.getInstance().
			getRevisionHistoryService(appDomain);
			
			// A family whose only link was this one (a count of 1 before deletion) loses its whole
			// revision history. A larger family gets a new entry describing the removed version
			// instead.
			if(familyVersions != null && familyVersions.size() == 1 && md != null)
				rhs.deleteRevisionHistoryByModelBaseId(md.getBaseID());
			
			else if (md != null)
			{				
					EcoRevisionHistory revisionHistory = new EcoRevisionHistory();
					revisionHistory.setModelBaseID(md.getBaseID());							
					revisionHistory.setModelID(md.getID());
					revisionHistory.setAssociatedModelID(md.getModelID());
					revisionHistory.setModelVersion(md.getVersion());
					revisionHistory.setVersionName(md.getVersionName());
					revisionHistory.setComment(comment);
					
					// Unlike createRevisionHistory, a null author leaves the author unset rather
					// than falling back to the editor or creator.
					if (author != null)
						revisionHistory.setAuthor(author);
					
					// This entry is saved through the revision history service for the fixed
					// domain "domain.ecosystem.discovery", not appDomain, as createRevisionHistory
					// also does.
					IRevisionHistoryService issrevisionHistory = EcoServicesManager.getInstance().
																		getRevisionHistoryService("domain.ecosystem.discovery");
					issrevisionHistory.saveRevisionHistory(revisionHistory);				
			}
		}		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#changeFamilyName(motive.ecosystem.Overlay)
	 */
	public void changeFamilyName(Overlay overlay) throws ServiceInvocationException
	{
		// A null overlay throws. An overlay without a base ID returns quietly with nothing saved.
		if (overlay == null)
			throw new ServiceInvocationException("Invalid overlay");
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
		getPersistenceService(appDomain);
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		String baseID = overlay.getBaseID();
				
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newName = overlay.getName();		
		
		// Loads every EcoDbModel row that shares the base URI, which means all versions in the
		// family.
		String query = "select cls from " + EcoDbModel.class.getSimpleName() + " as cls where cls.baseURI" +
					" = :baseID";
					
		Map map = new HashMap();
		map.put("baseID", baseID);
		
		try
		{
			// Reading and all writes run in one transaction. Any exception rolls back every rename
			// and is rethrown wrapped in a ServiceInvocationException.
			epm.beginTransaction();
			Collection overlays = eps.findByQueryString(query, map, -1);
			
			if (overlays.size() != 0)
			{				
				Iterator itr = overlays.iterator();
				
				while (itr.hasNext())
				{
					EcoDbModel existingModel = (EcoDbModel) itr.next();
					// The overlay's own row is skipped here and saved below through the
					// persistence service as the Overlay object carrying the new name. The other
					// rows are renamed directly as database rows.
					if (existingModel.getURI().equals(overlay.getID()))
						continue;
					existingModel.setName(newName);
					epm.save(existingModel);
				}		
				// This save is reached only when the family has at least one row, so with no rows
				// the overlay itself is not saved either.
				eps.save(overlay);
			}
			epm.commitTransaction();
		}
		catch (Exception e)
		{
			epm.rollbackTransaction();
			throw new ServiceInvocationException(e);
		}			
		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#changeFamilyDescription(motive.ecosystem.Overlay)
	 */
	public void changeFamilyDescription(Overlay overlay) throws ServiceInvocationException
	{			
		// Follows the same flow as changeFamilyName, copying the description instead of the name.
		if (overlay == null)
			throw new ServiceInvocationException("Invalid overlay");
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																							getPersistenceService(appDomain);
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		String baseID = overlay.getBaseID();
				
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newDescription = overlay.getDescription();
		
		String query = "select cls from " + EcoDbModel.class.getSimpleName() + " as cls where cls.baseURI" +
					" = :baseID";
		Map map = new HashMap();
		map.put("baseID", baseID);		
		
		try
		{
			epm.beginTransaction();
			Collection overlays = eps.findByQueryString(query, map, -1);
			if (overlays.size() != 0)
			{			
				
				Iterator itr = overlays.iterator();
				while (itr.hasNext())
				{
					EcoDbModel existingModel = (EcoDbModel) itr.next();
					
					if (existingModel.getURI().equals(overlay.getID()))
						continue;
					
					existingModel.setDescription(newDescription);
					epm.save(existingModel);
				}		
				eps.save(overlay);
			}
			epm.commitTransaction();
		}
		catch (Exception e)
		{
			epm.rollbackTransaction();
			throw new ServiceInvocationException(e);
		}	
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#changeFamilyNameAndDescription(motive.ecosystem.Overlay)
	 */
	public void changeFamilyNameAndDescription(Overlay overlay) throws ServiceInvocationException
	{
		// Follows the same flow as changeFamilyName, copying both the name and the description in
		// a single transaction.
		if (overlay == null)
			throw new ServiceInvocationException("Invalid overlay");
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																							getPersistenceService(appDomain);
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();

		String baseID = overlay.getBaseID();
				
		if(baseID == null || baseID.length() == 0)
			return;
		
		String newName = overlay.getName();
		String newDescription = overlay.getDescription();
		
		String query = "select cls from " + EcoDbModel.class.getSimpleName() + " as cls where cls.baseURI" +
					" = :" + "baseID"; 
		Map map = new HashMap();
		map.put("baseID", baseID);
		
		try
		{
			epm.beginTransaction();
			Collection overlays = eps.findByQueryString(query, map, -1);
			
			if (overlays.size() != 0)
			{
			
				Iterator itr = overlays.iterator();
				while (itr.hasNext())
				{
					EcoDbModel existingModel = (EcoDbModel) itr.next();
					if (existingModel.getURI().equals(overlay.getID()))
						continue;
					existingModel.setName(newName);
					existingModel.setDescription(newDescription);
					epm.save(existingModel);
				}	
				eps.save(overlay);
			}
			epm.commitTransaction();
		}
		catch (Exception e)
		{
			epm.rollbackTransaction();
			throw new ServiceInvocationException(e);
		}	
		
	}
	
	
	/**
	 * Removes all model links of the overlay, its evaluations and the overlay record itself
	 */
	void deleteOverlay(String overlayID) throws ServiceInvocationException
	{
		// Removes every link of the overlay to any model, then its evaluations, then the overlay
		// row. Evaluations must go before the row because their lookup loads the overlay by URI.
		// Revision history and notifications are not touched here.
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		String query = "from EcoDbModelOverlay where overlayURI = ?";
		List valueList = new ArrayList();
		List typeList = new ArrayList();
		
		valueList.add(overlayID);
		typeList.add(Hibernate.STRING);
		
		eps.deleteUsingQuery(query, valueList, typeList);		
		deleteOverlayEvaluations(overlayID);
		// The same value and type lists serve the second delete, since both queries bind only the
		// overlay URI.
		query = "from " + EcoDbModel.class.getSimpleName() +
			"  where URI = ?";		
		eps.deleteUsingQuery(query, valueList, typeList);
		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlay(motive.ecosystem.Overlay)
	 */
	@Override
	public void deleteOverlay(Overlay overlay) throws ServiceInvocationException 
	{
		// Removes the data and then posts Removed, leaving revision history as it is.
		deleteOverlay(overlay.getID());
		notifyOverlayRemoved(overlay);
	}
	
	 
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlay(motive.ecosystem.Overlay, java.lang.String, java.lang.String)
	 */
	public void deleteOverlay(Overlay overlay, String author, String comment) throws 
						ServiceInvocationException
	{
		// Treats the deletion as not part of a replace.
		deleteOverlay(overlay, author, comment, false);
	}	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlay(motive.ecosystem.Overlay, java.lang.String, java.lang.String, boolean)
	 */
	public void deleteOverlay(Overlay overlay, String author, String comment, boolean isDeleteForReplace) throws 
						ServiceInvocationException
	{
		deleteOverlay(overlay.getID());
		
		// After the delete, findAllMetaInfoForBaseID sees only the family's remaining links. If
		// none are left and this is not a replace, the family's history is dropped; otherwise an
		// entry for this version is added, which needs the overlay's model set. A null or empty
		// base ID returns null there, which counts as no remaining versions.
		List otherVersions = findAllMetaInfoForBaseID(overlay.getBaseID());
		
		if (!isDeleteForReplace && (otherVersions == null || otherVersions.isEmpty()))
		{
			IRevisionHistoryService rhs = EcoServicesManager.getInstance().
			getRevisionHistoryService(appDomain);
			rhs.deleteRevisionHistoryByModelBaseId(overlay.getBaseID());			
		}
		else
		{
			createRevisionHistory(overlay, author, comment);	
		}
		notifyOverlayRemoved(overlay);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlaysByBaseID(java.lang.String)
	 */
	public void deleteOverlaysByBaseID(String overlayBaseID) throws ServiceInvocationException
	{
		// The list has one entry per link, so an overlay linked to several models is deleted on
		// its first pass, and later passes find nothing left to remove. The family's revision
		// history is dropped at the end in every case.
		List<Overlay.OverlayMetaData> ovList = findAllMetaInfoByBaseID(overlayBaseID);

		for(Overlay.OverlayMetaData ovmmd : ovList)
		{
			deleteOverlay(ovmmd.getID());
		}
		IRevisionHistoryService rhs = EcoServicesManager.getInstance().
		getRevisionHistoryService(appDomain);
		rhs.deleteRevisionHistoryByModelBaseId(overlayBaseID);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlaysForModel(java.lang.String)
	 */
	@Override
	public void deleteOverlaysForModel(String modelID) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																						getPersistenceService(appDomain);
		//find all the overlays for this model
		String query = "select mo.overlayURI from " + 
						EcoDbModelOverlay.class.getSimpleName() + " mo where mo.modelURI = :modelID";	
		
		Map map = new HashMap();
		map.put("modelID", modelID);
		
		List queryResult = eps.findByQueryString(query, map, -1);
		
		Iterator itr = queryResult.iterator();
		while(itr.hasNext())
		{
			String overlayID = (String)itr.next();
			// Each overlay linked to this model loses that link, with deleteOverlayFlag true.
			// Overlays linked only here also lose their row and evaluations, while shared ones
			// keep them. The empty author is not null, so revision entries written here get an
			// empty author.
			deleteOverlayForModel(overlayID, modelID, "", 
					"Deleting overlay", true);
		}
				
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteModelOverlayLink(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean)
	 */
	public void deleteModelOverlayLink(String overlayID, String modelID, String author, 
										String comment, boolean deleteOverlayFlag) 
										throws ServiceInvocationException
	{
		// Forwards all arguments unchanged to deleteOverlayForModel.
		deleteOverlayForModel(overlayID, modelID, author, comment, deleteOverlayFlag);
	}
	
	
	private void deleteOverlayEvaluations(String overlayID) throws ServiceInvocationException
	{
		IEvaluatedModelService evms = EcoServicesManager.getInstance().getEvaluatedModelService(appDomain);
		try
		{
			// Evaluations are keyed by the overlay's database ID, so the overlay row must still
			// exist; an unknown URI deletes nothing. A ServiceException is rewrapped with
			// UNKNOWN_REASON, keeping only its message.
			Overlay ov = findOverlayById(overlayID, false);
			if (ov != null)
				evms.deleteAllByOverlay(ov.getDbId());
		}
		catch (ServiceException ex)
		{
			throw new ServiceInvocationException(ServiceInvocationException.UNKNOWN_REASON, ex.getMessage());
		}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#closeOverlay(motive.ecosystem.Overlay)
	 */
	public void closeOverlay(Overlay overlay) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																						getPersistenceService(appDomain);
		// Closes the overlay through the persistence service, then posts Closed if the overlay has
		// a name.
		eps.close(overlay);
		notifyOverlayClosed(overlay);
	}
	
	
	
	private String defaultDirectory()
	{
		// The system property saveDirOverlay takes precedence and is used as it is, so it needs
		// its own trailing separator for createPathFromName. Otherwise the directory is user home,
		// a separator, "Overlays" and a separator, for example "/home/u/Overlays/".
		String dirProp = System.getProperty("saveDirOverlay");
		if(dirProp == null)
			dirProp = System.getProperty("user.home") + System.getProperty("file.separator") + "Overlays" + 
			System.getProperty("file.separator");
		return dirProp;
	}
	private String createPathFromName(String name)
	{
		// For example, the name "net" under the default directory gives
		// "/home/u/Overlays/net.xml".
		return defaultDirectory() + name + ".xml";
	}
	
	private String baseNameFromPath(String path)
	{
		String baseName;
		// Strips everything up to the last separator and drops the last ".xml". For example,
		// "/a/b/net.xml" with "/" gives a start index of 5 and an end index of 8, so the result is
		// "net". A null or empty path gives an empty string.
		if( path == null || path.length() == 0)
			baseName = "";
		else
		{
			int firstIndex = path.lastIndexOf(System.getProperty("file.separator"));
			firstIndex = (firstIndex == -1) ? 0 : firstIndex + 1;
			int lastIndex = path.lastIndexOf(".xml");
			lastIndex = (lastIndex == -1) ? path.length() - 1 : lastIndex;
			baseName = path.substring(firstIndex, lastIndex);
		}
		return baseName;
	}
	
	
	private void notifyOverlaySaved(Overlay lay)
	{
		// Hashtable rejects null values, so the name key is added only when a name is present.
		// Saved, Loaded, Removed and Closed notices are not posted at all for unnamed overlays.
		Hashtable info = new Hashtable();
		info.put("Overlay", lay);
		if(lay.getName() != null)
		{
			info.put("OverlayName", lay.getName());
			new Notification("Overlay.Saved", info, this).post();
		}
	}
	
	private void notifyOverlayLoaded(Overlay anOverlay)
	{
		Hashtable info = new Hashtable();
		info.put("Overlay", anOverlay);
		if (anOverlay.getName() != null)
		{
			info.put("OverlayName", anOverlay.getName());
			new Notification("Overlay.Loaded", info, this).post();
		}
	}
	
	private void notifyOverlayRemoved(Overlay anOverlay)
	{
		Hashtable info = new Hashtable();
		info.put("Overlay", anOverlay);
		if (anOverlay.getName() != null)
		{
			info.put("OverlayName", anOverlay.getName());
			new Notification("Overlay.Removed", info, this).post();
		}
	}
	
	private void notifyOverlayClosed(Overlay anOverlay)
	{
		Hashtable info = new Hashtable();
		info.put("Overlay", anOverlay);
		if (anOverlay.getName() != null)
		{
			info.put("OverlayName", anOverlay.getName());
			new Notification("Overlay.Closed", info, this).post();
		}
	}
	
	private void notifyOverlayStateChanged(Overlay anOverlay)
	{
		// Unlike the Loaded and Saved notices, this one posts even for an unnamed overlay, only
		// without the OverlayName key. It is posted under the name "EcoModel.StateChanged".
		Hashtable info = new Hashtable();
		info.put("Overlay", anOverlay);
		if(anOverlay.getName() != null)
		{
			info.put("OverlayName", anOverlay.getName());
		}
		new Notification("EcoModel.StateChanged", info, this).post();
	}
	
	private void notifyOverlayCreated(Overlay anOverlay)
	{
		// Created is also posted for unnamed overlays, without the name key.
		Hashtable info = new Hashtable();
		info.put("Overlay", anOverlay);
		if(anOverlay.getName() != null)
		{
			info.put("OverlayName", anOverlay.getName());
		}
		new Notification("Overlay.Created", info, this).post();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection findOverlaysByCriteria(Map criteriaMap, int returnSize, 
			String sortParameter, boolean asc) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().
																							getPersistenceService(appDomain);
		// Criteria, sort property, direction and size are passed straight to findAll. Each result
		// posts a Loaded notice, but no model is attached here, unlike findAllOverlays.
		Collection overlays = eps.findAll(Overlay.class, criteriaMap,
				sortParameter,  asc, returnSize);
		Iterator it = overlays.iterator();
		while (it.hasNext())
		{
			Overlay aOverlay = (Overlay) it.next();
			notifyOverlayLoaded(aOverlay);
		}
		return overlays;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlayMetaDataByModelAndType(java.lang.String, java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlayMetaDataByModelAndType(String modelID, String overlayType) 
																	throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("URI");
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("description");
		scalarProperties.add("lastModifiedDate");
		scalarProperties.add("creatorId");
		scalarProperties.add("typeId");
		scalarProperties.add("currentEditor");
		
			
		// Binds two criteria, typeId and the model reference query parameter key, and uses the
		// column mapping of findAllOverlaysMetaDataForModel.
		Map map = new HashMap();
		map.put("typeId", overlayType);
		
		String key = "queryParams." + Overlay.getModelRefIdAttribute();
		map.put(key, modelID);
		
		
		Collection idsAndNames = eps.findScalarProperties(Overlay.class, scalarProperties, map,
				ModelElement.getNameAttribute(), true, -1);
		List meta = new ArrayList(idsAndNames.size());
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1],
					(String) metaData[0], (String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setTypeId((String)metaData[5]);
			md.setCurrentEditor((String) metaData[6]);
			meta.add(md);
		}
		
		return meta;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findAllOverlayMetaDataByType(java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List findAllOverlayMetaDataByType(String overlayType) throws ServiceInvocationException
	{		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add("URI");
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("description");
		scalarProperties.add("lastModifiedDate");
		scalarProperties.add("creatorId");
		scalarProperties.add("typeId");
		scalarProperties.add("currentEditor");
		
		Map map = new HashMap();
		// The only criterion is typeId; the column mapping is the same as in the other
		// scalar-property lookups.
		map.put("typeId", overlayType);
		
		Collection idsAndNames = eps.findScalarProperties(Overlay.class, scalarProperties, map,
				ModelElement.getNameAttribute(), true, -1);
		List meta = new ArrayList(idsAndNames.size());
		Iterator iter = idsAndNames.iterator();
		while (iter.hasNext())			
		{
			Object[] metaData = (Object[]) iter.next();
			Overlay.OverlayMetaData md = new Overlay.OverlayMetaData((String) metaData[1],
					(String) metaData[0], (String) metaData[2]);
			md.setLastModified((Date)metaData[3]);
			md.setCreator((String) metaData[4]);
			md.setTypeId((String) metaData[5]);
			md.setCurrentEditor((String) metaData[6]);
			meta.add(md);
		}
		
		return meta;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#importOverlayForModel(java.io.Reader, boolean, java.lang.String)
	 */
	public Overlay importOverlayForModel(Reader freader, boolean update, String modelID) 
													throws ServiceInvocationException, SAXException, IOException
	{
		try
		{
			// The model is set on EcoModelComplexType for the whole import and cleared in finally,
			// and a model ID that matches nothing sets null. The update flag becomes
			// deleteExistingFlag, so true replaces a stored overlay with the same ID.
			IEcoModelService modelService = EcoServicesManager.getInstance().getEcoModelService(appDomain);
			EcoModel model = modelService.findModelById(modelID);
			EcoModelComplexType.setModel(model);
			Overlay overlay = null;
			if (update)
				overlay = importOverlay(freader, true);
			else
				overlay  = importOverlay(freader, false);
			
			return overlay;			
		}
		finally
		{
			EcoModelComplexType.setModel(null);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#findOverlayMetaInfo(java.io.Reader)
	 */
	public Overlay.OverlayMetaData findOverlayMetaInfo(Reader reader) throws ServiceInvocationException
	{
		// A null reader returns null. Otherwise the shared OverlayMetadataReader parses the
		// metadata, and nothing is saved.
		if(reader == null)
			return null;
		
		OverlayMetadataReader metaReader = OverlayMetadataReader.getInstance();
		return metaReader.getMetaData(reader);
	}
	

	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#importOverlay(java.io.Reader, boolean)
	 */
	@Override
	public Overlay importOverlay(Reader freader,  boolean deleteExistingFlag)
			 throws ServiceInvocationException, SAXException, IOException
	{		
		// Parses the document, keeping its own ID, version and version name, then saves it through
		// postImport.
		Overlay newOverlay = new Overlay();
		
		newOverlay.init(freader);
		
		postImport(newOverlay, deleteExistingFlag);
		return newOverlay;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#importOverlay(java.io.Reader, java.lang.String, boolean)
	 */
	public Overlay importOverlay(Reader freader, String versionName, 
		boolean deleteExistingFlag) throws ServiceInvocationException, SAXException, IOException
	{		
		Overlay newOverlay = new Overlay();
		
		newOverlay.init(freader);
		
		// An overlay without a base ID uses its own ID as the family ID.
		String saveBaseID = newOverlay.getBaseID();
		
		if(saveBaseID == null)
			saveBaseID = newOverlay.getID();
		
		// With a version name, the import becomes a new member of the family. The base ID is set
		// first because getOverlayNextVersion queries versions by base ID, then a fresh ID is
		// assigned. For example, a family at "R:004" gets "R:005", and postImport's lookup by the
		// fresh ID finds nothing to replace.
		if (versionName != null)
		{
			newOverlay.setVersionName(versionName);
			newOverlay.setBaseID(saveBaseID);
			newOverlay.setVersion(getOverlayNextVersion(newOverlay));
			newOverlay.setID(UID.newID());
		}
		else
		{
			// Without a version name, an empty version or "1" becomes the initial key:001, and any
			// other version is kept. A missing version name takes the overlay name.
			if(newOverlay.getVersion() == null || newOverlay.getVersion().length() == 0 
					|| newOverlay.getVersion().equals("1"))
				newOverlay.setVersion(getInitialVersion());
			
			if (newOverlay.getVersionName() == null)
				newOverlay.setVersionName(newOverlay.getName());			
		}
		postImport(newOverlay, deleteExistingFlag);
		
		return newOverlay;
	}
	
	
	private void postImport(Overlay newOverlay, boolean deleteExistingFlag) throws ServiceInvocationException, IOException
	{
		Overlay existingOverlay = null;
		// When replacing, the existing row's database ID is copied in so the save targets that
		// row. If no overlay with this ID exists, the save proceeds with the parsed overlay
		// unchanged.
		if (deleteExistingFlag)
		{
			existingOverlay = findOverlayById(newOverlay.getID(), false);
			if (existingOverlay != null)
				newOverlay.setDbId(existingOverlay.getDbId());
		}
		
		// isModification false is passed, and the version name becomes the comment of a new link's
		// revision entry. Created posts only for an import that is not replacing, while
		// saveOverlay's Saved notice posts in both cases.
		saveOverlay(newOverlay, false);
		if (!deleteExistingFlag)
			notifyOverlayCreated(newOverlay);
	}
	
	
	
	void createRevisionHistory(Overlay overlay, String author, String comment) throws ServiceInvocationException
	{
		EcoRevisionHistory revisionHistory = new EcoRevisionHistory();
		// The entry records this overlay version against its attached model, so getEcoModel() must
		// not be null. The author falls back to the current editor and then the creator. The entry
		// is saved in the fixed domain "domain.ecosystem.discovery".
		revisionHistory.setModelBaseID(overlay.getBaseID());
		revisionHistory.setModelID(overlay.getID());
		revisionHistory.setAssociatedModelID(overlay.getEcoModel().getID());
		revisionHistory.setModelVersion(overlay.getVersion());
		revisionHistory.setVersionName(overlay.getVersionName());
		revisionHistory.setComment(comment);
		
		if (author != null)
			revisionHistory.setAuthor(author);
		else if (overlay.getCurrentEditor() != null)
			revisionHistory.setAuthor(overlay.getCurrentEditor());
		else
			revisionHistory.setAuthor(overlay.getCreatorId());
		

		EcoServicesManager.getInstance().getRevisionHistoryService("domain.ecosystem.discovery").
															saveRevisionHistory(revisionHistory);		
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#getOverlayNextVersion(motive.ecosystem.Overlay)
	 */
	public String getOverlayNextVersion(Overlay overlay) throws ServiceInvocationException
	{
		// Applies the same null check as getNextVersion, then delegates to it.
		if (overlay == null)
			throw new ServiceInvocationException("Invalid model");
		
		return getNextVersion(overlay);
	}
	
	
	String getNextVersion(Overlay overlay) throws ServiceInvocationException
	{
		if (overlay == null)
			throw new ServiceInvocationException("Invalid model");
		
		
		// Reads the versions of every link row in the family. The result is the repository key, a
		// colon, and one more than the highest numeric suffix, zero-padded to at least three
		// digits.
		Collection versionList = getOverlayVersions(overlay.getBaseID());
		DecimalFormat df = new DecimalFormat("000");
		
		IEcoModelService ems = EcoServicesManager.getInstance().
		getEcoModelService(appDomain);
		
		String key = ems.getRepositoryKey();
		// A null repository key becomes empty, which gives versions such as ":001".
		if(key == null)
			key = "";
		// With no versions at all the first version is 001; for example, key "R" gives "R:001" and
		// an empty key gives ":001".
		if (versionList.size() == 0)
		{
			if(key == null || key.length() == 0)
				return ":" + df.format(1);
			else
				return key + ":" + df.format(1);
		}			
			
		ArrayList list = new ArrayList();
		Iterator itr = versionList.iterator();
		while (itr.hasNext())
		{
			String version = (String)itr.next();
			// A version never set has no number to count.
			if(version == null)
				continue;
			// A version without a colon is parsed whole, so a plain "7" counts as 7. Otherwise
			// only the text after the last colon is parsed, so "R:012" counts as 12. Text that
			// does not parse is dropped without an error.
			int colonIndex = version.lastIndexOf(":");
			if(colonIndex == -1 || version.length() <= colonIndex)
			{
				try
				{
					list.add(new Integer(Integer.parseInt(version)));
				}
				catch (Exception e)
				{
				}
				
				continue;
			}
			
			String versionNumber = version.substring(colonIndex + 1);
			try
			{
				list.add(new Integer(Integer.parseInt(versionNumber)));
			}
			catch(Exception e)
			{
				//non-numeric versions are not added to the list
				//since we are going to sort it
			}
		}
		
		// If every version was null or not numeric, the list is empty and the result restarts at
		// key:001.
		if(list.size() != 0)
		{
			// Sorted ascending, the last element is the maximum. For example, "R:001", "R:003" and
			// "7" give 1, 3 and 7, and the result is "R:008" with the current key, whatever key
			// the old versions carried. A maximum of 999 yields "1000", since "000" sets only a
			// minimum width.
			Collections.sort(list);
			Integer highestNumber = (Integer) list.get(list.size() - 1);
			
			return key + ":" + (df.format(highestNumber.longValue() + 1));
		}
		else return key + ":" + df.format(1);			
	}

	
	/**
	 * This method will return initial maxVersion for a model, 
	 * should only be used if there are no revisions existing 
	 * for a model
	 * @return the initial version string
	 */
	public String getInitialVersion()
	{
		try
		{
			// Returns key:001 (":001" when there is no key) without looking at existing versions.
			// A ServiceInvocationException from fetching the model service is rethrown as an
			// unchecked RuntimeException.
			IEcoModelService ems = EcoServicesManager.getInstance().getEcoModelService(appDomain);
			String key = ems.getRepositoryKey();
			
			DecimalFormat df = new DecimalFormat("000");
			
			if(key == null)
				key = "";
			
			return key + ":" + df.format(1);
		}
		catch(ServiceInvocationException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see motive.ecosystem.services.IOverlayService#deleteOverlayAndAllRelatedData(java.lang.String)
	 */
	public void deleteOverlayAndAllRelatedData(String overlayId) throws ServiceInvocationException
	{
		IRevisionHistoryService rhs = EcoServicesManager.getInstance().
		getRevisionHistoryService(appDomain);
		// Revision entries are deleted by this overlay's ID rather than by the family base ID.
		// Links, evaluations and the row then go through deleteOverlay(String), and no
		// notification is posted.
		rhs.deleteRevisionHistoryByModelId(overlayId);
		
		deleteOverlay(overlayId);
	}

}
