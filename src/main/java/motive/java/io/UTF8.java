/*
 * Opens readers and writers fixed to UTF-8 regardless of the platform default charset; the file
 * reader delegates to the stream reader.
 */
package motive.java.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Readers and writers in UTF-8.
 */
public class UTF8 {

	public static Reader getReader(File file) throws IOException {
		return getReader(new FileInputStream(file));
	}

	public static Reader getReader(InputStream in) throws IOException {
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	/**
	 * Closing the returned writer also closes the file stream; text reaches the file only on flush
	 * or close.
	 */
	public static BufferedWriter getBufferedWriter(File file) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
	}
}
