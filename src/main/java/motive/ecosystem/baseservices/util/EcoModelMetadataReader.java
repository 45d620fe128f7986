package motive.ecosystem.baseservices.util;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ServiceInvocationException;
import motive.xmlutilities.SchemaUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Singleton that reads only the header of a model document, never its components.
 */
public class EcoModelMetadataReader {

	private static EcoModelMetadataReader modelMetadataReader = new EcoModelMetadataReader();

	private EcoModelMetadataReader() {
	}

	/**
	 * returns an instance of this class
	 * 
	 * @return EcoModelMetadataReader
	 */
	public static EcoModelMetadataReader getInstance() {
		return modelMetadataReader;
	}

	/**
	 * returns the metadata information for the reader
	 * it stops reading after reading the metadata information
	 * @param r the model xml
	 * @return ModelMetaData
	 * @throws ServiceInvocationException
	 */
	public EcoModel.ModelMetaData getMetaData(Reader r) throws ServiceInvocationException {
		// A new factory is built for every call, so no parser state is shared between calls.
		// External general and parameter entities are turned off so the parser does not resolve
		// them.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		DefaultHandler handler = null;
		EcoModel.ModelMetaData md = null;
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			handler = new MetadataReader();
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new InputSource(r), handler);

		} catch (EndOfDataException e) {
			// parsing is aborted by the handler once the metadata has been read
			md = ((MetadataReader) handler).getMetaData();
		} catch (Exception e) {
			throw new ServiceInvocationException(e);
		}
		return md;
	}


	public static void main(String [] argv) throws UnsupportedEncodingException {
		try {
			Reader r = new FileReader(new File(argv[0]));
			EcoModel.ModelMetaData md = EcoModelMetadataReader.getInstance().getMetaData(r);
			System.out.println(md.getName());
		}catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}


	/**
	 * thrown by this class when reading of metadata is completed and the 
	 * data is no longer needed
	 *
	 */
	static class EndOfDataException extends SAXException {
		EndOfDataException() {
			super("");
		}

	}

	/**
	 * Collects ModelMetaData from the root element's attributes and from the text of the child
	 * elements that precede components.
	 */
	static class MetadataReader extends DefaultHandler {

		private EcoModel.ModelMetaData meta = null;
		private String context;
		// The context element's text so far; the parser may hand it over in several pieces.
		private String text;

		MetadataReader() throws UnsupportedEncodingException {
			
		}

		EcoModel.ModelMetaData getMetaData() {
			return meta;
		}

		@Override
		public void startDocument() throws SAXException {
			meta = new EcoModel.ModelMetaData();
		}

		@Override
		public void endDocument() throws SAXException {
			// Throwing here lets a document with no components element still return its metadata
			// through the same catch.
			throw new EndOfDataException();

		}

		@Override
		public void startElement(String namespaceURI, String lName,
				String qName, Attributes attrs) throws SAXException,
				EndOfDataException {

			String eName = lName; // element name
			if ("".equals(eName)) {
				eName = qName; // namespaceAware = false
			}
			if (eName.equals("ecoModel")) {
				handleModelAttrs(attrs);
			} else if (eName.equals("components")) {
				//reset name and stop parsing
				this.context = null;
				// Elements after the first components element are never read, whether they are
				// inside it or follow it.
				throw new EndOfDataException();
			}
			else {
				// context is the most recently opened element. endElement does not clear it, but
				// whitespace-only text in between is skipped below.
				context = eName;
				text = "";
			}
		}


		@Override
		public void endElement(String namespaceURI, String sName, String qName)
				throws SAXException {
		}

		@Override
		public void characters(char[] buf, int offset, int len)
				throws SAXException {
			if (context == null || context.length() == 0){
				return;
			}
			String s = new String(buf, offset, len);
			if (s == null || s.trim().length() == 0) {
				return;
			}
			text += s;
			s = text;
			if (context.equals("name")){
				meta.setName(s);
			}
			else if (context.equals("description")){
				meta.setDescription(s);
			}
			else if (context.equals("version")){
				meta.setVersion(s);
			}
			else if (context.equals("versionName")){
				meta.setVersionName(s);
			}
			else if (context.equals("creatorId")){
				meta.setCreator(s);
			}
			else if (context.equals("lastModifiedDate")){
				try {
					Date date = SchemaUtilities.parseDateTime(s);
					meta.setLastModified(date);
				}catch (ParseException e) {
					// an unparsable date is ignored
				}				
			}
		}

		private void handleModelAttrs(Attributes attrs) {
			if (attrs != null) {
				for (int i = 0; i < attrs.getLength(); i++) {
					String aName = attrs.getLocalName(i); // Attr name
					if ("".equals(aName)) {
						aName = attrs.getQName(i); // namespaceaware = false
					}
					// Only the id and baseId attributes of ecoModel are kept; all others are
					// ignored.
					if (aName.equals("id")) {
						meta.setId(attrs.getValue(i));
					}
					else if (aName.equals("baseId")){
						meta.setBaseID(attrs.getValue(i));
					}
				}
			}
		}
	}

}
