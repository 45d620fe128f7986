/*
 * Puts every glossary-term service through one scenario (save, find by key, set a default, list
 * names and keys, delete) and checks the notifications it posts. It then imports and exports an
 * overlay type and checks the notifications the component service posts. Methods whose names
 * differ from one term type to another are found by reflection through call, while the methods
 * shared through EcoGlossaryServiceImpl are called directly. Observers added by observe append
 * each Notification to posted, and posted is cleared for each service row, so the checks of a row
 * see only that row's notifications.
 */
package motive.ecosystem.baseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import motive.ecosystem.*;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.utilities.Notification;
import motive.utilities.QName;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The glossary services, the overlay type service and the component notifications, each service
 * created as the README shows, on a database loaded from oracle.ddl.
 */
public class GlossaryServicesTest {

	@ClassRule
	public static TestDatabase db = new TestDatabase();

	/**
	 * The publish domain for every service and the domain of the stencil service lookup.
	 */
	private static final String DOMAIN = "glossary";

	private final List<Notification> posted = new ArrayList<Notification>();

	private void observe(String... names) {
		for (String name : names) {
			// The method reference makes the list's add method the observer, so posted keeps the
			// notifications in the order they were posted.
			Notification.addObserver(name, posted::add);
		}
	}

	private List<String> postedNames() {
		List<String> names = new ArrayList<String>();
		for (Notification n : posted) {
			names.add(n.getName());
		}
		return names;
	}

	/** Calls the service's own one-argument method whose name starts and ends as given. */
	private static Object call(Object service, String prefix, String suffix, Object arg) throws Exception {
		// Only the class's own declared methods are searched, not inherited ones. Their order is
		// not defined, so the prefix and suffix must match a single method.
		for (Method m : service.getClass().getDeclaredMethods()) {
			if (m.getName().startsWith(prefix) && m.getName().endsWith(suffix) && m.getParameterCount() == 1
					&& m.getParameterTypes()[0] == (arg instanceof String ? String.class : arg.getClass())) {
				try {
					return m.invoke(service, arg);
				} catch (InvocationTargetException e) {
					// Unwraps the reflection wrapper so that the service's own exception reaches
					// the test.
					throw (Exception) e.getCause();
				}
			}
		}
		throw new NoSuchMethodException(prefix + "*" + suffix + " in " + service.getClass());
	}

	private static DefaultEcoGlossaryTerm term(Class<?> type, String name, String namespace) throws Exception {
		// The term class must have a no-argument constructor; version "1" is what the
		// key-and-version lookup later expects.
		DefaultEcoGlossaryTerm t = (DefaultEcoGlossaryTerm) type.getDeclaredConstructor().newInstance();
		// For B with namespace urn:Capability, the key-and-version lookup below uses
		// "{urn:Capability}B".
		t.setID(QName.from(name, namespace));
		t.setName(name);
		t.setVersion("1");
		return t;
	}

	@Test
	public void eachGlossaryServiceKeepsItsTerms() throws Exception {
		StencilServiceImpl stencils = (StencilServiceImpl) EcoServicesManager.getInstance().getStencilService(DOMAIN);
		// Each row holds a service, its term class and an optional name for notifications and
		// info. The positions matter: the checks after the loop use rows 0, 1, 3, 9 and 11, so
		// inserting or reordering rows breaks those casts.
		Object[][] services = { { new ActionTemplateServiceImpl(), ActionTemplate.class },
				{ new CapabilityServiceImpl(), Capability.class },
				{ new ComponentRelationshipTypeServiceImpl(), ComponentRelationshipType.class },
				{ new ComponentTypeServiceImpl(), ComponentType.class },
				{ new ConditionalActionTemplateServiceImpl(), ConditionalActionTemplate.class },
				{ new DataSourceServiceImpl(), DataSource.class }, { new LayerServiceImpl(), Layer.class },
				{ new ModelConstraintTemplateServiceImpl(), ConstraintTemplate.class },
				{ new NamespaceServiceImpl(), Namespace.class },
				{ new PropertyDatatypeServiceImpl(), PropertyDatatype.class },
				{ new PropertySetServiceImpl(), PropertySet.class },
				{ new PropertyTemplateServiceImpl(), PropertyTemplate.class },
				{ new ResourceTypeServiceImpl(), ResourceType.class, "ComponentRelationshipType" }, { stencils, Stencil.class } };
		for (Object[] row : services) {
			posted.clear();
			EcoGlossaryServiceImpl service = (EcoGlossaryServiceImpl) row[0];
			Class<?> type = (Class<?>) row[1];
			String t = type.getSimpleName(), ns = "urn:" + t;
			// notification names and info key (resource types post under those of relationship types)
			String n = row.length > 2 ? (String) row[2] : t;
			service.setPublishDomain(DOMAIN);
			observe(n + ".Added", n + ".Updated", n + ".Removed");
			DefaultEcoGlossaryTerm a = term(type, "A", ns), b = term(type, "B", ns), c = term(type, "C", ns);
			// a and b are saved through the type-specific method and c through saveGlossaryTerm,
			// so both save paths run.
			call(service, "save", "", a);
			call(service, "save", "", b);
			service.saveGlossaryTerm(c);
			assertEquals(t, "B", ((DefaultEcoGlossaryTerm) call(service, "find", "ByKey", b.getKey())).getName());
			assertEquals(t, 3, service.findAll().size());

			// The default moves from B to A and back to B, and each getDefaultTerm call must see
			// the latest choice.
			call(service, "set", "AsDefault", b);
			assertEquals(t, b.getKey(), service.getDefaultTerm().getKey());
			// a changed default is seen, not the cached key of the one before
			call(service, "set", "AsDefault", a);
			assertEquals(t, a.getKey(), service.getDefaultTerm().getKey());
			call(service, "set", "AsDefault", b);
			// After the last switch, exactly one term, B, reports itself as default.
			for (Object term : service.findAll())
				assertEquals(t, ((DefaultEcoGlossaryTerm) term).getKey().equals(b.getKey()), ((DefaultEcoGlossaryTerm) term).getIsDefault());
			assertFalse(t, ((DefaultEcoGlossaryTerm) call(service, "find", "ByKey", a.getKey())).getIsDefault());
			assertTrue(t, ((DefaultEcoGlossaryTerm) call(service, "find", "ByKey", b.getKey())).getIsDefault());
			assertEquals(t, b.getKey(), service.getDefaultTerm().getKey());
			// Names and keys are expected in the order A, B, C.
			assertEquals(t, Arrays.asList("A", "B", "C"), service.getAllTermNames());
			assertEquals(t, Arrays.asList(a.getKey(), b.getKey(), c.getKey()), service.getAllTermKeys());

			// a is deleted through the type-specific method and c through deleteGlossaryTerm,
			// leaving only B.
			call(service, "delete", "", a);
			service.deleteGlossaryTerm(c);
			assertNull(t, call(service, "find", "ByKey", a.getKey()));
			assertEquals(t, Arrays.asList(b.getKey()), service.getAllTermKeys());
			assertTrue(t, postedNames().containsAll(Arrays.asList(n + ".Added", n + ".Updated", n + ".Removed")));
			// The last Removed notification carries the deleted object c itself in its info,
			// stored under the notification name.
			assertSame(t, c, posted.get(postedNames().lastIndexOf(n + ".Removed")).getInfo().get(n));
		}
		CapabilityServiceImpl capabilities = (CapabilityServiceImpl) services[1][0];
		// Found by the full key and by version "1", the version that term gives every term.
		assertEquals("B", capabilities.findCapabilityByKeyAndVersion("{urn:Capability}B", "1").getName());
		// a new default capability replaces the cached one (B)
		Capability d = (Capability) term(Capability.class, "D", null);
		capabilities.saveCapability(d);
		capabilities.setCapabilityAsDefault(d);
		assertEquals("D", capabilities.getDefaultTerm().getKey());
		// Only version "1" exists, so asking for version "2" gives null.
		assertNull(((ActionTemplateServiceImpl) services[0][0]).findActionTemplateByKeyAndVersion("{urn:ActionTemplate}B", "2"));
		// These lookups take the local name and the namespace as two separate arguments.
		assertEquals("B", ((PropertyDatatypeServiceImpl) services[9][0])
				.findPropertyDatatypeByKeyAndNamespace("B", "urn:PropertyDatatype").getName());
		assertEquals("B", ((PropertyTemplateServiceImpl) services[11][0])
				.findPropertyTemplateByKeyAndNamespace("B", "urn:PropertyTemplate").getName());
		// For component types, B is still the default left by the last switch in the loop.
		assertEquals("B", ((ComponentTypeServiceImpl) services[3][0]).getDefaultComponentType().getName());
	}

	private static InputStream overlayTypeDoc(String description, boolean isDefault) {
		// Both documents use key triage, so the second import replaces the first.
		return new ByteArrayInputStream(("<overlayType><key>triage</key><name>Triage</name><description>" + description
				+ "</description><isDefault>" + isDefault + "</isDefault></overlayType>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void overlayTypeImportReplacesTheSameKeyAndExports() throws Exception {
		OverlayTypeServiceImpl service = new OverlayTypeServiceImpl();
		service.setPublishDomain(DOMAIN);
		// The first document is not a default, so there is no default overlay type yet.
		assertEquals("first", service.importOverlayType(overlayTypeDoc("first", false), true).getDescription());
		assertNull(service.findDefaultOverlayType());
		service.importOverlayType(overlayTypeDoc("second", true), true);

		// Still a single overlay type after the second import, now the default, with the second
		// description.
		assertEquals(1, service.findAllOverlayTypes().size());
		assertEquals("second", service.findByName("Triage").getDescription());
		assertEquals("Triage", service.findByKey("triage").getName());
		assertEquals("triage", service.findDefaultOverlayType().getKey());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The export is parsed back with getOverlayType, and description and default flag survive
		// the round trip.
		service.exportOverlayType(service.findByKey("triage"), out);
		OverlayType exported = service.getOverlayType(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("second", exported.getDescription());
		assertTrue(exported.getIsDefault());
	}

	@Test
	public void componentServicePostsToObservers() {
		observe("Property.Added", "Property.Removed", "ComponentRelationship.Added", "ComponentRelationship.Removed",
				"BuiltInRelationshipTypesChanged");
		ComponentServiceImpl service = new ComponentServiceImpl();
		Component component = new Component();
		ComponentRelationship relationship = new ComponentRelationship();
		ModelProperty property = new ModelProperty();
		// Each of the five calls is expected to post one notification, in call order.
		service.notifyPropertyAddedToComponent(component, property);
		service.notifyPropertyRemovedFromRelationship(relationship, property);
		service.notifyRelationshipAddedToComponent(component, relationship);
		service.notifyRelationshipRemovedFromComponent(component, relationship);
		service.notifyBuiltInRelationshipTypesChanged();
		assertEquals(Arrays.asList("Property.Added", "Property.Removed", "ComponentRelationship.Added",
				"ComponentRelationship.Removed", "BuiltInRelationshipTypesChanged"), postedNames());
		// Index 1 is the property removed from the relationship, whose info holds the relationship
		// under "ModelElement"; index 2 holds the component under "Component"; index 3 names the
		// service as sender.
		assertSame(relationship, posted.get(1).getInfo().get("ModelElement"));
		assertSame(component, posted.get(2).getInfo().get("Component"));
		assertSame(service, posted.get(3).getSender());
	}
}
