/*
 * Reads only the header metadata of an overlay XML document into an Overlay.OverlayMetaData,
 * without processing the rest of the document. getMetaData runs a SAX parse with a fresh
 * MetadataReader handler. The handler creates the metadata when the document starts, copies id,
 * baseId and modelRefId from the overlay element's attributes, and passes the text of known child
 * elements to setters. The handler stops the parse by throwing EndOfDataException at the first
 * conditionalActions element or at document end, and getMetaData catches it and takes the metadata
 * from the handler.
 */
package motive.ecosystem.baseservices.util;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.xmlutilities.SchemaUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OverlayMetadataReader {

	/**
	 * The shared instance holds no parse state, because each getMetaData call builds its own
	 * handler.
	 */
	private static OverlayMetadataReader overlayMetadataReader =
		new OverlayMetadataReader();

	private OverlayMetadataReader() {
	}

	public static OverlayMetadataReader getInstance() {
		return overlayMetadataReader;
	}

	public Overlay.OverlayMetaData getMetaData(Reader r)
		throws ServiceInvocationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		DefaultHandler handler = null;
		Overlay.OverlayMetaData md = null;

		try {
			handler = new MetadataReader();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The features are set on the factory before the parser is created, so they apply to
			// this parser.
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new InputSource(r), handler);
		} catch (EndOfDataException e) {
			md = ((MetadataReader) handler).getMetaData();
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}

		return md;
	}

	public static void main(String[] argv)
		throws UnsupportedEncodingException {
		try {
			Reader r = new FileReader(new File(argv[0]));
			Overlay.OverlayMetaData md = OverlayMetadataReader.getInstance().getMetaData(r);
			System.out.println(md.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.exit(0);
	}

	/**
	 * Because it is a SAXException, the handler callbacks may throw it, and it leaves parse to be
	 * caught in getMetaData.
	 */
	static class EndOfDataException extends SAXException {
		EndOfDataException() {
			super("");
		}
	}

	static class MetadataReader extends DefaultHandler {
		private Overlay.OverlayMetaData meta = null;
		private String context;
		// The context element's text so far; the parser may hand it over in several pieces.
		private String text;

		MetadataReader() throws UnsupportedEncodingException {
		}

		Overlay.OverlayMetaData getMetaData() {
			return meta;
		}

		public void startDocument() throws SAXException {
			meta = new Overlay.OverlayMetaData();
		}

		public void endDocument() throws SAXException {
			throw new EndOfDataException();
		}

		/** Start element */
		public void startElement(String namespaceURI, String lName, // local name
			String qName, // qualified name
			Attributes attrs)
			throws SAXException, EndOfDataException {
			String eName = lName; // element name

			// The local name is empty when the parser is not namespace-aware, which is the factory
			// default left here; the qualified name is used in that case.
			if ("".equals(eName)) {
				eName = qName; // namespaceAware = false
			}

			if (eName.equals("overlay")) {
				handleOverlayAttrs(attrs);
			} else if (eName.equals("conditionalActions")) {
				context = null;
				/*
				 * Throw EndOfDataException, so we stop parsing.
				 */
				throw new EndOfDataException();
			} else {
				// Any other element becomes the context and restarts its text. endElement does
				// nothing, so the context stays set after the element closes, until the next
				// element starts.
				context = eName;
				text = "";
			}
		}

		public void endElement(java.lang.String namespaceURI,
			java.lang.String sName, // simple name
			java.lang.String qName // qualified name
			)
			throws SAXException {
		}

		public void characters(char[] buf, int offset, int len)
			throws SAXException {
			// Text is ignored before the first child element and after conditionalActions.
			if (context == null || context.length() == 0) {
				return;
			}

			String s = new String(buf, offset, len);

			// Chunks that are only whitespace, such as indentation between elements, are dropped.
			if (s == null || s.trim().length() == 0) {
				return;
			}
			// The parser may split one element's text across several calls, so the accumulated
			// text is passed to the setter each time and the last call leaves the full value. For
			// example, "My " then "Overlay" calls setName with "My " and then with "My Overlay".
			text += s;
			s = text;

			if (context.equals("name")) {
				meta.setName(s);
			} else if (context.equals("description")) {
				meta.setDescription(s);
			} else if (context.equals("typeId")) {
				meta.setTypeId(s);
			} else if (context.equals("overlayType")) {
				meta.setOverlayTypeKey(s);
			} else if (context.equals("version")) {
				meta.setVersion(s);
			} else if (context.equals("versionName")) {
				meta.setVersionName(s);
			} else if (context.equals("creatorId")) {
				meta.setCreator(s);
			} else if (context.equals("lastModifiedDate")) {
				// A chunk holding only part of a date may fail to parse. That leaves lastModified
				// unchanged, and a later call with the full text can still set it.
				try {
					Date date = SchemaUtilities.parseDateTime(s);
					meta.setLastModified(date);
				} catch (ParseException pe) {
					// Do nothing
				}
			}
		}

		private void handleOverlayAttrs(Attributes attrs) {
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					//Get the name of the ith attribute
					String aName = attrs.getLocalName(i);

					// This uses the same qualified-name fallback as for element names; attributes
					// with other names are ignored.
					if ("".equals(aName)) {
						aName = attrs.getQName(i);
					}

					String value = attrs.getValue(i);

					if (aName.equals("id")) {
						meta.setId(value);
					} else if (aName.equals("baseId")) {
						meta.setBaseID(value);
					} else if (aName.equals("modelRefId")) {
						meta.setModelID(value);
					}
				}
			}
		}
	}
}
