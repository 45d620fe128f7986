package motive.ecosystem.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import motive.ecosystem.OverlayType;

import org.junit.Test;

/**
 * An overlay type written by OverlayTypeWriter is read back by OverlayTypeReader (issue 3, job 3).
 */
public class OverlayTypeReaderWriterTest {

	@Test
	public void writtenTypeReadsBack() throws Exception {
		OverlayType type = new OverlayType();
		type.setID("triage");
		type.setName("Triage");
		type.setDescription("Quick checks, \u00e9 < first");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OverlayTypeWriter.newInstance(false).write(out, type);

		OverlayType read = new OverlayType();
		OverlayTypeReader.newInstance().read(new ByteArrayInputStream(out.toByteArray()), read);
		assertEquals("triage", read.getKey());
		assertEquals("Triage", read.getName());
		assertEquals(type.getDescription(), read.getDescription());
	}
}
