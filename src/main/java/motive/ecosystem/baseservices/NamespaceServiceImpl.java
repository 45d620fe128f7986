/*
 * Persists Namespace glossary terms through the persistence service that EcoServicesManager
 * returns for the inherited appDomain. After each write or lookup it posts a Notification whose
 * info Hashtable holds the affected object or collection under the key "Namespace". Saves, and the
 * notifySaved hook, mark the namespace dirty and post "Namespace.Added"; deletes post
 * "Namespace.Removed", finds post "Namespace.Loaded", and default changes post
 * "Namespace.Updated". Each public method fetches the persistence service anew rather than keeping
 * it in a field.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.Namespace;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.INamespaceService;
import motive.utilities.Notification;

/**
 * Service class to persist various information
 * for Namespace Objects e.g. name, uri, description etc.
 * Namespace objects are objects of class Namespace.
 **/
public class NamespaceServiceImpl
	extends EcoGlossaryServiceImpl implements CoreNotifications, INamespaceService
{

	public NamespaceServiceImpl()
	{
	}

	/**
	 * Tells the shared glossary base class which term class this service handles.
	 */
	@Override
	protected Class getGlossaryTermClass()
	{
		return Namespace.class;
	}

	/**
	 * Saves the namespace specified.  This can
	 * be used both for creating new namespaces or modifying
	 * existing namespaces.
	 */
	public void saveNamespace(Namespace namespace) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(namespace);
		// The notification follows eps.save, so a ServiceInvocationException from the save reaches
		// the caller before any listener is told or the dirty flag is set.
		notifyNamespaceSaved(namespace);
	}

	/**
	 * Deletes the specified namespace.
	 *
	 * @param namespace Namespace
	 * @throws ServiceInvocationException
	 */
	public void deleteNamespace(Namespace namespace) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.delete(namespace);
		notifyNamespaceRemoved(namespace);
	}

	/**
	 * Makes the given namespace the default: every stored namespace whose default attribute is
	 * true is cleared, the given one is set, and all are written in one batchProcess call. For
	 * example, with A as the current default and C passed in, the batch holds A (false) and C
	 * (true), and the Updated notification carries both.
	 */
	public void setNamespaceAsDefault(Namespace namespace) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(Namespace.class, propertyMap);

		Iterator iterator = collection.iterator();
		while (iterator.hasNext())
		{
			Namespace item = (Namespace)iterator.next();
			item.setIsDefault(false);
		}
		namespace.setIsDefault(true);
		collection.add(namespace);
		eps.batchProcess(collection, null);
		notifyNamespaceUpdated(collection);
	}

	public Collection findAllNamespaces() throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all = eps.findAll(Namespace.class, null);
		notifyNamespaceLoaded(all);
		return all;
	}

	public Namespace findNamespaceByKey(String key) throws ServiceInvocationException
	{
		EcoPersistenceService eps =
			EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Namespace found = (Namespace)eps.findByURI(Namespace.class, key);
		// A missing key returns null with no notification; a hit is wrapped in a Vector so Loaded
		// listeners always receive a Collection, as they do from findAllNamespaces.
		if (found != null)
		{
			Vector vec = new Vector();
			vec.add(found);
			notifyNamespaceLoaded(vec);
		}
		return found;
	}


	private void notifyNamespaceSaved(Namespace anNamespace)
	{
		// The transient isDirty flag is set before posting, so listeners already see the namespace
		// marked.
		anNamespace.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("Namespace", anNamespace);
		new Notification("Namespace.Added", info, this).post();
	}

	private void notifyNamespaceCreated(Namespace anNamespace)
	{
		anNamespace.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("Namespace", anNamespace);
		new Notification("Namespace.Added", info, this).post();
	}

	private void notifyNamespaceLoaded(Collection coll)
	{
		Hashtable info = new Hashtable();
		info.put("Namespace", coll);
		new Notification("Namespace.Loaded", info, this).post();
	}

	private void notifyNamespaceRemoved(Namespace anNamespace)
	{
		Hashtable info = new Hashtable();
		info.put("Namespace", anNamespace);
		new Notification("Namespace.Removed", info, this).post();
	}

	private void notifyNamespaceUpdated(Collection updatedCollecton)
	{
		Hashtable info = new Hashtable();
		info.put("Namespace", updatedCollecton);
		new Notification("Namespace.Updated", info, this).post();
	}

	/**
	 * Routes the generic lookup through findAllNamespaces, so it also posts a Loaded notification.
	 */
	@Override
	public Collection findAll() throws ServiceInvocationException
	{
		return findAllNamespaces();
	}

	/**
	 * The cast requires a Namespace; a term of any other class throws ClassCastException.
	 */
	@Override
	protected void notifySaved(DefaultEcoGlossaryTerm term)
	{
		notifyNamespaceSaved((Namespace)term);
	}

	@Override
	protected void notifyRemoved(DefaultEcoGlossaryTerm term)
	{
		notifyNamespaceRemoved((Namespace)term);
	}
}
