package motive.java.activation;

import java.net.URLConnection;

/**
 * Helpers for javax.activation data handlers.
 */
public class DataHandlers {

	/** The MIME type that the file name's extension stands for. */
	public static String getMimeType(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
