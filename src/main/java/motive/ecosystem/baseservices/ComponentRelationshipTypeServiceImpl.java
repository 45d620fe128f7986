/*
 * Manages ComponentRelationshipType glossary terms by pairing each persistence call with a
 * Notification. Every public operation fetches the persistence service for appDomain from the
 * EcoServicesManager singleton, then runs the save, delete, query or default switch. It then posts
 * an Added, Removed, Loaded or Updated event carrying the term or collection under the
 * "ComponentRelationshipType" key. The protected notifySaved and notifyRemoved overrides send
 * generic glossary terms through the same private helpers, so inherited glossary code and this
 * class's own methods post identical events.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IComponentRelationshipTypeService;
import motive.utilities.Notification;

public class ComponentRelationshipTypeServiceImpl extends EcoGlossaryServiceImpl
			implements CoreNotifications, IComponentRelationshipTypeService {


/**
 * Names ComponentRelationshipType as the term type for the inherited glossary behaviour; the
 * notify overrides at the end of the class cast to this same type.
 */
protected Class getGlossaryTermClass() {
	return ComponentRelationshipType.class;
}

/**
 * Persists first and notifies second, so a ServiceInvocationException from the save propagates
 * before any Added notification is posted.
 */
public void saveComponentRelationshipType(ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
	eps.save(componentRelationshipType);
	notifyComponentRelationshipTypeSaved(componentRelationshipType);
}

/**
 * Deletes first, then posts Removed; unlike a save, the removed term is not given the isDirty
 * transient.
 */
public void deleteComponentRelationshipType(ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);		
	eps.delete(componentRelationshipType);
	notifyComponentRelationshipTypeRemoved(componentRelationshipType);
}

/**
 * Makes the argument the only default. It loads every stored term flagged isDefault, clears each
 * flag, flags the argument and writes them all in one batch. Example: with existing defaults A and
 * B and a new choice C, the batch holds A and B cleared plus C set, and the Updated event carries
 * those three. Clearing before setting means that if the argument is the same object as one of the
 * loaded defaults, it still ends up true.
 */
public void setComponentRelationshipTypeAsDefault (ComponentRelationshipType componentRelationshipType) throws ServiceInvocationException {
	EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
	HashMap propertyMap = new HashMap();
	propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
	Collection collection = eps.findAll(ComponentRelationshipType.class, propertyMap);
	Iterator iterator = collection.iterator();
	while (iterator.hasNext()) {
		ComponentRelationshipType item = (ComponentRelationshipType)iterator.next();
		item.setIsDefault(false); 
	}
	componentRelationshipType.setIsDefault(true);
	// The argument joins the loaded terms so that a single batchProcess call writes the cleared
	// flags and the new default together.
	collection.add(componentRelationshipType);		
	eps.batchProcess(collection, null);
	
	this.notifyComponentRelationshipTypeUpdated(collection);		
	
}
 
	/**
	 * A null property map asks for every stored term of the class; the full result is announced as
	 * Loaded before it is returned, and findAll delegates here.
	 */
	public Collection findAllComponentRelationshipTypes() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(ComponentRelationshipType.class, null); 
		notifyComponentRelationshipTypeLoaded(all);
		return all;
	}
	
	/**
	 * Looks the term up by its URI key and returns null when nothing matches; only a hit is
	 * announced.
	 */
	public ComponentRelationshipType findComponentRelationshipTypeByKey(String key) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ComponentRelationshipType found = (ComponentRelationshipType) eps.findByURI(ComponentRelationshipType.class, key)	;
		if (found != null) {
			// The single hit is wrapped in a Vector so Loaded listeners always receive a
			// collection, the same payload shape findAllComponentRelationshipTypes sends; a miss
			// posts nothing, and a Hashtable would not accept a null value anyway.
			Vector vec = new Vector();
			vec.add(found);
			notifyComponentRelationshipTypeLoaded(vec);
		}
		return found;
	}
	
	
	/**
	 * Flags the term with an isDirty transient before posting, so listeners handling the Added
	 * event can see it as changed.
	 */
	private void notifyComponentRelationshipTypeSaved(ComponentRelationshipType anComponentRelationshipType){ 
		anComponentRelationshipType.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ComponentRelationshipType",anComponentRelationshipType );	
		Notification notification = new Notification("ComponentRelationshipType.Added", info, this);
		notification.post();
	}
	
	/**
	 * Produces the same isDirty flag and the same Added event as the saved variant.
	 */
	private void notifyComponentRelationshipTypeCreated(ComponentRelationshipType anComponentRelationshipType){ 
		anComponentRelationshipType.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ComponentRelationshipType",anComponentRelationshipType );	
		Notification notification = new Notification("ComponentRelationshipType.Added", info, this);
		notification.post();
	}

	private void notifyComponentRelationshipTypeLoaded(Collection coll){ 
		Hashtable info = new Hashtable();
		info.put("ComponentRelationshipType", coll);	
		Notification notification = new Notification("ComponentRelationshipType.Loaded", info, this);

		notification.post();
	}
	
	private void notifyComponentRelationshipTypeRemoved(ComponentRelationshipType anComponentRelationshipType){ 
		Hashtable info = new Hashtable();
		info.put("ComponentRelationshipType", anComponentRelationshipType);	
		Notification notification = new Notification("ComponentRelationshipType.Removed", info, this);

		notification.post();
	}
	
	private void notifyComponentRelationshipTypeUpdated(Collection updatedCollecton){ 
		Hashtable info = new Hashtable();
		info.put("ComponentRelationshipType", updatedCollecton);	
		Notification notification = new Notification("ComponentRelationshipType.Updated", info, this);
		notification.post();
	}
	
	public Collection findAll() throws ServiceInvocationException {
		return this.findAllComponentRelationshipTypes();
	}
	
	/**
	 * Casts the generic term, so a term that is not a ComponentRelationshipType raises
	 * ClassCastException before any notification is posted.
	 */
	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		this.notifyComponentRelationshipTypeSaved((ComponentRelationshipType) term);
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
		this.notifyComponentRelationshipTypeRemoved((ComponentRelationshipType) term);
	}
	
}
