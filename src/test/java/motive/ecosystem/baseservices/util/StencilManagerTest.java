/*
 * Runs StencilManager's command line in a fresh JVM for each call, over one database shared by the
 * class rule, so stencils imported in one run are there for the next. It covers import with
 * replacement, list, the three exports with -dir, delete, and the failure exits.
 */
package motive.ecosystem.baseservices.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import motive.ecosystem.TestDatabase;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * StencilManager run as a user runs it (in a JVM of its own, since it ends with System.exit) on a
 * database loaded from oracle.ddl.
 */
public class StencilManagerTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	/** Runs StencilManager in the folder; returns its status and output. */
	private static String[] run(File dir, String... args) throws Exception {
		// db.java gives back the exit status in [0] and the combined output in [1].
		return db.java(dir, null, StencilManager.class, args);
	}

	/**
	 * Writes a minimal stencil XML file. The values are put in without escaping, so they must not
	 * contain markup characters.
	 */
	private static void stencilFile(File dir, String file, String key, String name, String path, String description)
			throws Exception {
		Files.write(new File(dir, file).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<stencil><key>" + key
				+ "</key><name>" + name + "</name><description>" + description + "</description><categoryPath>" + path
				+ "</categoryPath><optionSet name=\"ports\"/></stencil>").getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File dir, String path) throws Exception {
		return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void importListExportAndDelete() throws Exception {
		File dir = db.newFolder("run");
		stencilFile(dir, "router.xml", "st-1", "Router", "net/core", "first");
		stencilFile(dir, "switch.xml", "st-2", "Switch", "net/edge", "sw");
		// Same key st-1 as router.xml, but with the description "second", so importing it must
		// replace the stencil and not add another.
		stencilFile(dir, "router2.xml", "st-1", "Router", "net/core", "second");

		String[] result = run(dir, "-import", "router.xml", "-import", "switch.xml");
		assertEquals(result[1], "0", result[0]);
		// importing the same key again replaces the stencil
		result = run(dir, "-import", "router2.xml", "-list");
		assertEquals(result[1], "0", result[0]);
		// Two stencils, not three, show that the re-import replaced st-1. Each list line has the
		// form key=, name=, path= and ends with a newline.
		assertTrue(result[1], result[1].contains("key=st-1, name=Router, path=net/core\n")
				&& result[1].contains("key=st-2, name=Switch, path=net/edge\n") && result[1].contains("Number of Stencils = 2"));

		// Each -dir sets the target folder for the exports that follow it: st-1 goes to one, all
		// stencils go to all, and the system file goes to sys.
		result = run(dir, "-dir", "one", "-export", "st-1", "-dir", "all", "-exportall", "-dir", "sys", "-exportsystem");
		assertEquals(result[1], "0", result[0]);
		// Exports are placed by category path and named after the stencil, and they keep the
		// replacing description and the optionSet.
		String router = read(dir, "one/net/core/Router.xml");
		assertTrue(router, router.contains("<description>second</description>") && router.contains("<optionSet name=\"ports\"/>"));
		assertEquals(router, read(dir, "all/net/core/Router.xml"));
		assertTrue(read(dir, "all/net/edge/Switch.xml").contains("<key>st-2</key>"));
		String system = read(dir, "sys/SystemStencils.xml");
		// Splitting on <stencil> into three pieces means exactly two stencil elements, inside an
		// ecoglossary root, with the replaced text gone.
		assertTrue(system, system.contains("<ecoglossary>\n<stencil>") && system.split("<stencil>").length == 3
				&& !system.contains("first"));

		result = run(dir, "-delete", "st-2", "-list");
		assertTrue(result[1], result[1].contains("Number of Stencils = 1") && !result[1].contains("key=st-2,"));

		// The export of the deleted key fails with status 1, and the -list after it never runs.
		result = run(dir, "-export", "st-2", "-list");
		assertEquals("1", result[0]);
		assertTrue(result[1], result[1].contains("No stencil with key :st-2") && !result[1].contains("[StencilManager List]"));
		// The misspelled option is rejected with status 1, and usage is printed.
		result = run(dir, "-lsit");
		assertEquals("1", result[0]);
		assertTrue(result[1], result[1].startsWith("usage:  StencilManager"));
	}
}
