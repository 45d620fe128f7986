/*
 * Builds HQL filter queries from a map of property paths to values, then binds those values into a
 * Hibernate Query. createFilterHQL produces the query text with one named parameter for each
 * non-null value. setParams is then called on the created Query with the same map, so each
 * parameter gets its value. Both methods derive parameter names through formatBindVariable, which
 * keeps the names matching.
 */
package motive.ecosystem.baseservices.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.logging.Log;

import org.hibernate.Query;

public class QueryUtil {
	private static final Log log = Log.getLog(QueryUtil.class);
	/**
	 * This is read once at class load, so a later change to the log level does not affect debug
	 * output here.
	 */
	private static boolean debugging = log.isDebugEnabled();

	public static String createFilterHQL(Class classObj, Map propertyMap){
		StringBuffer sb = new StringBuffer();
		sb.append("from " + classObj.getName() + " as classObj ");

		if (propertyMap == null || propertyMap.size() == 0 ){
			if(debugging){
				log.debug("Query Generated:" + sb.toString());
			}
			return sb.toString();
		}else{
			sb.append(" where ");
			for (Iterator coFilterIterator = propertyMap.entrySet().iterator(); coFilterIterator.hasNext();) {
				Map.Entry entry = (Map.Entry) coFilterIterator.next();
				
				Object entryValue = entry.getValue();
				String key = (String)entry.getKey();
				// A null value becomes an IS NULL test with no parameter, and setParams skips
				// nulls to match.
				if (entryValue == null)
					sb.append(" classObj." +  entry.getKey() + " is NULL");
				else
					sb.append(" classObj." +  entry.getKey() + " = :" + formatBindVariable(key));
				sb.append(" and");
			}
			String queryString = sb.toString();
			// Every entry ends with " and", so the last four characters are cut. For example,
			// {name="a"} gives "from X as classObj  where  classObj.name = :name and", which
			// becomes "... = :name". Clause order follows the map's iteration order.
			if(sb.toString().endsWith("and")){
				sb.replace(queryString.length()-4,queryString.length(),"");
			}
			if(debugging){
				log.debug("Query Generated:" + sb.toString());
			}
			return sb.toString();
		}
	}
	
	/**
	 * Replaces '.' in a bind variable name with '_'.
	 */
	private static String formatBindVariable(String bindVariableName){
		return bindVariableName.replace('.', '_');
	}
	
	//todo handle all cases...if there are more type of data types
	public static void setParams(Query query,Map propertyMap){
		if(propertyMap == null)
			return;
		try{
			Map map = getParamMap(propertyMap);
			for (Iterator coFilterIterator = map.entrySet().iterator(); coFilterIterator.hasNext();) {
				Map.Entry entry = (Map.Entry) coFilterIterator.next();
				Object entryValue = entry.getValue();
				String key = (String)entry.getKey();
				if(entryValue == null){
					continue;
				}else if(entryValue instanceof String){
					query.setParameter(formatBindVariable(key), (String)entry.getValue());
				}else if(entryValue instanceof Long){
					query.setParameter(formatBindVariable(key), (Long)entry.getValue());
				}else if(entryValue instanceof Integer){
					query.setParameter(formatBindVariable(key), (Integer)entry.getValue());
				}else if(entryValue instanceof Boolean){
					query.setParameter(formatBindVariable(key), (Boolean)entry.getValue());
				}else {
					query.setParameter(formatBindVariable(key), entry.getValue());//try one...
				}
			}
		}catch(Exception e){
			// Any failure while binding is rethrown unchecked, with the original exception as its
			// cause.
			throw new RuntimeException(e);
		}
	}
	/**
	 * Copies every entry except those whose key starts with "queryParams.", so those keys are
	 * never bound. The caller's map is left unchanged, and a non-String key causes a
	 * ClassCastException.
	 */
	private static Map getParamMap(Map allMap) {
		
		Map qMap = new HashMap();
		
		for (Iterator entryIterator = allMap.entrySet().iterator(); entryIterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) entryIterator.next();
			String key = (String)entry.getKey();
			if(key.startsWith("queryParams.")){
				continue;
			}
			qMap.put(entry.getKey(),entry.getValue());
			
		}
		return qMap;
	}
}
