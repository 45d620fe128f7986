/*
 * Checks that the ecoModel and overlay header readers pull the name and ids out of an XML stream.
 * Each is tested on a document produced by EcoModel or Overlay itself, then on hand-written
 * snippets with split text, a bad date and broken markup. Both readers come from getInstance and
 * report an unreadable document as ServiceInvocationException.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;

import org.junit.Test;

/**
 * The two header readers on documents that EcoModel and Overlay write.
 */
public class MetadataReadersTest {

	/**
	 * Loads a classpath resource under /motive/ecosystem/ into the element with init and
	 * serializes it again with write, so the readers see what write emits and not the resource
	 * file itself.
	 */
	private static String written(motive.ecosystem.PersistableElement p, String resource) throws Exception {
		p.init(new InputStreamReader(MetadataReadersTest.class.getResourceAsStream("/motive/ecosystem/" + resource),
				StandardCharsets.UTF_8));
		StringWriter w = new StringWriter();
		p.write(w);
		return w.toString();
	}

	@Test
	public void readsTheHeaderOfWrittenDocuments() throws Exception {
		EcoModel.ModelMetaData model = EcoModelMetadataReader.getInstance()
				.getMetaData(new StringReader(written(new EcoModel(), "model.xml")));
		assertEquals("Home network", model.getName());
		assertEquals("net-1", model.getId());

		// The overlay header gives its own base id and the id of the model it belongs to, net-1,
		// which is the id the model above reports.
		Overlay.OverlayMetaData overlay = OverlayMetadataReader.getInstance()
				.getMetaData(new StringReader(written(new Overlay(), "overlay.xml")));
		assertEquals("Slow network", overlay.getName());
		assertEquals("slow", overlay.getBaseID());
		assertEquals("net-1", overlay.getModelID());
	}

	@Test
	public void keepsTextTheParserDeliversInPieces() throws Exception {
		// The entity reference splits the name into more than one run of text, and the reader must
		// join them to get the whole "Tom & Jerry".
		assertEquals("Tom & Jerry", EcoModelMetadataReader.getInstance()
				.getMetaData(new StringReader("<ecoModel id='m'><name>Tom &amp; Jerry</name><components/></ecoModel>")).getName());
		assertEquals("Tom & Jerry", OverlayMetadataReader.getInstance()
				.getMetaData(new StringReader("<overlay id='o'><name>Tom &amp; Jerry</name><conditionalActions/></overlay>")).getName());
	}

	@Test
	public void skipsAnUnparsableDate() throws Exception {
		// "yesterday" is not a date, so the reader must pass over it and still pick up the version
		// that follows.
		String doc = "<overlay id='o'><name>N</name><lastModifiedDate>yesterday</lastModifiedDate>"
				+ "<version>v</version><conditionalActions/></overlay>";
		Overlay.OverlayMetaData meta = OverlayMetadataReader.getInstance().getMetaData(new StringReader(doc));
		assertEquals("N", meta.getName());
		assertEquals("v", meta.getVersion());
	}

	@Test(expected = ServiceInvocationException.class)
	public void malformedModelDocument() throws Exception {
		// The name element is never closed, so the markup is not well formed.
		EcoModelMetadataReader.getInstance().getMetaData(new StringReader("<ecoModel id='m'><name>N</ecoModel>"));
	}

	@Test(expected = ServiceInvocationException.class)
	public void malformedOverlayDocument() throws Exception {
		// The overlay root is never closed, so the document ends early.
		OverlayMetadataReader.getInstance().getMetaData(new StringReader("<overlay><name>N</name>"));
	}
}
