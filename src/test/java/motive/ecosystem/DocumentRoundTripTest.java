package motive.ecosystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.StringReader;

import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.ecosystem.xml.XmlDoc;
import motive.ecosystem.xml.schema.EcoModelComplexType;
import motive.xmlutilities.SchemaUtilities;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Models, overlays, blueprints and stencils read with init and written with toXML give back the
 * same content (issue 3, job 2).
 */
public class DocumentRoundTripTest {

	private static InputStream resource(String name) {
		return DocumentRoundTripTest.class.getResourceAsStream("/motive/ecosystem/" + name);
	}

	/** Reads the document into a fresh object, writes it, and checks that doing so again changes nothing. */
	private static String roundTrip(PersistableElement fresh, PersistableElement again, String xml) throws Exception {
		fresh.init(new StringReader(xml));
		String written = fresh.toXML();
		again.init(new StringReader(written));
		assertEquals(written, again.toXML());
		return written;
	}

	private static void assertSameChild(String name, Element expected, String writtenXml) throws Exception {
		Element written = XmlDoc.read(new StringReader(writtenXml));
		assertTrue(name, XmlDoc.child(expected, name).isEqualNode(XmlDoc.child(written, name)));
	}

	@Test
	public void model() throws Exception {
		EcoModel model = new EcoModel();
		model.init(resource("model.xml"));
		EcoModel again = new EcoModel();
		String xml = roundTrip(model, again, model.toXML());
		Element original = XmlDoc.read(resource("model.xml"));
		assertSameChild("components", original, xml);
		assertSameChild("relationships", original, xml);
		assertEquals("A router & a host", again.getDescription());
		assertEquals(SchemaUtilities.parseDateTime("2024-05-01T10:00:00Z"), again.getLastModifiedDate());
	}

	@Test
	public void overlayTakesTheModelSetWhileReading() throws Exception {
		EcoModel model = new EcoModel();
		model.setID("net-2");
		Overlay overlay = new Overlay();
		EcoModelComplexType.setModel(model);
		try {
			overlay.init(resource("overlay.xml"));
		} finally {
			EcoModelComplexType.setModel(null);
		}
		assertEquals("net-2", overlay.getQueryParameter(Overlay.getModelRefIdAttribute()));
		Overlay again = new Overlay();
		String xml = roundTrip(new Overlay(), again, overlay.toXML());
		assertEquals("net-2", again.getEcoModelId());
		assertSameChild("conditionalActions", XmlDoc.read(resource("overlay.xml")), xml);
		Constraint constraint = (Constraint) again.getElementWithID("k1");
		assertEquals("Link is slow", constraint.getName());
	}

	@Test
	public void blueprint() throws Exception {
		String doc = "<blueprint id='b1' modelRefId='net-1'><name>Case 7</name><classification>2</classification>"
				+ "<externalCaseId>case-7</externalCaseId><discovered><value component='pc'>150</value></discovered>"
				+ "</blueprint>";
		Snapshot again = new Snapshot();
		String xml = roundTrip(new Snapshot(), again, doc);
		assertSameChild("discovered", XmlDoc.read(new StringReader(doc)), xml);
		assertEquals("case-7", again.getExternalCaseId());
		assertEquals(Integer.valueOf(2), again.getClassification());
	}

	@Test
	public void stencilThroughItsGlossaryRow() throws Exception {
		String doc = "<stencil><key>s1</key><name>Router</name><categoryPath>net/routers</categoryPath>"
				+ "<components><component id='r'><optionSet name='speed'/></component></components></stencil>";
		Stencil stencil = new Stencil();
		String xml = roundTrip(stencil, new Stencil(), doc);
		assertTrue(xml.contains("<stencil>"));
		assertEquals("TRUE", stencil.getQueryParameter("containsComplexComponents"));

		EcoDbGlossary row = new EcoDbGlossary();
		stencil.setIsDefault(true);
		stencil.updateDataBeanMetaProperties(row);
		stencil.updateDataBean(row);
		assertEquals("motive.ecosystem.Stencil", row.getDocType());
		assertEquals("s1", row.getURI());
		assertTrue(row.getIsDefault());
		Stencil loaded = new Stencil();
		loaded.populateFromDataBean(row);
		assertEquals("net/routers", loaded.getCategoryPath());
		assertTrue(loaded.getIsDefault());
		assertEquals(stencil.toXML(), loaded.toXML());
	}
}
