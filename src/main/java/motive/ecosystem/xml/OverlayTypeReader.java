package motive.ecosystem.xml;

import java.io.IOException;
import java.io.InputStream;

import motive.ecosystem.OverlayType;

import org.xml.sax.SAXException;

/**
 * Reads an overlay type from its document (an &lt;overlayType&gt; element).
 */
public class OverlayTypeReader {

	public static OverlayTypeReader newInstance() {
		return new OverlayTypeReader();
	}

	/** Fills the overlay type from the document in the stream. */
	public void read(InputStream in, OverlayType overlayType) throws SAXException, IOException {
		overlayType.init(in);
	}
}
