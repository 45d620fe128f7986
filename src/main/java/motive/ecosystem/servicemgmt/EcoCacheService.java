package motive.ecosystem.servicemgmt;

import java.util.Collection;

/**
 * A cache of objects in regions (a region is usually a class name), each object under a key.
 */
public interface EcoCacheService {

	void addEntry(String region, Object key, Object value);

	/** The object under that key, or null. */
	Object findEntry(String region, Object key);

	/** Every object of the region, or null when the region holds nothing. */
	Collection findAll(String region);

	void removeAll(String region);
}
