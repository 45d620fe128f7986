/*
 * Stores, deletes, finds and marks as default ResourceType terms through the persistence service
 * for appDomain, posting a Notification after each operation that completes. Every notification
 * name has the ComponentRelationshipType prefix (Added, Removed, Loaded or Updated) and carries
 * its payload under the key ComponentRelationshipType, so listeners must subscribe to those names
 * to hear about resource types. Generic glossary operations reach the same helpers through
 * notifySaved, notifyRemoved and findAll.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ResourceType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IResourceTypeService;
import motive.utilities.Notification;

/**
 * Resource Types
 * 
 */
public class ResourceTypeServiceImpl extends EcoGlossaryServiceImpl implements CoreNotifications, IResourceTypeService {

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#getGlossaryTermClass()
     */
    @Override
    protected Class getGlossaryTermClass() {
        // Tells the glossary base class which term class this service manages.
        return ResourceType.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IResourceTypeService#saveResourceType(motive.ecosystem.ResourceType)
     */
    public void saveResourceType(ResourceType resourceType) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // Persisting before notifying means that a failing save throws before any Added
        // notification is posted.
        eps.save(resourceType);

        notifyResourceTypeSaved(resourceType);
    }

    public void deleteResourceType(ResourceType resourceType) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        eps.delete(resourceType);
        notifyResourceTypeRemoved(resourceType);
    }

    public void setResourceTypeAsDefault(ResourceType resourceType) throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // If a resource type is already default, change other to false
        HashMap propertyMap = new HashMap();
        // Fetches every resource type currently flagged as default. For example, with X stored as
        // default and Y passed in, the batch written is [X set false, Y set true], and the Updated
        // notification carries both.
        propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
        Collection collection = eps.findAll(ResourceType.class, propertyMap);

        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            ResourceType item = (ResourceType) iterator.next();
            item.setIsDefault(false);
        }

        // Now set new one True.
        resourceType.setIsDefault(true);
        // Adding the new default to the fetched collection lets one batchProcess call write the
        // cleared flags and the new flag together.
        collection.add(resourceType);
        eps.batchProcess(collection, null);

        notifyResourceTypeUpdated(collection);

    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IResourceTypeService#findAllResourceTypes()
     */
    public Collection findAllResourceTypes() throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // The full result is posted as ComponentRelationshipType.Loaded before it is returned.
        Collection all = eps.findAll(ResourceType.class, null);

        notifyResourceTypeLoaded(all);

        return all;
    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IResourceTypeService#findResourceTypeByKey(java.lang.String)
     */
    public ResourceType findResourceTypeByKey(String key) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // Looks the resource type up by its URI key; on a miss it returns null and posts no
        // notification.
        ResourceType found = (ResourceType) eps.findByURI(ResourceType.class, key);

        if (found != null) {
            // A one-element Vector keeps the Loaded payload a collection, matching
            // findAllResourceTypes.
            Vector vec = new Vector<ResourceType>();
            vec.add(found);
            notifyResourceTypeLoaded(vec);
        }
        return found;
    }

    private void notifyResourceTypeSaved(ResourceType anResourceType) {

        // todo: Not setting this value in metadata. Seems like we should
        // handle this within service.
        anResourceType.addTransient("isDirty", Boolean.TRUE);

        // The transient isDirty flag is set before this table is built, so listeners receive it.
        // Every save, whether of a new or an existing type, is posted as Added.
        Hashtable info = new Hashtable();
        info.put("ComponentRelationshipType", anResourceType);
        new Notification("ComponentRelationshipType.Added", info, this).post();
    }

    private void notifyResourceTypeCreated(ResourceType anResourceType) {
        anResourceType.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("ComponentRelationshipType", anResourceType);
        new Notification("ComponentRelationshipType.Added", info, this).post();
    }

    private void notifyResourceTypeLoaded(Collection coll) {
        Hashtable info = new Hashtable();
        // Loaded and Updated notifications carry a whole collection under the key, whereas Added
        // and Removed carry a single ResourceType.
        info.put("ComponentRelationshipType", coll);
        new Notification("ComponentRelationshipType.Loaded", info, this).post();
    }

    private void notifyResourceTypeRemoved(ResourceType anResourceType) {
        Hashtable info = new Hashtable();
        info.put("ComponentRelationshipType", anResourceType);
        new Notification("ComponentRelationshipType.Removed", info, this).post();
    }

    private void notifyResourceTypeUpdated(Collection updatedCollecton) {
        Hashtable info = new Hashtable();
        info.put("ComponentRelationshipType", updatedCollecton);
        new Notification("ComponentRelationshipType.Updated", info, this).post();
    }

    @Override
    public Collection findAll() throws ServiceInvocationException {
        // Redirects the base class findAll so that generic callers also trigger the Loaded
        // notification.
        return findAllResourceTypes();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifySaved(motive.ecosystem.DefaultEcoGlossaryTerm)
     */
    @Override
    protected void notifySaved(DefaultEcoGlossaryTerm term) {
        // The cast throws ClassCastException for any term that is not a ResourceType.
        this.notifyResourceTypeSaved((ResourceType) term);        
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifyRemoved(motive.ecosystem.DefaultEcoGlossaryTerm)
     */
    @Override
    protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
        this.notifyResourceTypeRemoved((ResourceType) term);
    }

}
