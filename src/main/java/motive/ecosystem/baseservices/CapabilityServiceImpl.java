/*
 * Stores, removes and looks up Capability terms through the persistence service of the inherited
 * app domain, and posts a Notification after each operation. Writes reach the persistence service
 * before any notification, so a failing write throws and nothing is announced. Making a capability
 * the default clears the flag on every current default, writes them all in one batch and records
 * the new default through cacheDefaultTermKey. The overridden hooks and findAll send the inherited
 * generic calls into the Capability-specific notifications.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.ICapabilityService;
import motive.utilities.Notification;

public class CapabilityServiceImpl extends EcoGlossaryServiceImpl implements CoreNotifications, ICapabilityService {

    @Override
    protected Class getGlossaryTermClass() {
        // Tells the inherited glossary service which term class this service handles.
        return Capability.class;
    }

    public void saveCapability(Capability capabilityDefinition) throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // Only persistence and the Added notification happen here; no cache entry is written.
        eps.save(capabilityDefinition);

        notifyCapabilitySaved(capabilityDefinition);
    }

    public void deleteCapability(Capability capabilityDefinition) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        eps.delete(capabilityDefinition);

        notifyCapabilityRemoved(capabilityDefinition);
    }

    @SuppressWarnings("unchecked")
    public void setCapabilityAsDefault(Capability capability) throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // ok the way we turn a capability to default is by finding all the default capabilities and
        // turning them off and then turning on the one that needs to be set
        HashMap propertyMap = new HashMap();
        propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
        // Only capabilities flagged as default are fetched; if there are none, the batch below
        // holds just the new default.
        Collection collection = eps.findAll(Capability.class, propertyMap);

        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            Capability item = (Capability) iterator.next();
            item.setIsDefault(false);
        }

        // Setting the flag after the loop keeps it true even when this same object was among the
        // defaults just cleared.
        capability.setIsDefault(true);
        collection.add(capability);
        eps.batchProcess(collection, null);
        // The default key is recorded only after the batch write returns, so a failed write does
        // not record it.
        cacheDefaultTermKey(capability);
        notifyCapabilityUpdated(collection);

    }

    public Collection findAllCapabilitys() throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        Collection all = eps.findAll(Capability.class, null);
        notifyCapabilityLoaded(all);
        return all;
    }

    public Capability findCapabilityByKey(String key) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        Capability found = (Capability) eps.findByURI(Capability.class, key);

        // A Loaded notification is posted only on a hit, wrapped in a one-element Vector because
        // listeners receive collections; a miss returns null.
        if (found != null) {
            Vector vec = new Vector();
            vec.add(found);
            notifyCapabilityLoaded(vec);
        }

        return found;
    }

    @SuppressWarnings("unchecked")
    public Capability findCapabilityByKeyAndVersion(String key, String version) throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        HashMap propertyMap = new HashMap();
        propertyMap.put("URI", key);
        propertyMap.put("version", version);
        // Filters on both URI and version; only the first element returned is used, and an empty
        // result gives null with no notification.
        Collection collection = eps.findAll(Capability.class, propertyMap, "version", false, 1);

        Iterator iterator = collection.iterator();
        if (iterator.hasNext()) {
            Capability found = (Capability) iterator.next();
            Vector vec = new Vector();
            vec.add(found);
            notifyCapabilityLoaded(vec);
            return found;

        }

        return null;

    }

    /**
     * Sets the transient isDirty flag on the capability, then posts "Capability.Added" with it
     * under the "Capability" key.
     */
    private void notifyCapabilitySaved(Capability anCapability) {
        anCapability.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("Capability", anCapability);
        new Notification("Capability.Added", info, this).post();
    }

    private void notifyCapabilityCreated(Capability anCapability) {
        anCapability.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("Capability", anCapability);
        new Notification("Capability.Added", info, this).post();
    }

    private void notifyCapabilityLoaded(Collection coll) {

        Hashtable info = new Hashtable();
        info.put("Capability", coll);
        new Notification("Capability.Loaded", info, this).post();
    }

    private void notifyCapabilityRemoved(Capability anCapability) {
        Hashtable info = new Hashtable();
        info.put("Capability", anCapability);
        new Notification("Capability.Removed", info, this).post();
    }

    /**
     * The payload is the whole batch from setCapabilityAsDefault, with the cleared defaults and
     * the new default together.
     */
    private void notifyCapabilityUpdated(Collection updatedCollecton) {
        Hashtable info = new Hashtable();
        info.put("Capability", updatedCollecton);
        new Notification("Capability.Updated", info, this).post();

    }

    @Override
    public Collection findAll() throws ServiceInvocationException {
        // Delegating here means generic callers also trigger the Loaded notification.
        return findAllCapabilitys();
    }

    @Override
    protected void notifySaved(DefaultEcoGlossaryTerm term) {
        // Casts to Capability, so a term of another class fails with ClassCastException before
        // anything is posted.
        notifyCapabilitySaved((Capability) term);
    }

    @Override
    protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
        notifyCapabilityRemoved((Capability) term);
    }

}
