/*
 * Stores, deletes, finds and marks as default PropertyTemplate terms through the persistence
 * service that EcoServicesManager returns for appDomain. After each operation it posts a
 * Notification whose info table holds the affected template or collection under the key
 * PropertyTemplate. Each public method fetches the persistence service again, makes its call, and
 * only then notifies. Saves and removals coming through the generic glossary base class reach the
 * same notification helpers through notifySaved and notifyRemoved, and findAll is redirected to
 * findAllPropertyTemplates.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IPropertyTemplateService;
import motive.utilities.Notification;
import motive.utilities.QName;

/**
 * Property Templates
 * 
 * 
 */
public class PropertyTemplateServiceImpl extends EcoGlossaryServiceImpl implements CoreNotifications,
        IPropertyTemplateService {

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#getGlossaryTermClass()
     */
    @Override
    protected Class getGlossaryTermClass() {
        // Tells the glossary base class which term class this service manages.
        return PropertyTemplate.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IPropertyTemplateService#savePropertyTemplate(motive.ecosystem.PropertyTemplate)
     */
    public void savePropertyTemplate(PropertyTemplate propertyTemplate) throws ServiceInvocationException {
        // Persisting before notifying means that a failing save throws before any
        // PropertyTemplate.Added notification is posted.
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        eps.save(propertyTemplate);

        notifyPropertyTemplateSaved(propertyTemplate);
    }

    public void deletePropertyTemplate(PropertyTemplate propertyTemplate) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // A delete that throws skips the PropertyTemplate.Removed notification that follows, for
        // the same reason.
        eps.delete(propertyTemplate);
        notifyPropertyTemplateRemoved(propertyTemplate);
    }

    public void setPropertyTemplateAsDefault(PropertyTemplate propertyTemplate) throws ServiceInvocationException {

        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // If a property template is already default, change other to false
        HashMap propertyMap = new HashMap();
        // Fetches every stored template whose isDefault attribute is true. For example, with A and
        // B stored as default and C passed in, the query returns [A, B] and both are cleared. C is
        // set true and appended, giving [A, B, C], and all three are written in one batchProcess
        // call and sent together in one Updated notification.
        propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
        Collection collection = eps.findAll(PropertyTemplate.class, propertyMap);

        for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
            PropertyTemplate item = (PropertyTemplate) iterator.next();
            item.setIsDefault(false);
        }

        // Now set new one True.
        propertyTemplate.setIsDefault(true);
        collection.add(propertyTemplate);
        // The cleared defaults and the new one go to the persistence service in a single
        // batchProcess call rather than in separate saves.
        eps.batchProcess(collection, null);

        notifyPropertyTemplateUpdated(collection);

    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IPropertyTemplateService#findAllPropertyTemplates()
     */
    public Collection findAllPropertyTemplates() throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // Unlike setPropertyTemplateAsDefault, this passes no criteria map, and it posts the whole
        // result as PropertyTemplate.Loaded before returning it.
        Collection all = eps.findAll(PropertyTemplate.class, null);

        notifyPropertyTemplateLoaded(all);

        return all;
    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IPropertyTemplateService#findPropertyTemplateByKey(java.lang.String)
     */
    public PropertyTemplate findPropertyTemplateByKey(String key) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // Looks the template up by its URI key; a miss returns null without posting anything.
        PropertyTemplate found = (PropertyTemplate) eps.findByURI(PropertyTemplate.class, key);

        if (found != null) {
            // Wraps the single hit in a one-element Vector so that Loaded listeners always receive
            // a collection, as they do from findAllPropertyTemplates.
            Vector vec = new Vector<PropertyTemplate>();
            vec.add(found);
            notifyPropertyTemplateLoaded(vec);
        }
        return found;
    }

    /*
     * (non-Javadoc)
     * 
     * @see motive.ecosystem.services.IPropertyTemplateService#findPropertyTemplateByKeyAndNamespace(java.lang.String, java.lang.String)
     */
    public PropertyTemplate findPropertyTemplateByKeyAndNamespace(String aName, String aNamespace)
        throws ServiceInvocationException {
        // Builds the lookup key from name and namespace with QName.from and delegates, so a hit
        // posts the same Loaded notification.
        return findPropertyTemplateByKey(QName.from(aName, aNamespace));
    }

    private void notifyPropertyTemplateSaved(PropertyTemplate anPropertyTemplate) {

        // todo: Not setting this value in metadata. Seems like we should
        // handle this within service.
        anPropertyTemplate.addTransient("isDirty", Boolean.TRUE);

        // The transient isDirty flag is set above before this table is built, so listeners see it.
        // Saves of existing templates are still posted under PropertyTemplate.Added.
        Hashtable info = new Hashtable();
        info.put("PropertyTemplate", anPropertyTemplate);
        new Notification("PropertyTemplate.Added", info, this).post();

    }

    private void notifyPropertyTemplateCreated(PropertyTemplate anPropertyTemplate) {
        anPropertyTemplate.addTransient("isDirty", Boolean.TRUE);

        Hashtable info = new Hashtable();
        info.put("PropertyTemplate", anPropertyTemplate);
        new Notification("PropertyTemplate.Added", info, this).post();
    }

    private void notifyPropertyTemplateLoaded(Collection coll) {
        // Here the payload is a whole collection, not a single template, under the same
        // PropertyTemplate key.
        Hashtable info = new Hashtable();
        info.put("PropertyTemplate", coll);
        new Notification("PropertyTemplate.Loaded", info, this).post();
    }

    private void notifyPropertyTemplateRemoved(PropertyTemplate anPropertyTemplate) {
        Hashtable info = new Hashtable();
        info.put("PropertyTemplate", anPropertyTemplate);
        new Notification("PropertyTemplate.Removed", info, this).post();
    }

    private void notifyPropertyTemplateUpdated(Collection updatedCollecton) {
        Hashtable info = new Hashtable();
        info.put("PropertyTemplate", updatedCollecton);
        new Notification("PropertyTemplate.Updated", info, this).post();
    }

    @Override
    public Collection findAll() throws ServiceInvocationException {
        // Generic callers of the base class findAll therefore also trigger the
        // PropertyTemplate.Loaded notification.
        return findAllPropertyTemplates();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifySaved(motive.ecosystem.DefaultEcoGlossaryTerm)
     */
    @Override
    protected void notifySaved(DefaultEcoGlossaryTerm term) {
        // The cast throws ClassCastException if the base class passes a term that is not a
        // PropertyTemplate.
        this.notifyPropertyTemplateSaved((PropertyTemplate) term);        
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.baseservices.EcoGlossaryServiceImpl#notifyRemoved(motive.ecosystem.DefaultEcoGlossaryTerm)
     */
    @Override
    protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
        this.notifyPropertyTemplateRemoved((PropertyTemplate) term);
    }

}
