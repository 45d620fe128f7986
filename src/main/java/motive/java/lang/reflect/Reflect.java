package motive.java.lang.reflect;

/**
 * Reflection helpers.
 */
public class Reflect {

	/** A new instance through the public no-arg constructor; failures become unchecked. */
	public static Object newInstance(Class<?> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + type.getName(), e);
		}
	}
}
