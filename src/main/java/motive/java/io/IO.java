package motive.java.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

/**
 * Stream helpers: reading whole streams, closing quietly, and wrappers whose close() leaves the
 * underlying stream open (for the entries of a zip stream).
 */
public class IO {

	/** Closes the stream, if any, ignoring what goes wrong. */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing left to do with it
		}
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static String readString(Reader reader) throws IOException {
		StringWriter out = new StringWriter();
		reader.transferTo(out);
		return out.toString();
	}

	public static InputStream unCloseableInputStream(InputStream in) {
		return new FilterInputStream(in) {
			public void close() {
			}
		};
	}

	public static Reader unCloseableReader(Reader reader) {
		return new FilterReader(reader) {
			public void close() {
			}
		};
	}
}
