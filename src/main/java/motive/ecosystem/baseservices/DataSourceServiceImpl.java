/*
 * Manages DataSource glossary terms, pairing each persistence call with a Notification under the
 * "DataSource" key. Each public method obtains the persistence service for appDomain from
 * EcoServicesManager, performs the save, delete, lookup or default switch, and posts Added,
 * Removed, Loaded or Updated. Switching the default also records the new default through the
 * inherited cacheDefaultTermKey after the batch write. The protected notifySaved and notifyRemoved
 * overrides let inherited glossary code reach the same private notification helpers.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.CoreNotifications;
import motive.ecosystem.DataSource;
import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.EcoPersistenceService;
import motive.ecosystem.services.IDataSourceService;
import motive.utilities.Notification;

public class DataSourceServiceImpl extends EcoGlossaryServiceImpl
						implements CoreNotifications, IDataSourceService {

	protected Class getGlossaryTermClass() {
		return DataSource.class;
	}
	
	/**
	 * Persists before notifying, so a ServiceInvocationException from the save stops the Added
	 * event and the isDirty transient.
	 */
	public void saveDataSource(DataSource datasource) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		eps.save(datasource);
		notifyDataSourceSaved(datasource);
	}

	public void deleteDataSource(DataSource datasource) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);		
		eps.delete(datasource);
		notifyDataSourceRemoved(datasource);
	}

	/**
	 * Makes the argument the sole default data source. Stored sources flagged isDefault are loaded
	 * and unflagged, the argument is flagged and appended, and all are written with one
	 * batchProcess call. Example: with one current default, the batch and the Updated payload hold
	 * two sources. cacheDefaultTermKey runs after the batch, so if the batch write throws, the
	 * cached key is left as it was.
	 */
	public void setDataSourceAsDefault (DataSource datasource) throws ServiceInvocationException {
				
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		HashMap propertyMap = new HashMap();
		propertyMap.put(DefaultEcoGlossaryTerm.getIsDefaultAttribute(), new Boolean(true));
		Collection collection = eps.findAll(DataSource.class, propertyMap);
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			DataSource item = (DataSource)iterator.next();
			item.setIsDefault(false); 
		}
		datasource.setIsDefault(true);
		collection.add(datasource);		
		eps.batchProcess(collection, null);
		cacheDefaultTermKey(datasource);
		
		notifyDataSourceUpdated(collection);		
	}
	
	/**
	 * A null property map returns every stored data source; the result is posted as Loaded, and
	 * its size is then logged at debug level.
	 */
	public Collection findAllDataSources() throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		Collection all =  eps.findAll(DataSource.class, null);
		notifyDataSourceLoaded(all);
		if (all != null) {
			log.debug("Datasources found " + all.size());
		}
		return all;
	}
	
	public DataSource findDataSourceByKey(String key) throws ServiceInvocationException {
		EcoPersistenceService eps = EcoServicesManager.getInstance().getPersistenceService(appDomain);
		DataSource found = (DataSource) eps.findByURI(DataSource.class, key)	;
		if (found != null) {
			// Wraps the single hit in a Vector so Loaded listeners always get a collection; a null
			// result posts nothing.
			Vector vec = new Vector();
			vec.add(found);
			notifyDataSourceLoaded(vec);
		}
		return found;
	}

	/**
	 * Marks the data source with the isDirty transient and posts Added, as every save does.
	 */
	private void notifyDataSourceSaved(DataSource anDataSource){ 
		anDataSource.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("DataSource",anDataSource );	
		Notification notification = new Notification("DataSource.Added", info, this);
		notification.post();
	}
	
	private void notifyDataSourceCreated(DataSource anDataSource){ 
		anDataSource.addTransient("isDirty", Boolean.TRUE);
		Hashtable info = new Hashtable();
		info.put("DataSource",anDataSource );	
		Notification notification = new Notification("DataSource.Added", info, this);
		notification.post();
	}

	private void notifyDataSourceLoaded(Collection coll){ 
		Hashtable info = new Hashtable();
		info.put("DataSource", coll);	
		Notification notification = new Notification("DataSource.Loaded", info, this);

		notification.post();
	}
	
	/**
	 * Removal posts the data source without setting isDirty.
	 */
	private void notifyDataSourceRemoved(DataSource anDataSource){ 
		Hashtable info = new Hashtable();
		info.put("DataSource", anDataSource);	
		Notification notification = new Notification("DataSource.Removed", info, this);

		notification.post();
	}
	
	private void notifyDataSourceUpdated(Collection updatedCollecton){ 
		Hashtable info = new Hashtable();
		info.put("DataSource", updatedCollecton);	
		Notification notification = new Notification("DataSource.Updated", info, this);
		notification.post();
	}

	public Collection findAll() throws ServiceInvocationException {
		return this.findAllDataSources();
	}

	/**
	 * Casts the term to DataSource, so any other term type throws ClassCastException before a
	 * notification is posted.
	 */
	protected void notifySaved(DefaultEcoGlossaryTerm term) {
		this.notifyDataSourceSaved((DataSource) term);
	}

	protected void notifyRemoved(DefaultEcoGlossaryTerm term) {
		this.notifyDataSourceRemoved((DataSource) term);		
	}
}
