/*
 * Persists PropertyDatatype glossary terms through the persistence service for the inherited
 * appDomain. After each change or lookup it posts a Notification with the affected object or
 * collection under the key "PropertyDatatype". Saves mark the term dirty and post
 * "PropertyDatatype.Added"; deletes post "Removed", finds post "Loaded", and changing the default
 * posts "Updated". Lookups by key reject null up front, and a name plus namespace pair is turned
 * into a key with QName.from before the same URI lookup.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.utilities.Notification;
import motive.utilities.QName;

/**
 * Service class to persist various information
 * for PropertyDatatype Objects.
 * PropertyDatatype objects are objects of class PropertyDatatype.
 **/
public class PropertyDatatypeServiceImpl
	extends EcoGlossaryServiceImpl implements CoreNotifications, IPropertyDatatypeService
{
	public PropertyDatatypeServiceImpl()
	{

	}

	@Override
	protected Class getGlossaryTermClass()
	{
		return PropertyDatatype.class;
	}

	public void savePropertyDatatype(PropertyDatatype propertyDatatype) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(propertyDatatype);
		notifyPropertyDatatypeSaved(propertyDatatype);
	}

	public void deletePropertyDatatype(PropertyDatatype propertyDatatype) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(propertyDatatype);
		notifyPropertyDatatypeRemoved(propertyDatatype);
	}

	/**
	 * Makes the given datatype the default: stored datatypes whose default attribute is true are
	 * cleared, the given one is set, and all are written in one batchProcess call. With B as the
	 * current default and D passed in, the batch holds B (false) and D (true).
	 */
	public void setPropertyDatatypeAsDefault(PropertyDatatype propertyDatatype) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(PropertyDatatype.class, propertyMap);

		Iterator iterator = collection.iterator();
		while (iterator.hasNext())
		{
			PropertyDatatype item = (PropertyDatatype)iterator.next();
			item.setIsDefault(false);
		}
		propertyDatatype.setIsDefault(true);
		collection.add(propertyDatatype);
		eps.batchProcess(collection, null);

		// Runs only after batchProcess returns, so the inherited default-key cache changes only
		// once the new default is persisted. A failing batch throws before this step and before
		// the Updated notification.
		cacheDefaultTermKey(propertyDatatype);
		notifyPropertyDatatypeUpdated(collection);
	}

	public Collection findAllPropertyDatatypes() throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(PropertyDatatype.class, null);
		notifyPropertyDatatypeLoaded(all);
		return all;
	}

	public PropertyDatatype findPropertyDatatypeByKey(String key) throws ServiceInvocationException
	{
		// Null is rejected with IllegalArgumentException before any persistence call is made.
		if (key == null)
		{
			throw new IllegalArgumentException("key must not be null");
		}
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		PropertyDatatype found = (PropertyDatatype)eps.findByURI(PropertyDatatype.class, key);
		// Only a hit posts Loaded, wrapped in a one-element Vector so listeners get a Collection;
		// a miss returns null with no notification.
		if (found != null)
		{
			Vector vec = new Vector();
			vec.add(found);
			notifyPropertyDatatypeLoaded(vec);
		}
		return found;
	}

	public PropertyDatatype findPropertyDatatypeByKeyAndNamespace(String aName, String aNamespace)
		throws ServiceInvocationException
	{
		if (aName == null)
		{
			throw new IllegalArgumentException("name must not be null");
		}
		if (aNamespace == null)
		{
			throw new IllegalArgumentException("namespace must not be null");
		}
		// Both parts are checked above, so QName.from always receives non-null arguments. Its
		// result then goes through the null check and URI lookup of findPropertyDatatypeByKey.
		return findPropertyDatatypeByKey(QName.from(aName, aNamespace));
	}

	private void notifyPropertyDatatypeSaved(PropertyDatatype anPropertyDatatype)
	{
		// Marks the datatype dirty before posting, so listeners already see the flag.
		anPropertyDatatype.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("PropertyDatatype", anPropertyDatatype);
		new Notification("PropertyDatatype.Added", info, this).post();
	}

	private void notifyPropertyDatatypeCreated(PropertyDatatype anPropertyDatatype)
	{
		anPropertyDatatype.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("PropertyDatatype", anPropertyDatatype);
		new Notification("PropertyDatatype.Added", info, this).post();
	}

	private void notifyPropertyDatatypeLoaded(Collection coll)
	{
		Hashtable info = new Hashtable();
		info.put("PropertyDatatype", coll);
		new Notification("PropertyDatatype.Loaded", info, this).post();
	}

	private void notifyPropertyDatatypeRemoved(PropertyDatatype anPropertyDatatype)
	{
		Hashtable info = new Hashtable();
		info.put("PropertyDatatype", anPropertyDatatype);
		new Notification("PropertyDatatype.Removed", info, this).post();
	}

	private void notifyPropertyDatatypeUpdated(Collection updatedCollecton)
	{
		Hashtable info = new Hashtable();
		info.put("PropertyDatatype", updatedCollecton);
		new Notification("PropertyDatatype.Updated", info, this).post();
	}

	@Override
	public Collection findAll() throws ServiceInvocationException
	{
		return findAllPropertyDatatypes();
	}

	/**
	 * The cast requires a PropertyDatatype; a term of any other class throws ClassCastException.
	 */
	@Override
	protected void notifySaved(DefaultEcoGlossaryTerm term)
	{
		notifyPropertyDatatypeSaved((PropertyDatatype)term);
	}

	@Override
	protected void notifyRemoved(DefaultEcoGlossaryTerm term)
	{
		notifyPropertyDatatypeRemoved((PropertyDatatype)term);
	}
}
