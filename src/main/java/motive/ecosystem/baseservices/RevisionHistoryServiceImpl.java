package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoRevisionHistory;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoDbRevisionHistory;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IRevisionHistoryService;

import org.hibernate.Hibernate;

/**
 * Implementation of revision service interface.
 * 
 * 
 */
public class RevisionHistoryServiceImpl extends EcoServiceImpl implements IRevisionHistoryService {

    /**
     * Persist revision information.
     * 
     * @param revision
     * @throws ServiceInvocationException
     */
    @Override
    public void saveRevisionHistory(EcoRevisionHistory revision) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // The revision is copied into a fresh db object, which is saved and then read back. That
        // way the revision picks up any values set during save.
        EcoDbRevisionHistory dbRevision = new EcoDbRevisionHistory();
        revision.updateDbObject(dbRevision);
        eps.save(dbRevision);
        revision.initFromDbObject(dbRevision);
    }

    /**
     * Delete single revision.
     * 
     * @param revision
     * @throws ServiceInvocationException
     */
    public void deleteRevisionHistory(EcoRevisionHistory revision) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // Deletion goes by db id only, so the revision must already have been saved.
        eps.delete(EcoDbRevisionHistory.class, revision.getDbId());
    }
    
    /**
     * Delete all the revision for a model id.
     * 
     * @param id
     * @throws ServiceInvocationException
     */
    @Override
    public void deleteRevisionHistoryByModelId(String id) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        // This is HQL with one positional parameter. valueList and typeList must stay
        // index-aligned with it.
        String query = "from EcoDbRevisionHistory as cls where cls.modelURI = ?";
        List valueList = new ArrayList();
        List typeList = new ArrayList();
        valueList.add(id);
        typeList.add(Hibernate.STRING);
        eps.deleteUsingQuery(query, valueList, typeList);        
    }
    
    /**
     * Delete all the revision for a model base id.
     * 
     * @param id
     * @throws ServiceInvocationException
     */
    @Override
    public void deleteRevisionHistoryByModelBaseId(String id)     throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        String query = "from EcoDbRevisionHistory as cls where cls.modelBaseURI = ?";
        List valueList = new ArrayList();
        List typeList = new ArrayList();
        valueList.add(id);
        typeList.add(Hibernate.STRING);
        eps.deleteUsingQuery(query, valueList, typeList);        
    }

    /**
     * FInd the revisions for the model base id.
     * 
     * @param id
     * @return
     * @throws ServiceInvocationException
     */
    public Collection findRevisionHistoryByModelBaseId(String id) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        HashMap propertyMap = new HashMap();
        propertyMap.put("modelBaseURI", id);
        // The results are sorted by creationDate, newest first (false means descending), and
        // capped at 100. Older revisions are not returned.
        Collection collection = eps.findAll(EcoDbRevisionHistory.class, propertyMap, "creationDate", false, 100);
        return convertToEcoRevisionHistory(collection);
    }

    /**
     * Find the revisions for the model id.
     * 
     * @param id
     * @return
     * @throws ServiceInvocationException
     */
    public Collection findRevisionHistoryByModelId(String id) throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
        HashMap propertyMap = new HashMap();
        propertyMap.put("modelURI", id);
        // The same 100-entry, newest-first limit applies here as for the model base id lookup.
        Collection collection = eps.findAll(EcoDbRevisionHistory.class, propertyMap, "creationDate", false, 100);
        return convertToEcoRevisionHistory(collection);
    }

    /**
     * Find the revision for given criteria map.
     * 
     * @param criteriaMap Properties that needs to be matched
     * @param returnSize maximum number of values to be returned
     * @param sortParameter field for sorting.
     * @param asc true for ascending order, false for descending.
     * @return Collection.
     * @throws ServiceInvocationException
     */
    public Collection findRevisionHistoryByCriteria(Map criteriaMap, int returnSize, String sortParameter, boolean asc)
        throws ServiceInvocationException {
        EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);

        // The criteria, sort field, direction and size limit are passed straight to the
        // persistence service.
        Collection revisions = eps.findAll(EcoDbRevisionHistory.class, criteriaMap, sortParameter, asc, returnSize);
        return convertToEcoRevisionHistory(revisions);
    }

    /**
     * Convert from EcoDbRevisionHistory to EcoRevisionHistory
     * 
     * @param dbEntries Collection to be converted.
     * @return converted values collection.
     */
    private Collection convertToEcoRevisionHistory(Collection dbEntries) {
        // Each db row becomes a new EcoRevisionHistory in input order. Empty input gives an empty
        // list.
        ArrayList returnList = new ArrayList();
        Iterator jIterator = dbEntries.iterator();

        while (jIterator.hasNext()) {
            EcoDbRevisionHistory dbRevision = (EcoDbRevisionHistory) jIterator.next();
            EcoRevisionHistory rh = new EcoRevisionHistory();
            rh.initFromDbObject(dbRevision);
            returnList.add(rh);
        }
        return returnList;
    }
}
