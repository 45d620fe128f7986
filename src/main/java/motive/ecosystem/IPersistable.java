package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.SAXException;

/**
 * An object that reads itself from its XML document and writes itself back.
 */
public interface IPersistable {

	/** Fills this object from a document. */
	void init(InputStream in) throws SAXException, IOException;

	/** Fills this object from a document. */
	void init(Reader in) throws SAXException, IOException;

	/** Writes this object as a document. */
	void write(Writer out) throws IOException;

	/** This object as a document string. */
	String toXML();
}
