/*
 * Keeps each region as its own insertion-ordered map of key to value, with all four methods
 * synchronized on the instance.
 */
package motive.ecosystem.servicemgmt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An EcoCacheService holding its objects in memory.
 */
public class InMemoryEcoCacheService implements EcoCacheService {

	private final Map<String, Map<Object, Object>> regions = new HashMap<String, Map<Object, Object>>();

	public synchronized void addEntry(String region, Object key, Object value) {
		Map<Object, Object> entries = regions.get(region);
		if (entries == null) {
			// A LinkedHashMap makes findAll list values in first-insertion order; putting an
			// existing key again replaces its value but keeps its place.
			entries = new LinkedHashMap<Object, Object>();
			regions.put(region, entries);
		}
		entries.put(key, value);
	}

	public synchronized Object findEntry(String region, Object key) {
		Map<Object, Object> entries = regions.get(region);
		return entries == null ? null : entries.get(key);
	}

	public synchronized Collection findAll(String region) {
		Map<Object, Object> entries = regions.get(region);
		// A copy is returned, so callers may change it and later additions do not show in it.
		return entries == null ? null : new ArrayList<Object>(entries.values());
	}

	public synchronized void removeAll(String region) {
		regions.remove(region);
	}
}
