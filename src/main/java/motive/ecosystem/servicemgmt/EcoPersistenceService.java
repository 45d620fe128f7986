package motive.ecosystem.servicemgmt;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.ServiceInvocationException;

/**
 * Stores and finds the objects of a domain. Classes passed in are domain classes (EcoModel,
 * Overlay, Snapshot, the glossary term classes, ...) or mapped classes used as they are
 * (EcoDbRevisionHistory, ...). Criteria map property names to values; a key
 * "queryParams.&lt;key&gt;" means the query parameter of that key. Each call runs in its own
 * transaction unless one is running on the thread.
 */
public interface EcoPersistenceService {

	/** Inserts or updates the object. */
	void save(Object object) throws ServiceInvocationException;

	/**
	 * Inserts or updates the object; when isModification is false the object keeps its own
	 * last-modified date (as on an import).
	 */
	void save(Object object, boolean isModification) throws ServiceInvocationException;

	/** Saves every object of the collection in one transaction; the second argument is not used. */
	void batchProcess(Collection objects, Object unused) throws ServiceInvocationException;

	void delete(Object object) throws ServiceInvocationException;

	/** Deletes the object of that class and db id, if there is one. */
	void delete(Class type, long dbId) throws ServiceInvocationException;

	/**
	 * Deletes every row the HQL "from ... where ..." finds, binding the positional parameters to
	 * the values with the Hibernate types at the same index.
	 */
	void deleteUsingQuery(String hql, List values, List types) throws ServiceInvocationException;

	/** Ends the use of an object; the service holds no loaded objects, so nothing is kept to release. */
	void close(Object object) throws ServiceInvocationException;

	/** The object of that class and db id, or null. */
	Object findById(Class type, long dbId) throws ServiceInvocationException;

	/** The object of that class whose URI (key) is given, or null. */
	Object findByURI(Class type, String uri) throws ServiceInvocationException;

	/** The same as findByURI: every find reads the database. */
	Object findByURINoCache(Class type, String uri) throws ServiceInvocationException;

	/** Every object of the class matching the criteria (null: all), in a list that may be changed. */
	Collection findAll(Class type, Map criteria) throws ServiceInvocationException;

	/** As findAll, sorted by a property (null: by db id) and cut to max objects (-1: all). */
	Collection findAll(Class type, Map criteria, String sortProperty, boolean ascending, int max)
			throws ServiceInvocationException;

	/** The values of one property of the matching objects. */
	Collection findScalarProperty(Class type, String property, Map criteria, String sortProperty, boolean ascending,
			int max) throws ServiceInvocationException;

	/**
	 * The values of several properties of the matching objects, an Object[] per object in the
	 * order of the list (the bare values when the list has one property).
	 */
	Collection findScalarProperties(Class type, List properties, Map criteria, String sortProperty, boolean ascending,
			int max) throws ServiceInvocationException;

	/**
	 * Runs HQL with named parameters: a list of entities, of Object[] rows in select order, or of
	 * bare values when one column is selected; max -1 means all rows.
	 */
	List findByQueryString(String hql, Map params, int max) throws ServiceInvocationException;

	/** The repository settings: "repositoryKey" and "repositoryName", when stored. */
	Map initRepository() throws ServiceInvocationException;
}
