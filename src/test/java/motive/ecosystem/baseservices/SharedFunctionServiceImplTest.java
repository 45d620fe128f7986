/*
 * Tests the shared-function service obtained as a bean from the Spring application context and
 * backed by the test database. Before each test, the parameter and glossary tables and the
 * SharedFunction cache are emptied. Functions are built in namespace "Network", so their keys read
 * "Network.<name>". Rows are read back with raw SQL to compare what is stored with what the
 * service returns. The tests cover add, edit, find and delete, the refusal to delete an unsaved
 * function, cache invalidation, replacement of query parameters, and rollback of a failing edit.
 */
package motive.ecosystem.baseservices;

import static motive.ecosystem.TestDatabase.rows;
import static motive.ecosystem.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.ISharedFunctionService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The shared function service as the README shows it: taken from the Spring context.
 */
public class SharedFunctionServiceImplTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	private static ClassPathXmlApplicationContext context;
	private static ISharedFunctionService service;

	@BeforeClass
	public static void start() throws Exception {
		// A single context is created for the whole class and closed in stop.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		service = (ISharedFunctionService) context.getBean("sharedFunctionService");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Before
	public void empty() throws Exception {
		// The tables alone are not enough: findAllSharedFunctions is served from the cache, so
		// functions from an earlier test would still appear unless the cache region, keyed by the
		// class name, is cleared as well.
		update("delete from ecodbparam");
		update("delete from ecodbglossary");
		EcoServicesManager.getInstance().getCacheService("domain.ecosystem").removeAll(SharedFunction.class.getName());
	}

	private static SharedFunction function(String name, String... params) {
		SharedFunction f = new SharedFunction();
		f.setNamespace("Network");
		f.setName(name);
		f.setParameters(Arrays.asList(params));
		f.setBody("return " + name + ";");
		f.preSave();
		return f;
	}

	/** Key=name of the stored functions. */
	private static String stored() throws Exception {
		// Rows come back as uri=name pairs ordered by uri, for example "[Network.ping=ping]".
		return rows("select uri, name from ecodbglossary order by uri").toString();
	}

	/** key=value of the stored query parameters. */
	private static String storedParams() throws Exception {
		return rows("select querykey, queryvalue from ecodbparam order by querykey, queryvalue").toString();
	}

	private static TreeSet<String> keys(Collection functions) {
		TreeSet<String> keys = new TreeSet<String>();
		for (Object f : functions) {
			keys.add(((SharedFunction) f).getKey());
		}
		return keys;
	}

	@Test
	public void addEditFindDelete() throws Exception {
		SharedFunction ping = function("ping", "host");
		SharedFunction trace = function("traceRoute", "host", "maxHops");
		service.addSharedFunction(ping);
		service.addSharedFunction(trace);

		// Renaming changes the key, and the edit replaces the stored row, so the traceRoute row is
		// gone and only ping and trace remain.
		trace.setName("trace");
		service.editSharedFunction(trace);
		assertEquals("[Network.ping=ping, Network.trace=trace]", stored().toString());

		Collection all = service.findAllSharedFunctions();
		assertEquals("[Network.ping, Network.trace]", keys(all).toString());
		for (Object f : all) {
			if (((SharedFunction) f).getKey().equals("Network.trace")) {
				// Parameters are expected to come back in the order they were given.
				assertEquals("[host, maxHops]", ((SharedFunction) f).getParameters().toString());
			}
		}

		service.deleteSharedFunction(ping);
		assertEquals("[Network.trace]", keys(service.findAllSharedFunctions()).toString());
		// Deleting through the service removes the glossary row as well.
		assertEquals("[Network.trace=trace]", stored().toString());
	}

	@Test
	public void deletingAFunctionNeverSavedIsRefused() throws Exception {
		try {
			// The function was never added, so the service refuses with the NEVER_PERSISTED
			// reason.
			service.deleteSharedFunction(function("ping"));
			fail();
		}
		catch (ServiceInvocationException e) {
			assertEquals(ServiceInvocationException.NEVER_PERSISTED, e.getReason());
		}
	}

	@Test
	public void findAllIsServedFromTheCacheUntilASave() throws Exception {
		service.addSharedFunction(function("ping"));
		assertEquals(1, service.findAllSharedFunctions().size());
		// Rows deleted behind the service's back are still reported from the cache. The next add
		// drops the cache, so the following find rereads the table, which now holds only trace.
		update("delete from ecodbglossary");
		assertEquals("kept", 1, service.findAllSharedFunctions().size());

		service.addSharedFunction(function("trace"));
		assertEquals("dropped", "[Network.trace]", keys(service.findAllSharedFunctions()).toString());
	}

	@Test
	public void queryParametersAreReplacedOnSave() throws Exception {
		SharedFunction ping = function("ping");
		ping.addQueryParameter("a", "1");
		ping.addQueryParameter("b", "2");
		service.addSharedFunction(ping);

		// The edit stores the function's current parameters in place of the old rows: b is
		// removed, a is overwritten to 3 and c is added, which gives "[a=3, c=4]".
		ping.removeQueryParameter("b");
		ping.addQueryParameter("a", "3");
		ping.addQueryParameter("c", "4");
		service.editSharedFunction(ping);
		assertEquals("[a=3, c=4]", storedParams().toString());
		SharedFunction found = (SharedFunction) service.findAllSharedFunctions().iterator().next();
		assertEquals("[a, c]", found.getQueryParamNames().toString());
	}

	@Test
	public void aFailingCallRollsItsTransactionBack() throws Exception {
		SharedFunction ping = function("ping");
		ping.addQueryParameter("a", "1");
		service.addSharedFunction(ping);

		ping.setName("pong");
		// The test expects the edit carrying this 5000-character value to fail. The old name and
		// old parameter afterwards show that the rename and the parameter change were rolled back
		// together.
		ping.addQueryParameter("a", new String(new char[5000]).replace('\0', 'x'));
		try {
			service.editSharedFunction(ping);
			fail();
		}
		catch (Exception expected) {
		}
		assertEquals("[Network.ping=ping]", stored().toString());
		assertEquals("[a=1]", storedParams().toString());
	}
}
