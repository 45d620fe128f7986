/*
 * Provides the shared lookup, save and delete logic for glossary term types, and each concrete
 * subclass supplies the term class, the change notifications and its own findAll. Every query goes
 * to the persistence service for the current appDomain and uses getGlossaryTermClass() as the
 * queried class. getDefaultTerm first tries a key cached in a static map, then falls back to a
 * search on the default flag and caches the key it finds. Save and delete persist first and call
 * the subclass notification hooks afterwards.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IEcoGlossaryService;

public abstract class EcoGlossaryServiceImpl extends EcoServiceImpl 
	 implements CoreNotifications, IEcoGlossaryService
{
	// datastructure containing (GlossaryTermClass, DefaultKey)
	private static Map defaultTermIdCache = null;
	
	
	public EcoGlossaryServiceImpl()
	{
		// Each construction replaces the static map with an empty one, so any default key cached
		// before is forgotten. That map is shared by every subclass and keyed by term class, so
		// Layer and ConstraintTemplate defaults do not collide.
		defaultTermIdCache = new Hashtable();
	}
	
	
	public EcoGlossaryTerm getDefaultTerm()
	{
		if ( hasDefaultTermKey() )
		{
			String key = fetchDefaultTermKeyFromCache();
			if ( key != null )
			{
				EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
				EcoGlossaryTerm term;
				
				try {
					term = (EcoGlossaryTerm)eps.findByURI(getGlossaryTermClass(), key);
					// A cached key is trusted only while the stored term still carries the default
					// flag. If another term has since been made default, this check fails and the
					// full search below runs.
					if ( term != null && term.getIsDefault() )
						return term;
				} catch (ServiceInvocationException ex) {
						throw new RuntimeException(ex);
				}

			}
			// allow search to start from scratch
		}
		
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		
		Map propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		
		try
		{
			Collection collection = eps.findAll(getGlossaryTermClass(), propertyMap);
			
			for (Iterator iterator = collection.iterator(); iterator.hasNext();) 
			{
				EcoGlossaryTerm term = (EcoGlossaryTerm) iterator.next();
				
				if(term.getIsDefault())
				{
				    // If term.getKey() returns null, Hashtable.put throws NullPointerException,
				    // which the catch below logs before returning null.
				    cacheDefaultTermKey(term);
					return term;
				}
			}
		}
		catch (Exception e) 
		{
			// Failures in the cache lookup above are rethrown unchecked, but failures here are
			// logged and reported as null, the same result as finding no default term.
			log.fatal(e);
			return null;
		}
		
		return null;
	}
	   
	public Vector getAllTermNames()
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
              
        // find all matching objects
        Collection names;
		try {
			names = eps.findScalarProperty(getGlossaryTermClass(), ModelElement.getNameAttribute(), null, ModelElement.getIDAttribute(), true, -1);
		} catch (ServiceInvocationException e) {
			throw new RuntimeException("Failed to get glossary names.", e);
		}
        
        return new Vector(names);		
	}


    public List getAllTermKeys()
    {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
              
        // find all matching objects
        Collection ids = null;
		try {
			ids = eps.findScalarProperty(getGlossaryTermClass(), "URI", null, null, true, -1);
		} catch (ServiceInvocationException e) {
			throw new RuntimeException("Failed to get glossary keys.", e);
		}
        
        // The cast throws ClassCastException if the persistence layer returns a Collection that is
        // not a List.
        return (List) ids; 
    }

	
    public Vector findAllNames()
    {
    	return getAllTermNames();
    }		
	
	
	public void saveGlossaryTerm(DefaultEcoGlossaryTerm glossaryTerm) throws Exception
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(glossaryTerm);
		
		// Runs only after save returns normally, so a failed save posts no notification.
		notifySaved(glossaryTerm); 
	}

	
	public void deleteGlossaryTerm(DefaultEcoGlossaryTerm glossaryTerm) throws Exception
	{
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

		eps.delete(glossaryTerm);
		notifyRemoved(glossaryTerm);
	}	
	
	
	protected void cacheDefaultTermKey(EcoGlossaryTerm term)
	{
		defaultTermIdCache.put(getGlossaryTermClass(), term.getKey());
	}

	
	private String fetchDefaultTermKeyFromCache()
	{
		return (String) defaultTermIdCache.get(getGlossaryTermClass());
	}
	
	
	private boolean hasDefaultTermKey()
	{
		return defaultTermIdCache.containsKey(getGlossaryTermClass());
	}	
	

	protected abstract Class getGlossaryTermClass();


	protected abstract void notifySaved(DefaultEcoGlossaryTerm glossaryTerm);
	
	
	protected abstract void notifyRemoved(DefaultEcoGlossaryTerm glossaryTerm);	
	
	
	public abstract Collection findAll() throws ServiceInvocationException;
		
 }
