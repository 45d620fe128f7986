package motive.utilities;

/**
 * Qualified names: the key of a named term within a namespace.
 */
public class QName {

	/** "{namespace}name", or the bare name when there is no namespace. */
	public static String from(String name, String namespace) {
		if (namespace == null || namespace.isEmpty()) {
			return name;
		}
		return "{" + namespace + "}" + name;
	}
}
