/*
 * Checks, character for character, the HQL that createFilterHQL builds from a class and a criteria
 * map.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class QueryUtilTest {

	@Test
	public void filterHqlBindsDottedKeysAndTestsNullValues() {
		// The map keeps insertion order, which fixes the order of the conditions. The dot in
		// owner.id becomes an underscore in the parameter name, and the null value gives is NULL.
		Map criteria = new LinkedHashMap();
		criteria.put("owner.id", "x");
		criteria.put("name", null);
		assertEquals("from java.lang.String as classObj  where  classObj.owner.id = :owner_id and classObj.name is NULL",
				QueryUtil.createFilterHQL(String.class, criteria));
		// With null criteria, only the from clause and its trailing space remain.
		assertEquals("from java.lang.String as classObj ", QueryUtil.createFilterHQL(String.class, null));
	}
}
