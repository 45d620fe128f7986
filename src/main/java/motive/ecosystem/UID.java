package motive.ecosystem;

import java.util.UUID;

/**
 * Unique ids for new documents.
 */
public class UID {

	public static String newID() {
		return UUID.randomUUID().toString();
	}
}
