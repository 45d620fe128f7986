/*
 * Persists PropertySet glossary terms through the persistence service for the inherited appDomain.
 * After each change or lookup it posts a Notification with the object or collection stored under
 * the key "PropertySet". Save, delete and find-all are synchronized, so on one service instance
 * they run one at a time; setting a default and finding by key take no lock. A private helper
 * removes the first stored set with a given name by reloading it by key and deleting it, which
 * posts both a Loaded and a Removed notification.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.PropertySet;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IPropertySetService;
import motive.utilities.Notification;

/**
 * Service class to persist various information
 * for PropertySet Objects.
 * PropertySet objects are objects of class PropertySet.
 **/
public class PropertySetServiceImpl
	extends EcoGlossaryServiceImpl implements CoreNotifications, IPropertySetService
{
	public PropertySetServiceImpl()
	{
	}

	@Override
	protected Class getGlossaryTermClass()
	{
		return PropertySet.class;
	}

	/**
	 * Synchronized on this instance, as are deletePropertySet and findAllPropertySets; the Added
	 * notification is posted while the lock is still held.
	 */
	public synchronized void savePropertySet(PropertySet propertySet) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(propertySet);
		notifyPropertySetSaved(propertySet);
	}

	public synchronized void deletePropertySet(PropertySet propertySet) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(propertySet);
		notifyPropertySetRemoved(propertySet);
	}

	/**
	 * Clears the default flag on every stored set marked default, sets it on the given one, and
	 * persists them together in one batchProcess call. With P and Q as current defaults and R
	 * passed in, the batch holds P and Q (false) and R (true).
	 */
	public void setPropertySetAsDefault(PropertySet propertySet) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);

		HashMap propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(PropertySet.class, propertyMap);

		Iterator iterator = collection.iterator();
		while (iterator.hasNext())
		{
			PropertySet item = (PropertySet)iterator.next();
			item.setIsDefault(false);
		}
		propertySet.setIsDefault(true);
		collection.add(propertySet);
		eps.batchProcess(collection, null);

		notifyPropertySetUpdated(collection);
	}

	public synchronized Collection findAllPropertySets() throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(PropertySet.class, null);
		notifyPropertySetLoaded(all);
		return all;
	}

	public PropertySet findPropertySetByKey(String key) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		PropertySet found = (PropertySet)eps.findByURI(PropertySet.class, key);
		// A miss returns null with no notification; a hit reaches Loaded listeners inside a
		// one-element Vector.
		if (found != null)
		{
			Vector vec = new Vector();
			vec.add(found);
			notifyPropertySetLoaded(vec);
		}
		return found;
	}

	private void notifyPropertySetSaved(PropertySet anPropertySet)
	{
		// Marks the set dirty before posting, so listeners already see the flag.
		anPropertySet.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("PropertySet", anPropertySet);
		new Notification("PropertySet.Added", info, this).post();
	}

	private void notifyPropertySetCreated(PropertySet anPropertySet)
	{
		anPropertySet.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("PropertySet", anPropertySet);
		new Notification("PropertySet.Added", info, this).post();
	}

	private void notifyPropertySetLoaded(Collection coll)
	{
		Hashtable info = new Hashtable();
		info.put("PropertySet", coll);
		new Notification("PropertySet.Loaded", info, this).post();
	}

	private void notifyPropertySetRemoved(PropertySet anPropertySet)
	{
		Hashtable info = new Hashtable();
		info.put("PropertySet", anPropertySet);
		new Notification("PropertySet.Removed", info, this).post();
	}

	private void notifyPropertySetUpdated(Collection updatedCollecton)
	{
		Hashtable info = new Hashtable();
		info.put("PropertySet", updatedCollecton);
		new Notification("PropertySet.Updated", info, this).post();

	}

	@Override
	public Collection findAll() throws ServiceInvocationException
	{
		return findAllPropertySets();
	}

	/**
	 * The cast requires a PropertySet; a term of any other class throws ClassCastException.
	 */
	@Override
	protected void notifySaved(DefaultEcoGlossaryTerm term)
	{
		notifyPropertySetSaved((PropertySet)term);
	}

	@Override
	protected void notifyRemoved(DefaultEcoGlossaryTerm term)
	{
		notifyPropertySetRemoved((PropertySet)term);
	}

	/**
	 * Scans all stored sets and stops at the first whose name equals the argument, so at most one
	 * set is removed per call.
	 */
	private void removeExistingPropertySets(String name) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);

		Collection existingPropertySets = eps.findAll(PropertySet.class, null);
		Iterator iter = existingPropertySets.iterator();
		while (iter.hasNext())
		{
			PropertySet propertySet = (PropertySet) iter.next();
			if (propertySet.getName().equals(name))
			{
				// The match is fetched again by key, which posts Loaded, and is then deleted,
				// which posts Removed.
				PropertySet duplicate = findPropertySetByKey(propertySet.getKey());
				deletePropertySet(duplicate);
				break;
			}
		}
	}

}
