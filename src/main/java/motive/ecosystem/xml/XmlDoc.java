package motive.ecosystem.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import motive.xmlutilities.SchemaUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The one small DOM reader and writer of the ecosystem's XML documents. Whitespace between child
 * elements (in elements holding no other text) is dropped on reading and put back as indenting on
 * writing, so reading what it wrote and writing again gives the same text. Mixed content is
 * written as it is.
 */
public final class XmlDoc {

	private XmlDoc() {
	}

	/** Parses a document and returns its root element. */
	public static Element read(Reader in) throws SAXException, IOException {
		return read(new InputSource(in));
	}

	/** Parses a document and returns its root element. */
	public static Element read(InputStream in) throws SAXException, IOException {
		return read(new InputSource(in));
	}

	private static Element read(InputSource source) throws SAXException, IOException {
		Element root = builder().parse(source).getDocumentElement();
		dropWhitespace(root);
		return root;
	}

	/** A new empty document to build elements in. */
	public static Document newDocument() {
		return builder().newDocument();
	}

	/** A new document whose root element has the given name. */
	public static Element newRoot(String name) {
		Document doc = newDocument();
		Element root = doc.createElement(name);
		doc.appendChild(root);
		return root;
	}

	/** The first child element of that name, or null. */
	public static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The child elements, in document order. */
	public static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The texts of the child elements of the first child of that name (none when it is absent). */
	public static List<String> childTexts(Element parent, String name) {
		List<String> texts = new ArrayList<String>();
		Element e = child(parent, name);
		if (e != null) {
			for (Element c : children(e)) {
				texts.add(c.getTextContent());
			}
		}
		return texts;
	}

	/** The text of the first child element of that name, or null when there is none. */
	public static String childText(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent();
	}

	/** The attribute's value, or null when it is absent. */
	public static String attribute(Element e, String name) {
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** Sets the attribute unless the value is null. */
	public static void setAttribute(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	/** Appends a child element holding the text; nothing when the value is null. */
	public static void addText(Element parent, String name, String value) {
		if (value != null) {
			Element e = parent.getOwnerDocument().createElement(name);
			e.setTextContent(value);
			parent.appendChild(e);
		}
	}

	/** Appends an xsd:dateTime child element; nothing when the date is null. */
	public static void addDate(Element parent, String name, Date value) {
		if (value != null) {
			addText(parent, name, SchemaUtilities.formatDateTime(value));
		}
	}

	/** The xsd:dateTime text of a child element as a date; null when absent or unparsable. */
	public static Date childDate(Element parent, String name) {
		String s = childText(parent, name);
		if (s == null) {
			return null;
		}
		try {
			return SchemaUtilities.parseDateTime(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Appends a copy of an element from another document. */
	public static void copy(Element parent, Element original) {
		parent.appendChild(parent.getOwnerDocument().importNode(original, true));
	}

	/** Writes the element as a UTF-8 document: XML declaration, then the element, indented or not. */
	public static void write(Element root, Writer out, boolean indent) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			Element copy = (Element) newDocument().importNode(root, true);
			if (indent) {
				indent(copy, "\n");
			}
			t.transform(new DOMSource(copy), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException(e);
		}
		out.write("\n");
		out.flush();
	}

	/** The element as an indented document string (see write). */
	public static String toXML(Element root) {
		StringWriter sw = new StringWriter();
		try {
			write(root, sw, true);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sw.toString();
	}

	/** A builder that reports parse errors only by throwing them. */
	private static DocumentBuilder builder() {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			return builder;
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** True when the element has child elements and no text but whitespace beside them. */
	private static boolean elementOnly(Element e) {
		boolean elements = false;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				elements = true;
			} else if (n instanceof Text && n.getNodeValue().trim().length() > 0) {
				return false;
			}
		}
		return elements;
	}

	/** Drops the whitespace between the children of element-only elements, throughout the tree. */
	private static void dropWhitespace(Element e) {
		if (elementOnly(e)) {
			Node n = e.getFirstChild();
			while (n != null) {
				Node next = n.getNextSibling();
				if (n instanceof Text) {
					e.removeChild(n);
				}
				n = next;
			}
		}
		for (Element c : children(e)) {
			dropWhitespace(c);
		}
	}

	/** Puts a new line and indent before each child of element-only elements (whose whitespace was dropped). */
	private static void indent(Element e, String lineStart) {
		if (elementOnly(e)) {
			String inner = lineStart + "  ";
			for (Element c : children(e)) {
				e.insertBefore(e.getOwnerDocument().createTextNode(inner), c);
				indent(c, inner);
			}
			e.appendChild(e.getOwnerDocument().createTextNode(lineStart));
		} else {
			for (Element c : children(e)) {
				indent(c, lineStart + "  ");
			}
		}
	}
}
