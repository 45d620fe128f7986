/*
 * Stores, removes and looks up ActionTemplate terms through the persistence service of the
 * inherited app domain, and posts a Notification after each operation so listeners can follow
 * changes. Each write goes to the persistence service before its notification, so a failing write
 * throws and nothing is announced. Saved templates are also put into the "domain.ecosystem" cache
 * under their key. Making one template the default rewrites the flag on every current default in
 * one batch. The overridden hooks and findAll send the base class's generic calls into the
 * ActionTemplate-specific notifications.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IActionTemplateService;
import motive.utilities.Notification;

public class ActionTemplateServiceImpl extends EcoGlossaryServiceImpl implements CoreNotifications, IActionTemplateService {

    /**
     * Tells the inherited glossary service which term class this service handles.
     */
    @Override
    protected Class getGlossaryTermClass() {
        return ActionTemplate.class;
    }

    public void saveActionTemplate(ActionTemplate actionTemplate) throws Exception {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        eps.save(actionTemplate);
        // The cache entry is filed under the ActionTemplate class name plus the template's key, so
        // a later lookup must use that same pair.
        EcoServicesManager.getInstance().getCacheService("domain.ecosystem").addEntry(
                ActionTemplate.class.getName(), actionTemplate.getKey(), actionTemplate);
        notifyActionTemplateSaved(actionTemplate);
    }

    @SuppressWarnings("unchecked")
    public void setActionTemplateAsDefault(ActionTemplate actionTemplate) throws Exception {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // ok the way we turn a AT to default is by finding all the default ATs and
        // turning them off and then turning on the one that needs to be set
        HashMap propertyMap = new HashMap();
        propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
        // Only templates currently flagged as default are fetched; if there are none, the
        // collection holds just the new default after the add below.
        Collection collection = eps.findAll(ActionTemplate.class, propertyMap);

        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            ActionTemplate item = (ActionTemplate) iterator.next();
            item.setIsDefault(false);
        }

        // Setting the flag after the loop keeps it true even when this same object was among the
        // defaults just cleared.
        actionTemplate.setIsDefault(true);
        collection.add(actionTemplate);
        // The cleared defaults and the new one are written together in one batch call, and
        // listeners get that whole collection as the Updated payload.
        eps.batchProcess(collection, null);
        notifyActionTemplateUpdated(collection);

    }

    public void deleteActionTemplate(ActionTemplate actionTemplate) throws Exception {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        eps.delete(actionTemplate);
        notifyActionTemplateRemoved(actionTemplate);
    }

    public Collection findAllActionTemplates() throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // No property filter is passed, and the Loaded notification carries the full result.
        Collection all = eps.findAll(ActionTemplate.class, null);
        notifyActionTemplateLoaded(all);
        return all;
    }

    public ActionTemplate findActionTemplateByKey(String key) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        ActionTemplate found = (ActionTemplate) eps.findByURI(ActionTemplate.class, key);
        // A Loaded notification is posted only on a hit, wrapped in a one-element Vector because
        // listeners receive collections; a miss returns null without posting.
        if (found != null) {
            Vector vec = new Vector();
            vec.add(found);
            notifyActionTemplateLoaded(vec);
        }

        return found;
    }

    @SuppressWarnings("unchecked")
    public ActionTemplate findActionTemplateByKeyAndVersion(String key, String version) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        HashMap propertyMap = new HashMap();
        propertyMap.put("URI", key);
        propertyMap.put("version", version);
        // Filters on both URI and version; only the first element of the returned collection is
        // used, and an empty result gives null with no notification.
        Collection collection = eps.findAll(ActionTemplate.class, propertyMap, "version", false, 1);

        Iterator iterator = collection.iterator();
        if (iterator.hasNext()) {
            ActionTemplate found = (ActionTemplate) iterator.next();
            Vector vec = new Vector();
            vec.add(found);
            notifyActionTemplateLoaded(vec);
            return found;
        }

        return null;

    }

    /**
     * Marks the template dirty through a transient flag, then posts "ActionTemplate.Added" with
     * the template under the "ActionTemplate" key.
     */
    private void notifyActionTemplateSaved(ActionTemplate anActionTemplate) {
        anActionTemplate.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("ActionTemplate", anActionTemplate);
        new Notification("ActionTemplate.Added", info, this).post();
    }

    private void notifyActionTemplateCreated(ActionTemplate anActionTemplate) {
        anActionTemplate.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("ActionTemplate", anActionTemplate);
        new Notification("ActionTemplate.Added", info, this).post();
    }

    /**
     * The payload is a collection, not a single template, so single-item lookups wrap their result
     * before calling this.
     */
    private void notifyActionTemplateLoaded(Collection coll) {

        Hashtable info = new Hashtable();
        info.put("ActionTemplate", coll);
        new Notification("ActionTemplate.Loaded", info, this).post();
    }

    private void notifyActionTemplateRemoved(ActionTemplate anActionTemplate) {
        Hashtable info = new Hashtable();
        info.put("ActionTemplate", anActionTemplate);
        new Notification("ActionTemplate.Removed", info, this).post();
    }

    private void notifyActionTemplateUpdated(Collection updatedCollecton) {
        Hashtable info = new Hashtable();
        info.put("ActionTemplate", updatedCollecton);
        new Notification("ActionTemplate.Updated", info, this).post();

    }

    @Override
    public Collection findAll() throws ServiceInvocationException {
        // Delegating here means generic callers also trigger the Loaded notification.
        return findAllActionTemplates();
    }

    @Override
    protected void notifySaved(DefaultEcoGlossaryTerm term) {
        notifyActionTemplateSaved((ActionTemplate) term);
    }

    @Override
    protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
        notifyActionTemplateRemoved((ActionTemplate) term);
    }

}
