/*
 * Manages ConstraintTemplate glossary terms: save, delete, load and switch the default, each
 * followed by a posted Notification whose info table uses the ConstraintTemplate key. It extends
 * EcoGlossaryServiceImpl with ConstraintTemplate.class as the term class, which also keys its
 * entry in the shared default-key cache. It maps the base save and delete hooks to its own
 * notifications. Loaded and Updated notifications carry a collection, while Added and Removed
 * carry a single template.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IModelConstraintTemplateService;
import motive.utilities.Notification;

public class ModelConstraintTemplateServiceImpl extends EcoGlossaryServiceImpl
	 implements CoreNotifications, IModelConstraintTemplateService
{
	/**
	 * This class is both the query class for inherited lookups and the key under which
	 * getDefaultTerm caches this type's default.
	 */
	protected Class getGlossaryTermClass()
	{
		return ConstraintTemplate.class;
	}
	
	
	public void saveModelConstraintTemplate(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(modelConstraintTemplate);
		// Runs only if save returns normally; a ServiceInvocationException skips the notification.
		notifyModelConstraintTemplateSaved(modelConstraintTemplate); 
	}

	public void deleteModelConstraintTemplate(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		eps.delete(modelConstraintTemplate);	
		notifyModelConstraintTemplateRemoved(modelConstraintTemplate);
	}
	
	public void setModelConstraintTemplateAsDefault(ConstraintTemplate modelConstraintTemplate) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		HashMap propertyMap = new HashMap();
		
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		
		// Every template found with the default flag is cleared, not just the first.
		Collection collection = eps.findAll(ConstraintTemplate.class, propertyMap);
		
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) 
		{
			ConstraintTemplate item = (ConstraintTemplate) iterator.next();
			item.setIsDefault(false);
		}		
		
		// The flag is set after the clearing loop, so it stays true in the batch.
		modelConstraintTemplate.setIsDefault(true);
		
		// The collection now holds every old default plus the new one. The following batch call
		// stores all the flag changes together, and the Updated notification lists them all.
		collection.add(modelConstraintTemplate);
		
		// Save data
		eps.batchProcess(collection, null);
		
		// Notify Listeners
		notifyModelConstraintTemplateUpdated(collection);
	}	
	
	public Collection findAllModelConstraintTemplates() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        Collection all = eps.findAll(ConstraintTemplate.class, null);

		// Posts once with the full collection, even if it is empty.
		notifyModelConstraintTemplateLoaded(all);
		return all;
	}
	
	public ConstraintTemplate findModelConstraintTemplateByKey(String key) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		ConstraintTemplate found = (ConstraintTemplate)eps.findByURI(ConstraintTemplate.class, key);
	
		if (found != null)
		{
			// A single hit is wrapped in a Vector so Loaded listeners get the same collection
			// shape as from findAllModelConstraintTemplates. A miss returns null without
			// notifying.
			Vector vec = new Vector();
			vec.add(found);
			notifyModelConstraintTemplateLoaded(vec);
		}
		
		return found;
	}

	private void notifyModelConstraintTemplateSaved(ConstraintTemplate anModelConstraintTemplate)
	{
		// Marks the template dirty before listeners see it.
		anModelConstraintTemplate.addTransient("isDirty", Boolean.TRUE);
		
		Hashtable info = new Hashtable();
		info.put("ConstraintTemplate", anModelConstraintTemplate);
		
		// Shares the ConstraintTemplate.Added topic with notifyModelConstraintTemplateCreated.
		new Notification("ConstraintTemplate.Added", info, this).post();
	}

	private void notifyModelConstraintTemplateCreated(ConstraintTemplate anModelConstraintTemplate)
	{
		anModelConstraintTemplate.addTransient("isDirty", Boolean.TRUE);		
		
		Hashtable info = new Hashtable();
		info.put("ConstraintTemplate", anModelConstraintTemplate);
		
		new Notification("ConstraintTemplate.Added", info, this).post();
	}
	
	private void notifyModelConstraintTemplateLoaded(Collection coll)
	{
		Hashtable info = new Hashtable();
		info.put("ConstraintTemplate", coll );
		
		new Notification("ConstraintTemplate.Loaded", info, this).post();
	}
	
	private void notifyModelConstraintTemplateRemoved(ConstraintTemplate anModelConstraintTemplate)
	{
		Hashtable info = new Hashtable();
		info.put("ConstraintTemplate", anModelConstraintTemplate);

		new Notification("ConstraintTemplate.Removed", info, this).post();				
	}
	
	private void notifyModelConstraintTemplateUpdated(Collection updatedCollecton)
	{
		Hashtable info = new Hashtable();
		info.put("ConstraintTemplate", updatedCollecton);

		new Notification("ConstraintTemplate.Updated", info, this).post();
	}


	public Collection findAll() throws ServiceInvocationException
	{
		return findAllModelConstraintTemplates();
	}

	protected void notifySaved(DefaultEcoGlossaryTerm glossaryTerm) 
	{
		// A term that is not a ConstraintTemplate fails here with ClassCastException.
		notifyModelConstraintTemplateSaved((ConstraintTemplate)glossaryTerm);				
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm glossaryTerm) 
	{
		// Reached from the base deleteGlossaryTerm once the delete has succeeded.
		notifyModelConstraintTemplateRemoved((ConstraintTemplate)glossaryTerm);
	}
}
