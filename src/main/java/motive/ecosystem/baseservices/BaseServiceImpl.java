/*
 * Maps domain glossary terms of type T onto Hibernate-mapped database beans of type D, using the
 * current session of the injected SessionFactory for every read and write. Subclasses supply the
 * bean class through findDBClass, which also names the owner of each term's query parameters;
 * those parameters are stored as separate EcoDbParam rows keyed by owner id and bean class name.
 * Saving copies the term into its bean, rewrites its parameter rows and then drops the whole cache
 * region for the term's class. Loading turns beans back into terms and reuses cached terms whose
 * id and version still match.
 */
package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.baseservices.util.QueryUtil;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.persistence.obj.EcoDbParam;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoCacheService;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseServiceImpl<T extends DefaultEcoGlossaryTerm, D extends EcoDbGlossary> {

    /**
     * Injected through the setter below; every query and write here goes through its current
     * session, so calls need a Hibernate session bound to the current context.
     */
    protected SessionFactory sessionFactory;

    static final Logger log = Logger.getLogger(BaseServiceImpl.class);

    /**
     * Left null until getCacheService first runs.
     */
    protected EcoCacheService cacheService = null;

    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    // this method finds the class name of the DB bean that maps to this class
    abstract protected Class<D> findDBClass();

    protected void addToCache(T glossaryTerm) {
        // Entries are keyed by the term's runtime class name and its database id, which is how
        // convertToIPersistableObjects looks them up again.
        getCacheService().addEntry(glossaryTerm.getClass().getName(), new Long(glossaryTerm.getDbId()), glossaryTerm);

    }

    protected void clearCache(T glossaryTerm) {
        // Removes every entry of that class, not just this term, so later loads through
        // convertToIPersistableObjects cannot reuse older copies of any of them.
        getCacheService().removeAll(glossaryTerm.getClass().getName());
    }

    protected EcoCacheService getCacheService() {
        if (cacheService == null) {
            cacheService = EcoServicesManager.getInstance().getCacheService("domain.ecosystem");
        }

        return cacheService;
    }

    protected boolean save(T glossaryTerm) throws ServiceInvocationException {
        if (log.isDebugEnabled())
            log.debug(this.getClass().getName() + ":save()");
        try {
            if (glossaryTerm == null) {
                // This exception is caught by the handler at the end of the method and wrapped
                // again in a new ServiceInvocationException.
                throw new ServiceInvocationException(" Cannt save a null object");
            }

            glossaryTerm.setLastModifiedDate(new Date());
            D dbObject = null;
            Long dbId = null;
            // Find the persistence object
            if (glossaryTerm.getDbId() == EcoBase.NEW_OBJECT_ID) {
                // A NEW_OBJECT_ID marks a term that has never been stored: a fresh bean is
                // created, filled and inserted, and the id Hibernate returns becomes the term's
                // dbId.
                dbObject = findDBClass().newInstance();
                glossaryTerm.updateDataBeanMetaProperties(dbObject);
                glossaryTerm.updateDataBean(dbObject);
                dbId = (Long) sessionFactory.getCurrentSession().save(dbObject);

                // save the permit params if there are any
                if (dbObject.supportsQueryParams()) {
                    saveQueryParams(glossaryTerm, dbId);
                }

                // update the meta data
                glossaryTerm.setDbId(dbId);
                glossaryTerm.setDbVersion(dbObject.getDbVersion());
            }
            else {

                // For an existing term the stored bean is loaded by id; if the row has gone, the
                // save fails instead of inserting it again.
                dbObject = (D) sessionFactory.getCurrentSession().get(findDBClass(), glossaryTerm.getDbId());
                if (dbObject == null) {
                    throw new ServiceInvocationException("The data object no longer exists in db");
                }
                glossaryTerm.updateDataBeanMetaProperties(dbObject);
                glossaryTerm.updateDataBean(dbObject);
                // Unlike the insert path, the parameters are rewritten on every update; the term's
                // version is then set one above the bean's loaded version, for example 3 becomes
                // 4.
                sessionFactory.getCurrentSession().update(dbObject);
                // save the permit params
                saveQueryParams(glossaryTerm, dbObject.getDbId());

                // update the meta data of the domain object
                glossaryTerm.setDbVersion(dbObject.getDbVersion() + 1);
            }

            // The cache is cleared only after either path succeeds; a failure anywhere above skips
            // this and surfaces as a ServiceInvocationException.
            clearCache(glossaryTerm);

        }
        catch (Exception e) {
            throw new ServiceInvocationException(e);
        }

        return true;
    }

    protected void delete(T object) throws ServiceInvocationException {
        try {
            EcoDbGlossary dbObject = (EcoDbGlossary) sessionFactory.getCurrentSession().get(findDBClass(), object.getDbId());
            // A term whose row is already gone is not an error, and its cache region is still
            // cleared.
            if (dbObject != null) {
                sessionFactory.getCurrentSession().delete(dbObject);
                deleteQueryParams(dbObject.getDbId());
            }
            clearCache(object);

        }
        catch (Exception e) {
            throw new ServiceInvocationException(e);
        }
    }

    protected void deleteQueryParams(Long objectId) throws ServiceInvocationException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("referenceId", objectId);
        // Parameter rows belong to an owner by id plus bean class name, so equal ids in different
        // bean classes select separate rows.
        map.put("referenceClass", findDBClass().getName());

        deleteQueryParams(EcoDbParam.class, map);
    }

    protected void deleteQueryParams(Class dbClass, Map properties) {
        // Runs as a bulk HQL delete built from the property map, so all matching rows go in one
        // statement without being loaded.
        Query query = getQuery("delete ", dbClass, properties);
        query.executeUpdate();
    }

    protected void saveQueryParams(T glossaryTerm, Long objectId) throws ServiceInvocationException {
        // first delete all existing query params
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("referenceId", objectId);
        map.put("referenceClass", findDBClass().getName());

        // Delete-then-insert means parameters removed from the term also vanish from the database;
        // a term with no parameter names ends up with no rows.
        deleteQueryParams(EcoDbParam.class, map);

        // then save new perm params
        List<String> paramNames = glossaryTerm.getQueryParamNames();
        EcoDbParam dbParam = null;

        for (int i = 0; i < paramNames.size(); i++) {

            String piParamName = paramNames.get(i);
            String piParamValue = glossaryTerm.getQueryParameter(piParamName);
            dbParam = new EcoDbParam();
            dbParam.setReferenceId(objectId);
            dbParam.setReferenceClass(findDBClass().getName());
            dbParam.setQueryKey(piParamName);
            dbParam.setQueryValue(piParamValue);

            sessionFactory.getCurrentSession().save(dbParam);
        }

    }

    protected void readQueryParams(T glossaryTerm, Long objectId) throws ServiceInvocationException {

        // read the permit params
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("referenceId", objectId);
        map.put("referenceClass", findDBClass().getName());
        Query query = getQuery("select classObj ", EcoDbParam.class, map);
        List<EcoDbParam> dbList = query.list();
        // The term's existing parameters are removed first so that it ends with exactly the stored
        // set; a null query result leaves it with none.
        List<String> qps = glossaryTerm.getQueryParamNames();
        for (int i = 0; i < qps.size(); i++) {
            glossaryTerm.removeQueryParameter(qps.get(i));
        }
        if (dbList != null) {
            for (EcoDbParam param : dbList) {
                glossaryTerm.addQueryParameter(param.getQueryKey(), param.getQueryValue());
            }
        }
    }

    protected Query getQuery(String queryPrefix, Class mapedClass, Map parameters) {
        // The prefix is placed before the filter HQL that QueryUtil builds from the class and map,
        // and the same map then supplies the bound values.
        String queryString = queryPrefix + QueryUtil.createFilterHQL(mapedClass, parameters);
        Query query = sessionFactory.getCurrentSession().createQuery(queryString);
        QueryUtil.setParams(query, parameters);
        return query;
    }

    protected void updateGlossaryTermMetaProperties(D from, T to) throws ServiceInvocationException {
        to.setDbId(from.getDbId());
        to.setDbVersion(from.getDbVersion());
        to.setLastModifiedDate(from.getLastModifiedDate());
        to.setCreationDate(from.getCreationDate());
        to.setCreatorId(from.getCreatorId());

        // Query parameters are read only for beans that support them; business attributes are
        // copied only when their map is non-null and non-empty.
        if (from.supportsQueryParams()) {
            readQueryParams(to, new Long(from.getDbId()));
        }

        // populate business info
        Map biMap = from.getBusinessAttributes();
        if (biMap != null && biMap.size() > 0) {
            Iterator entryIterator = biMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                to.addBusinessAttribute((String) entry.getKey(), entry.getValue());
            }
        }
    }

    protected List<T> convertToIPersistableObjects(Class<T> type, List<D> docList) throws ServiceInvocationException {

        List<T> returnVec = new ArrayList<T>();
        for (EcoDbGlossary doc : docList) {
            T cachedObject = (T) getCacheService().findEntry(type.getName(), new Long(doc.getDbId()));
            // A cached term is reused only when both its id and its version equal the bean's;
            // otherwise a new term is built from the bean and added to the cache.
            if (cachedObject == null || cachedObject.getDbVersion() != doc.getDbVersion() || cachedObject.getDbId() != doc.getDbId()) {
                try {
                    T generic = type.newInstance();

                    updateGlossaryTermMetaProperties((D) doc, generic);

                    generic.populateFromDataBean(doc);

                    generic.postLoad();
                    // cache
                    addToCache(generic);
                    if (generic != null) {
                        returnVec.add(generic);
                    }
                }
                catch (Exception ex) {
                    throw new ServiceInvocationException(ex);
                }
            }
            else {
                returnVec.add(cachedObject);
            }
        }

        return returnVec;
    }

    protected List<T> findAll(Class<T> type) throws ServiceInvocationException {

        try {
            // A non-null cache result is returned as it is; only a miss queries the database,
            // filtered by the docType entry from preFind.
            List<T> result = (List<T>) getCacheService().findAll(type.getName());

            if (result == null) {

                Map<String, Object> propMap = new HashMap<String, Object>();
                preFind(type, propMap);
                List<D> docList = (List<D>) getQuery("select classObj ", this.findDBClass(), propMap).list();
                return convertToIPersistableObjects(type, docList);
            }

            return result;

        }
        catch (Exception e) {
            throw new ServiceInvocationException(e);
        }

    }

    /**
     * Adds the class name under "docType", the filter findAll applies; being public and non-final,
     * it can be overridden to add more filters.
     */
    public void preFind(Class<T> objectClassName, Map<String, Object> queryPropertyMap) {

        queryPropertyMap.put("docType", objectClassName.getName());
    }
}
