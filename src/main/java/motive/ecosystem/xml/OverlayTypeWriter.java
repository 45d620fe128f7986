package motive.ecosystem.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import motive.ecosystem.OverlayType;

/**
 * Writes an overlay type as a UTF-8 document (an &lt;overlayType&gt; element).
 */
public class OverlayTypeWriter {

	private final boolean prettyPrint;

	private OverlayTypeWriter(boolean prettyPrint) {
		this.prettyPrint = prettyPrint;
	}

	/** A writer that indents the document when prettyPrint is true. */
	public static OverlayTypeWriter newInstance(boolean prettyPrint) {
		return new OverlayTypeWriter(prettyPrint);
	}

	/** Writes the overlay type to the stream, which stays open. */
	public void write(OutputStream out, OverlayType overlayType) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		XmlDoc.write(overlayType.toElement(XmlDoc.newDocument()), w, prettyPrint);
		w.flush();
	}
}
