/*
 * Manages stencils for one application domain. It saves, deletes and looks them up through the
 * domain's persistence service, and it posts a notification after each change or load. The `cache`
 * and `isCacheValid` fields are shared by every method: each write clears the flag, and
 * `findAllStencils` reloads and re-caches the full stencil list on its next call. Callers that
 * change stencils outside these methods must go through them, or the cached list stays stale.
 */
package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Stencil;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IStencilService;
import motive.utilities.Notification;

/**
 *
 *  StencilServiceImpl - a session facade on stencils, providing
 * management functions
 *
 *
 */
public class StencilServiceImpl extends EcoGlossaryServiceImpl implements
		CoreNotifications, IStencilService {
	/**
	 * Holds an unmodifiable view of the last full stencil load, served as-is while `isCacheValid`
	 * is true.
	 */
	private Collection cache;

	/* (non-Javadoc)
	 *
	 * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#getGlossaryTermClass()
	 */
	protected Class getGlossaryTermClass() {
		// Tells the inherited glossary operations which persistent class they act on.
		return Stencil.class;
	}

	/* (non-Javadoc)
	 *
	 * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#deleteGlossaryTerm(motive.ecosystem.DefaultEcoGlossaryTerm)
	 */
	public synchronized void deleteGlossaryTerm(DefaultEcoGlossaryTerm glossaryTerm)
			throws Exception {
		// Invalidated before delegating, so even if the delete throws, the next `findAllStencils`
		// reloads rather than serving a stale list.
		isCacheValid = false;		
		super.deleteGlossaryTerm(glossaryTerm);
		
	}

	/* (non-Javadoc)
	 *
	 * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#saveGlossaryTerm(motive.ecosystem.DefaultEcoGlossaryTerm)
	 */
	public synchronized void saveGlossaryTerm(DefaultEcoGlossaryTerm glossaryTerm)
			throws Exception {
		isCacheValid = false;
		
		super.saveGlossaryTerm(glossaryTerm);
	}

	public synchronized void saveStencil(Stencil stencil)
			throws ServiceInvocationException {
			// Flag cleared first, so a failed save still forces a reload rather than a stale read.
			isCacheValid = false;
		
			EcoPersistenceService eps=EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
			eps.save(stencil);
			// Posts under the "Stencil.Added" topic and marks the stencil dirty; no separate
			// "saved" topic exists.
			notifyStencilSaved(stencil);					
	}

	public synchronized void deleteStencil(Stencil stencil)
			throws ServiceInvocationException {
			
			isCacheValid = false;
			
			EcoPersistenceService eps=EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
			eps.delete(stencil);
			
			
			// Reached only if the delete returned normally, so listeners never hear of a removal
			// that threw.
			notifyStencilRemoved(stencil);	
			
			
	}

	public void setStencilAsDefault(Stencil stencil)
			throws ServiceInvocationException {
		EcoPersistenceService eps=EcoServicesManager.getInstance().getPersistenceService(this.appDomain);
		HashMap propertyMap = new HashMap();
		// Query filter selects only stencils whose default flag is currently true.
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(Stencil.class, propertyMap);
		Iterator iterator = collection.iterator();
		while(iterator.hasNext()){
			Stencil item  = (Stencil)iterator.next();
			// Every current default is cleared before the new one is set, so after the batch at
			// most this stencil should carry the flag. Example: with A and B default and C passed
			// in, the batch holds A and B as false and C as true.
			item.setIsDefault(false);
		}
		stencil.setIsDefault(true);
		isCacheValid = false;
		// Adds to the collection returned by `findAll`, so this relies on that collection being
		// modifiable.
		collection.add(stencil);
		eps.batchProcess(collection, null);
		
		// Listeners receive the whole batch, including stencils whose flag was just cleared.
		notifyStencilUpdated(collection);
	}
	/**
	 * Starts false so the first `findAllStencils` call loads from persistence.
	 */
	private boolean isCacheValid = false;
	public synchronized Collection findAllStencils()
			throws ServiceInvocationException {
		//Cache the stencils so that we need not fetch from the database every time..
		if(!isCacheValid){
		EcoPersistenceService eps = EcoServicesManager.getInstance()
			.getPersistenceService(this.appDomain);
		
			// Wrapped unmodifiable because every caller shares this one instance until the next
			// write invalidates it.
			cache =  Collections.unmodifiableCollection(eps.findAll(Stencil.class, null));
		isCacheValid = true;
		// "Stencil.Loaded" fires only on an actual fetch, never on a cache hit.
		notifyStencilLoaded(cache);
		}

		return cache;

	}
	
	/* (non-Javadoc)
	 * 
	 * @see motive.ecosystem.services.IStencilService#findStencilByKey(java.lang.String)
	 */
	public Stencil findStencilByKey(String key)
			throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance()
				.getPersistenceService(this.appDomain);		
		
		// The key is looked up as the stencil's URI; when nothing matches, null is returned and no
		// notification is posted.
		Stencil found = (Stencil) eps.findByURI(Stencil.class,key);
		if (found != null) {
			Vector vec = new Vector();
			vec.add(found);
			notifyStencilLoaded(vec);
		}	
		return found;		
	}

	private void notifyStencilSaved(Stencil anStencil) {
	anStencil.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("Stencil", anStencil);
		new Notification("Stencil.Added", info,this).post();
	}

	private void notifyStencilCreated(Stencil anStencil) {
		anStencil.addTransient("isDirty", Boolean.TRUE);
			Hashtable info = new Hashtable();
			info.put("Stencil", anStencil);
			new Notification("Stencil.Added", info,this).post();
		}
	
	private void notifyStencilLoaded(Collection coll) {
		Hashtable info = new Hashtable();
		// Unlike the added and removed topics, the "Stencil" entry here is a collection, so
		// listeners must check its type.
		info.put("Stencil", coll);
		new Notification("Stencil.Loaded", info,this).post();
	}

	private void notifyStencilRemoved(Stencil anStencil) {
		Hashtable info = new Hashtable();
		info.put("Stencil", anStencil);
		new Notification("Stencil.Removed", info,this).post();
	}
	
	private void notifyStencilUpdated(Collection updatedCollecton) {
		Hashtable info = new Hashtable();
		info.put("Stencil", updatedCollecton);
		new Notification("Stencil.Updated", info,this).post();
	}

	/* (non-Javadoc)
	 * 
	 * @see motive.ecosystem.services.IStencilService#findAll()
	 */
	public Collection findAll() throws ServiceInvocationException {
		return findAllStencils();
	}

	/* (non-Javadoc)
	 *
	 * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifyRemoved(motive.ecosystem.DefaultEcoGlossaryTerm)
	 */
	
	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
		// Cast assumes every term this service handles is a `Stencil`; any other type throws
		// `ClassCastException`.
		notifyStencilRemoved((Stencil)term);
		
	}

	/* (non-Javadoc)
	 *
	 * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifySaved(motive.ecosystem.DefaultEcoGlossaryTerm)
	 */
	
	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		notifyStencilSaved((Stencil)term);

	}
	
	public List findAllStencilMetaData() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance()
				.getPersistenceService(this.appDomain);
		
		// The order of these property names fixes the column indices read back below: 0 name, 1
		// URI, 2 category path, 3 complex-components flag, 4 description.
		ArrayList scalarProperties = new ArrayList();
		scalarProperties.add(ModelElement.getNameAttribute());
		scalarProperties.add("URI");
		scalarProperties.add("queryParams.categoryPath");
		scalarProperties.add("queryParams.containsComplexComponents");
		scalarProperties.add("description");
		
		// The name attribute is also passed as the ordering property, so the returned list follows
		// that ordering.
		Collection idsAndNames= eps.findScalarProperties(Stencil.class, scalarProperties,
		null,ModelElement.getNameAttribute(),true,-1);
		List meta = new ArrayList(idsAndNames.size());
		Iterator iter=idsAndNames.iterator();
		while (iter.hasNext()) {
			Object[] metaData= (Object []) iter.next();			
			Stencil.StencilMetaData md=new Stencil.StencilMetaData();
			md.setName((String) metaData[0]);
			md.setKey((String) (metaData[1]));
			md.setCategoryPath((String)metaData[2]);
			String contains=(String) metaData[3];
			// The flag comes back as a string: "TRUE" or "true" gives true, while null, "yes" or
			// anything else gives false.
			if (contains !=null && contains.equalsIgnoreCase("TRUE"))
			{
				md.setContainsComplexComponents( true);
			}
			else
			{
				md.setContainsComplexComponents(false);
			}
			md.setDescription((String)metaData[4]);		
			meta.add(md);
		}
		return meta;
	}

	
	private void removeExistingStencils(String name) throws ServiceInvocationException
	{
		// May trigger a fresh load, and with it a "Stencil.Loaded" notification, when the cache is
		// invalid.
		Collection theStencils= findAllStencils();
		List existingStencils=new ArrayList();
		
		if (theStencils != null && !theStencils.isEmpty())
		{
		
			Iterator iter=theStencils.iterator();
			while (iter.hasNext()) {
				Stencil stencil=(Stencil)iter.next();
				// Copies each cached stencil into metadata so the loop below works on a separate
				// list, not on the cache.
				Stencil.StencilMetaData stencilMD=new  Stencil.StencilMetaData();
				stencilMD.setCategoryPath(stencil.getCategoryPath());
				stencilMD.setContainsComplexComponents(stencil.containsOptionSets());
				stencilMD.setDescription(stencil.getDescription());
				stencilMD.setKey(stencil.getKey());
				stencilMD.setName(stencil.getName());
				existingStencils.add(stencilMD);
			}
			
		}
		
		// take out the stencil with the same name
		Iterator iter=existingStencils.iterator();
		while (iter.hasNext()) {
			Stencil.StencilMetaData metaData=(Stencil.StencilMetaData)iter.next();
			// Comparison is exact and case-sensitive, and it calls `equals` on the stored name, so
			// stored names must be non-null.
			if (!metaData.getName().equals(name))
				continue;
			// Re-fetched by key to delete the persisted instance. Deleting invalidates the cache,
			// but the loop keeps iterating the independent copy.
			Stencil duplicate = findStencilByKey(metaData.getKey());
			deleteStencil(duplicate);			
			
			EcoServicesManager.getInstance()
			.getPersistenceService(this.appDomain);
			// Stops after the first match, so only one stencil with the given name is removed.
			break;
		}

	}

}
