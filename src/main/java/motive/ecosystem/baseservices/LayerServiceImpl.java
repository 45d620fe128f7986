/*
 * Manages Layer glossary terms: persisting, deleting, loading and switching the default layer,
 * each followed by a posted Notification. It plugs into EcoGlossaryServiceImpl by naming
 * Layer.class as the term class and by routing the base save and delete hooks to its own
 * notifications. Loaded notifications carry a collection under the Layer key, even for a single
 * lookup.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.Layer;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.ILayerService;
import motive.utilities.Notification;

public class LayerServiceImpl extends EcoGlossaryServiceImpl
	 implements CoreNotifications, ILayerService
{
	/**
	 * Used by the base class both as the query class and as the default-key cache key.
	 */
	protected Class getGlossaryTermClass()
	{
		return Layer.class;
	}
	
	
	public void saveLayer(Layer layer) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(layer);
		notifyLayerSaved(layer); 
	}

	public void deleteLayer(Layer layer) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		eps.delete(layer);	
		notifyLayerRemoved(layer);
	}
	
	public void setLayerAsDefault(Layer layer) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		HashMap propertyMap = new HashMap();
		
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		
		// Loads only the layers currently flagged as default.
		Collection collection = eps.findAll(Layer.class, propertyMap);
		
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) 
		{
			Layer item = (Layer) iterator.next();
			item.setIsDefault(false);
		}		
		
		// Set after the loop, so the loop's clearing cannot undo it.
		layer.setIsDefault(true);
		
		// The old defaults and the new one go out in one batch. The base class cache still holds
		// the old key, but getDefaultTerm rechecks the flag and searches again.
		collection.add(layer);
		
		// Save data
		eps.batchProcess(collection, null);
		
		// Notify Listeners
		notifyLayerUpdated(collection);
	}	
	
	public Collection findAllLayers() throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        Collection all = eps.findAll(Layer.class, null);

		// One Layer.Loaded notification carries the whole collection and is posted even when the
		// collection is empty.
		notifyLayerLoaded(all);
		return all;
	}
	
	public Layer findLayerByKey(String key) throws ServiceInvocationException
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Layer found = (Layer)eps.findByURI(Layer.class, key);
	
		if (found != null)
		{
			// Wrapped in a Vector so Layer.Loaded listeners always receive a collection.
			Vector vec = new Vector();
			vec.add(found);
			notifyLayerLoaded(vec);
		}
		
		return found;
	}

	private void notifyLayerSaved(Layer anLayer)
	{
		anLayer.addTransient("isDirty", Boolean.TRUE);
		
		Hashtable info = new Hashtable();
		info.put("Layer", anLayer);
		
		// Posted under the same Layer.Added topic as notifyLayerCreated, so listeners cannot tell
		// a save from a creation.
		new Notification("Layer.Added", info, this).post();
	}

	private void notifyLayerCreated(Layer anLayer)
	{
		anLayer.addTransient("isDirty", Boolean.TRUE);		
		
		Hashtable info = new Hashtable();
		info.put("Layer", anLayer);
		
		new Notification("Layer.Added", info, this).post();
	}
	
	private void notifyLayerLoaded(Collection coll)
	{
		Hashtable info = new Hashtable();
		info.put("Layer", coll );
		
		new Notification("Layer.Loaded", info, this).post();
	}
	
	private void notifyLayerRemoved(Layer anLayer)
	{
		Hashtable info = new Hashtable();
		info.put("Layer", anLayer);

		new Notification("Layer.Removed", info, this).post();				
	}
	
	private void notifyLayerUpdated(Collection updatedCollecton)
	{
		Hashtable info = new Hashtable();
		info.put("Layer", updatedCollecton);

		new Notification("Layer.Updated", info, this).post();
	}


	public Collection findAll() throws ServiceInvocationException
	{
		return findAllLayers();
	}

	@Override
	protected void notifySaved(DefaultEcoGlossaryTerm glossaryTerm) {
		// A term that is not a Layer fails here with ClassCastException.
		notifyLayerSaved((Layer)glossaryTerm);				
	}

	@Override
	protected void notifyRemoved(DefaultEcoGlossaryTerm glossaryTerm) {
		// Has the same cast requirement as notifySaved and is reached from the base
		// deleteGlossaryTerm after the delete succeeds.
		notifyLayerRemoved((Layer)glossaryTerm);			
	}
}
