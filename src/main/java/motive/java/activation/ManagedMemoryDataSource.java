package motive.java.activation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A data source held in memory: what is written to its output stream is read back from its input stream.
 */
public class ManagedMemoryDataSource implements DataSource {

	private final ByteArrayOutputStream content;
	private final String contentType;

	public ManagedMemoryDataSource(int initialSize, String contentType) {
		this.content = new ByteArrayOutputStream(initialSize);
		this.contentType = contentType;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(content.toByteArray());
	}

	public OutputStream getOutputStream() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return "memory";
	}
}
