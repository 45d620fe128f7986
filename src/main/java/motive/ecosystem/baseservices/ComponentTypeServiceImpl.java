/*
 * Manages ComponentType glossary terms by pairing each persistence call with a Notification. The
 * persistence service for appDomain is fetched from EcoServicesManager on every call, the save,
 * delete, query or default switch runs, and then an Added, Removed, Loaded or Updated event is
 * posted under the "ComponentType" key. getDefaultComponentType reads the current default without
 * posting anything and turns any failure into a logged null. The protected notifySaved and
 * notifyRemoved overrides route generic glossary terms through the same private helpers as the
 * public methods.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ComponentType;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IComponentTypeService;
import motive.utilities.Notification;

public class ComponentTypeServiceImpl extends EcoGlossaryServiceImpl
			implements CoreNotifications, IComponentTypeService {

protected Class getGlossaryTermClass() {
	return ComponentType.class;
}

/**
 * The save runs before the notification, so a failed save throws before any Added event or isDirty
 * transient is produced.
 */
public void saveComponentType(ComponentType componentType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
	eps.save(componentType);
	notifyComponentTypeSaved(componentType);
}

public void deleteComponentType(ComponentType componentType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);		
	eps.delete(componentType);
	notifyComponentTypeRemoved(componentType);
}

/**
 * Leaves the argument as the single default. Every stored term flagged isDefault is loaded and
 * cleared, the argument is flagged and appended, and the whole set is written by one batchProcess
 * call. With no current default, the batch and the Updated payload hold only the argument; with
 * one current default, they hold two terms.
 */
public void setComponentTypeAsDefault (ComponentType componentType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
	HashMap propertyMap = new HashMap();
	propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
	Collection collection = eps.findAll(ComponentType.class, propertyMap);
	Iterator iterator = collection.iterator();
	while (iterator.hasNext()) {
		ComponentType item = (ComponentType)iterator.next();
		item.setIsDefault(false); 
	}
	componentType.setIsDefault(true);
	collection.add(componentType);		
	eps.batchProcess(collection, null);
	
	notifyComponentTypeUpdated(collection);		
	
}

/**
 * Returns the first result of the isDefault query whose own flag reads true, re-checking the flag
 * on each result. It returns null when no result qualifies or when the lookup fails, because any
 * exception is logged at fatal level and swallowed; for that reason this method declares no
 * ServiceInvocationException.
 */
public ComponentType getDefaultComponentType() {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);		
	HashMap propertyMap = new HashMap();
	propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
	Collection coll;
	try {
		coll = eps.findAll(ComponentType.class, propertyMap);
		Iterator iter = coll.iterator();
		while (iter.hasNext()) {
			ComponentType type = (ComponentType)iter.next();
			if (type.getIsDefault()) {
				return type;
			}
		}
	} catch (Exception e) {
		this.log.fatal(e);
	}
	return null;
}
 
	/**
	 * A null property map asks for all stored ComponentTypes; the result is posted as Loaded
	 * before being returned, and findAll delegates here.
	 */
	public Collection findAllComponentTypes() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(ComponentType.class, null); 
		notifyComponentTypeLoaded(all);
		return all;
	}
	
	public Collection findAll() throws ServiceInvocationException {
		return this.findAllComponentTypes();
	}

	/**
	 * A found term is wrapped in a one-element Vector so Loaded listeners get a collection, as
	 * from findAllComponentTypes; a null result skips the notification because a Hashtable cannot
	 * store null.
	 */
	public ComponentType findComponentTypeByKey(String key) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ComponentType found = (ComponentType) eps.findByURI( ComponentType.class, key)	;
		if (found != null) {
			Vector vec = new Vector();
			vec.add(found);
			notifyComponentTypeLoaded(vec);
		}
		return found;
	}
	
	
	/**
	 * Marks the term with the isDirty transient and reports it as Added, the event every save
	 * produces.
	 */
	private void notifyComponentTypeSaved(ComponentType anComponentType){ 
		anComponentType.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ComponentType",anComponentType );	
		Notification notification = new Notification("ComponentType.Added", info, this);
		notification.post();
	}
	
	private void notifyComponentTypeCreated(ComponentType anComponentType){ 
		anComponentType.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ComponentType",anComponentType );	
		Notification notification = new Notification("ComponentType.Added", info, this);
		notification.post();
	}

	private void notifyComponentTypeLoaded(Collection coll){ 
		Hashtable info = new Hashtable();
		info.put("ComponentType", coll);	
		Notification notification = new Notification("ComponentType.Loaded", info, this);

		notification.post();
	}
	
	/**
	 * Removal posts the term without setting isDirty.
	 */
	private void notifyComponentTypeRemoved(ComponentType anComponentType){ 
		Hashtable info = new Hashtable();
		info.put("ComponentType", anComponentType);	
		Notification notification = new Notification("ComponentType.Removed", info, this);

		notification.post();
	}
	
	private void notifyComponentTypeUpdated(Collection updatedCollecton){ 
		Hashtable info = new Hashtable();
		info.put("ComponentType", updatedCollecton);	
		Notification notification = new Notification("ComponentType.Updated", info, this);
		notification.post();
	}
	
	/**
	 * Casts the glossary term to ComponentType, so passing another term type throws
	 * ClassCastException before anything is posted.
	 */
	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		this.notifyComponentTypeSaved((ComponentType) term);
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
		this.notifyComponentTypeRemoved((ComponentType) term);
	}
	
}
