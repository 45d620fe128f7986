/*
 * Runs SchemaSelector in its own JVM twice, with the Answers helper clicking through its dialogs
 * from inside that JVM. The first run cancels and the second picks a connection. Answers polls for
 * each dialog by title, then on the Swing event thread walks the dialog's components to pick a
 * combo entry and click a button. The check is whether hibernate.properties is left alone or
 * rewritten with a backup.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import motive.ecosystem.TestDatabase;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * SchemaSelector run as a user runs it (in a JVM of its own, from a run folder beside classes), its
 * dialogs answered from inside that JVM by {@link Answers}. Needs a display (xvfb-run).
 */
public class SchemaSelectorTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	@Test
	public void writesTheChosenConnectionAndKeepsTheFileWhenCancelled() throws Exception {
		// The settings file is taken from the classes folder that TestDatabase prepares, and
		// SchemaSelector runs from the run folder beside it.
		File classes = db.classes("selector");
		File run = new File(classes.getParentFile(), "run");
		File settings = new File(classes, "hibernate.properties");
		// These bytes are kept so the test can show both that Cancel leaves the file untouched and
		// that OK backs up the old contents.
		byte[] original = Files.readAllBytes(settings.toPath());
		Files.writeString(new File(classes, "databaseConnections.xml").toPath(), "<connections>"
				+ "<connection id=\"dev\"><url>localhost:1521:ECO</url><username>eco</username><password>eco</password></connection>"
				+ "<connection id=\"test\"><url>localhost:1521/TEST</url><username>scott</username><password>tiger</password></connection>"
				+ "</connections>");

		// Picks the second entry and clicks Cancel, then dismisses the "No connection selected"
		// dialog with OK without touching any combo box.
		String[] result = db.java(run, null, Answers.class, "Select DB connection", "1", "Cancel",
				"No connection selected", "-", "OK");
		// result[0] is the exit status and result[1] is the output, used here as the failure
		// message. A cancelled selection must end with status 1.
		assertEquals(result[1], "1", result[0]);
		assertArrayEquals(original, Files.readAllBytes(settings.toPath()));

		result = db.java(run, null, Answers.class, "Select DB connection", "1", "OK");
		assertEquals(result[1], "0", result[0]);
		Properties props = TestDatabase.properties(settings);
		// The url element localhost:1521/TEST becomes a thin URL with the jdbc:oracle:thin:@
		// prefix, and the username and password are copied unchanged.
		assertEquals("jdbc:oracle:thin:@localhost:1521/TEST", props.getProperty("hibernate.connection.url"));
		assertEquals("scott", props.getProperty("hibernate.connection.username"));
		assertEquals("tiger", props.getProperty("hibernate.connection.password"));
		// The previous settings are kept byte for byte in hibernate.properties.orig.
		assertArrayEquals(original, Files.readAllBytes(new File(classes, "hibernate.properties.orig").toPath()));
	}

	/**
	 * Runs SchemaSelector, answering its dialogs in turn: each three arguments name a dialog's title,
	 * the combo box entry to pick ("-" for none) and the button to click. Exits 2 if a dialog does
	 * not show within 30 seconds.
	 */
	public static class Answers {
		public static void main(String[] args) throws Exception {
			// The answering thread starts before SchemaSelector.main, which may block while its
			// dialogs show. Any failure, such as an argument count that is not a multiple of three
			// or a dialog that never appears, ends the JVM with status 2.
			new Thread(() -> {
				try {
					for (int i = 0; i < args.length; i += 3) {
						JDialog dialog = shown(args[i]);
						String entry = args[i + 1];
						String button = args[i + 2];
						// Swing components must be touched on the event dispatch thread.
						// invokeAndWait also finishes one answer before the next dialog is looked
						// for.
						SwingUtilities.invokeAndWait(() -> answer(dialog, entry, button));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.exit(2);
				}
			}).start();
			SchemaSelector.main(new String[0]);
		}

		/**
		 * Checks every 100 ms, for up to 30 seconds, all windows for a showing JDialog whose title
		 * matches exactly.
		 */
		private static JDialog shown(String title) throws InterruptedException {
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
						return (JDialog) w;
					}
				}
			}
			throw new IllegalStateException("No dialog " + title);
		}

		/**
		 * Searches the component tree depth first. A combo box gets the index only when entry is
		 * not "-", and only the button whose text matches is clicked.
		 */
		private static void answer(Container c, String entry, String button) {
			for (Component child : c.getComponents()) {
				if (child instanceof JComboBox && !entry.equals("-")) {
					((JComboBox<?>) child).setSelectedIndex(Integer.parseInt(entry));
				} else if (child instanceof JButton && button.equals(((JButton) child).getText())) {
					((JButton) child).doClick();
				} else if (child instanceof Container) {
					answer((Container) child, entry, button);
				}
			}
		}
	}
}
