/*
 * Manages ConditionalActionTemplate glossary terms, wrapping each persistence operation with a
 * Notification. Each public method fetches the persistence service for appDomain from the
 * EcoServicesManager singleton, calls save, delete, findAll, findByURI or batchProcess, and then
 * posts the outcome under the "ConditionalActionTemplate" key. Saves post Added with an isDirty
 * transient on the term, deletes post Removed, lookups post Loaded with a collection, and default
 * switches post Updated with every term written. The protected notifySaved and notifyRemoved
 * overrides feed generic glossary terms into the same helpers.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IConditionalActionTemplateService;
import motive.utilities.Notification;

public class ConditionalActionTemplateServiceImpl extends EcoGlossaryServiceImpl 
					implements CoreNotifications, IConditionalActionTemplateService {


	/**
	 * Reports ConditionalActionTemplate as the term class for the inherited glossary behaviour,
	 * matching the casts in the notify overrides.
	 */
	protected Class getGlossaryTermClass() {
		return ConditionalActionTemplate.class;
	}

	
	/**
	 * The save precedes the notification, so a failing save leaves listeners unaware and the
	 * template without its isDirty transient.
	 */
	public void saveConditionalActionTemplate(ConditionalActionTemplate conditionalActionTemplate) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(conditionalActionTemplate);
		notifyConditionalActionTemplateSaved(conditionalActionTemplate);
	}

	/**
	 * The Removed event is posted only after the delete returns without throwing.
	 */
	public void deleteConditionalActionTemplate(ConditionalActionTemplate conditionalActionTemplate) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);		
		eps.delete(conditionalActionTemplate);
		notifyConditionalActionTemplateRemoved(conditionalActionTemplate);
	}
	
	/**
	 * Switches the default to the argument. Every stored template currently flagged isDefault is
	 * loaded and unflagged, the argument is flagged, and all of them are persisted in a single
	 * batch. Example: if template X is the current default and Y is passed, the batch writes X
	 * with false and Y with true, and the Updated event carries both. Unflagging comes first, so
	 * an argument that is the same object as a loaded default is still true when written.
	 */
	public void setConditionalActionTemplateAsDefault (ConditionalActionTemplate conditionalActionTemplate) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(ConditionalActionTemplate.class, propertyMap);
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			ConditionalActionTemplate item = (ConditionalActionTemplate)iterator.next();
			item.setIsDefault(false); 
		}
		conditionalActionTemplate.setIsDefault(true);
		// Appending the argument to the query result lets one batchProcess call persist the old
		// defaults and the new one together.
		collection.add(conditionalActionTemplate);		
		eps.batchProcess(collection, null);
		
		notifyConditionalActionTemplateUpdated(collection);		
		
	}
	 
	/**
	 * A null property map fetches every stored template; the result is announced as Loaded and
	 * then returned, and findAll delegates here.
	 */
	public Collection findAllConditionalActionTemplates() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(ConditionalActionTemplate.class, null); 
		notifyConditionalActionTemplateLoaded(all);
		return all;
	}
	
	/**
	 * Finds a template by its URI key and returns null if none matches.
	 */
	public ConditionalActionTemplate findConditionalActionTemplateByKey(String key) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ConditionalActionTemplate found = (ConditionalActionTemplate) eps.findByURI(ConditionalActionTemplate.class, key)	;
		if (found != null) {
			// The hit is posted inside a one-element Vector so Loaded listeners always receive a
			// collection; a miss is not announced, which also keeps a null value out of the
			// Hashtable.
			Vector vec = new Vector();
			vec.add(found);
			notifyConditionalActionTemplateLoaded(vec);
		}
		return found;
	}
	
	
	/**
	 * Sets the isDirty transient on the template before posting Added, so listeners can treat it
	 * as changed.
	 */
	private void notifyConditionalActionTemplateSaved(ConditionalActionTemplate anConditionalActionTemplate){ 
		anConditionalActionTemplate.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ConditionalActionTemplate",anConditionalActionTemplate );	
		Notification notification = new Notification("ConditionalActionTemplate.Added", info, this);
		notification.post();
	}
	
	/**
	 * Behaves exactly like the saved variant: the isDirty transient and an Added event.
	 */
	private void notifyConditionalActionTemplateCreated(ConditionalActionTemplate anConditionalActionTemplate){ 
		anConditionalActionTemplate.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("ConditionalActionTemplate",anConditionalActionTemplate );	
		Notification notification = new Notification("ConditionalActionTemplate.Added", info, this);
		notification.post();
	}

	private void notifyConditionalActionTemplateLoaded(Collection coll){ 
		Hashtable info = new Hashtable();
		info.put("ConditionalActionTemplate", coll);	
		Notification notification = new Notification("ConditionalActionTemplate.Loaded", info, this);

		notification.post();
	}
	
	private void notifyConditionalActionTemplateRemoved(ConditionalActionTemplate anConditionalActionTemplate){ 
		Hashtable info = new Hashtable();
		info.put("ConditionalActionTemplate", anConditionalActionTemplate);	
		Notification notification = new Notification("ConditionalActionTemplate.Removed", info, this);

		notification.post();
	}
	
	/**
	 * The payload is the whole batch from a default switch, holding both the unflagged templates
	 * and the new default.
	 */
	private void notifyConditionalActionTemplateUpdated(Collection updatedCollecton){ 
		Hashtable info = new Hashtable();
		info.put("ConditionalActionTemplate", updatedCollecton);	
		Notification notification = new Notification("ConditionalActionTemplate.Updated", info, this);
		notification.post();
	}
	
	public Collection findAll() throws ServiceInvocationException {
		return this.findAllConditionalActionTemplates();
	}
	
	/**
	 * The cast requires a ConditionalActionTemplate; any other term throws ClassCastException
	 * before a notification is posted.
	 */
	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		this.notifyConditionalActionTemplateSaved((ConditionalActionTemplate) term);
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
		this.notifyConditionalActionTemplateRemoved((ConditionalActionTemplate) term);
	}	
}
