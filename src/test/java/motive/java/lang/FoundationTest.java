package motive.java.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import motive.java.activation.ManagedMemoryDataSource;
import motive.java.io.IO;
import motive.utilities.Notification;

import org.junit.Test;

public class FoundationTest {

	@Test
	public void messageComesFromTheBundleElseFromTheDefaultText() {
		ClassLoader loader = getClass().getClassLoader();
		assertEquals("Hello Ann", new LocalizableMessage("motive.java.lang.TestStrings", "Greeting.Text", "Hi {0}", loader, "Ann").getMessage());
		assertEquals("Hi Bob", new LocalizableMessage("motive.java.lang.TestStrings", "Missing.Text", "Hi {0}", loader, "Bob").getMessage());
		assertEquals("Hi 7", new LocalizableMessage("no.such.Bundle", "Greeting.Text", "Hi {0}", loader, 7L).getMessage());
		assertEquals("plain", new LocalizableMessage("no.such.Bundle", "Greeting.Text", "plain").getMessage());
	}

	@Test
	public void memoryDataSourceReadsBackWhatWasWritten() throws Exception {
		ManagedMemoryDataSource ds = new ManagedMemoryDataSource(16, "application/zip");
		OutputStream out = ds.getOutputStream();
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		assertArrayEquals(new byte[] { 1, 2, 3 }, IO.readBytes(ds.getInputStream()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, IO.readBytes(ds.getInputStream()));
	}

	@Test
	public void notificationReachesOnlyTheObserversOfItsName() {
		List<Notification> seen = new ArrayList<>();
		Notification.addObserver("Test.Added", seen::add);
		Hashtable info = new Hashtable();
		info.put("Test", "x");
		new Notification("Test.Added", info, this).post();
		new Notification("Test.Removed", info, this).post();
		assertEquals(1, seen.size());
		assertSame(this, seen.get(0).getSender());
		assertEquals("x", seen.get(0).getInfo().get("Test"));
	}
}
