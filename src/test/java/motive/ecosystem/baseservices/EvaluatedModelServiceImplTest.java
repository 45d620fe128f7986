/*
 * Saves EvaluatedModel objects with EvaluatedModelServiceImpl and reads them back, either through
 * the service or straight from the ecooverlayevaluation table with the TestDatabase row and update
 * helpers. Each test first calls store, which saves a model, an overlay with constraint k1 and a
 * blueprint, and then builds evaluations of them with the evaluation helpers. lastId takes the
 * highest evaluation id, so it names the evaluation just saved only when it is called right after
 * that save; the tests rely on ids growing with each save. Every store call uses its own tag, so
 * ids, base ids and case ids such as case-TAG do not clash in the class-wide database.
 */
package motive.ecosystem.baseservices;

import static motive.ecosystem.TestDatabase.rows;
import static motive.ecosystem.TestDatabase.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.Constraint;
import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.PersistableElement;
import motive.ecosystem.Snapshot;
import motive.ecosystem.TestDatabase;
import motive.ecosystem.evaluation.ConstraintResult;
import motive.ecosystem.evaluation.EvaluatedAction;
import motive.ecosystem.evaluation.EvaluatedError;
import motive.ecosystem.evaluation.EvaluatedModel;
import motive.ecosystem.evaluation.EvaluatedOverlayResult;
import motive.ecosystem.evaluation.EvaluationResult;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;

import org.junit.ClassRule;
import org.junit.Test;

public class EvaluatedModelServiceImplTest
{
	@ClassRule
	public static TestDatabase db = new TestDatabase();

	/**
	 * Used only for the service lookups through EcoServicesManager; the service under test is
	 * constructed directly.
	 */
	private static final String DOMAIN = "domain.ecosystem";
	/**
	 * One hour in milliseconds (60 × 60 × 1000), used to date saved evaluations into the past.
	 */
	private static final long HOUR = 3600000L;

	/**
	 * JUnit creates a new test instance for each test method, so each test gets its own service
	 * object.
	 */
	private final EvaluatedModelServiceImpl service = new EvaluatedModelServiceImpl();

	/** A stored model, overlay (with constraint k1) and blueprint (case "case-TAG", "sec-TAG"). */
	private static class Stored
	{
		EcoModel model;
		Overlay overlay;
		Snapshot blueprint;
	}

	@Test
	public void savedEvaluationIsFoundByDbIdWithItsResultsConstraintsAndErrors() throws Exception
	{
		Stored s = store("one");
		EvaluatedModel em = evaluation(s);
		em.setOverlayTypeName("Diagnostic");
		addResult(em, "score", Integer.valueOf(7));
		addResult(em, "verdict", "slow");
		EvaluationResult er = new EvaluationResult();
		// After the overlay and constraint k1, the arguments are cluster id, result, state, error
		// type and message, the same order as the getters checked further down.
		ConstraintResult cr = new ConstraintResult(s.overlay, (Constraint) s.overlay.getElementWithID("k1"), "c1", "true",
			"failed", "E1", "too slow");
		cr.addEvaluatedAction(action("Notify"));
		// Only the Notify action is expected back after the save; the ImmediateRestart action is
		// not stored.
		cr.addEvaluatedAction(action("ImmediateRestart"));
		er.addConstraintResult(cr);
		em.setEvalResult(er);
		EvaluatedError error = new EvaluatedError();
		error.setErrorMessage("no data");
		error.setErrorType("T");
		em.getEvaluatedErrors().add(error);
		service.save(em);

		EvaluatedModel back = service.findByDbId(lastId());
		assertEquals(s.overlay.getId(), back.getOverlay().getId());
		assertEquals(s.model.getId(), back.getModel().getId());
		assertEquals(s.blueprint.getId(), back.getBlueprint().getId());
		assertEquals("app", back.getApplicationName());
		assertEquals("Diagnostic", back.getOverlayTypeName());
		// Overlay result values keep their type: the Integer 7 comes back as an Integer, not as a
		// string.
		assertEquals(Integer.valueOf(7), back.getEvaluatedOverlayResults().get("score"));
		assertEquals("slow", back.getEvaluatedOverlayResults().get("verdict"));
		assertEquals(1, back.getAllConstraintsResults().size());
		ConstraintResult crBack = (ConstraintResult) back.getAllConstraintsResults().get(0);
		assertEquals(Arrays.asList("k1", "c1", "true", "failed", "E1", "too slow"), Arrays.asList(crBack.getConstraintId(),
			crBack.getClusterId(), crBack.getResult(), crBack.getState(), crBack.getErrorType(), crBack.getMessage()));
		assertEquals(1, crBack.getEvaluatedActions().size());
		assertEquals("Notify", ((EvaluatedAction) crBack.getEvaluatedActions().get(0)).getCategory());
		assertEquals("no data", back.getEvaluatedErrors().iterator().next().getErrorMessage());

		// Prepopulating reuses the passed objects, as assertSame checks, instead of loading new
		// ones.
		EvaluatedModel prepopulated = service.findByDbIdAndPrePopulate(lastId(), s.overlay, s.model, s.blueprint);
		assertSame(s.overlay, prepopulated.getOverlay());
		try
		{
			// The overlay of another stored set does not belong to this evaluation, so the service
			// must throw ServiceException; this store call also saves that other set.
			service.findByDbIdAndPrePopulate(lastId(), store("other").overlay, null, null);
			fail("a mismatching overlay is refused");
		}
		catch (ServiceException expected)
		{
		}

		// without a blueprint the application name is the case ID
		service.save(evaluation(s.overlay, s.model, null));
		// The count is exactly 1 because every earlier save in this test had a blueprint with case
		// id case-one.
		assertEquals(1, count("app"));
	}

	@Test
	public void constraintResultsWithOnlyImmediateActionsOrNoneAreNotStored() throws Exception
	{
		Stored s = store("imm");
		EvaluatedModel em = evaluation(s);
		EvaluationResult er = new EvaluationResult();
		// Three results: c1 has only an Immediate action, c2 has no action and c3 has a Deferred
		// one; only c3 is expected to be stored. A null constraint is accepted.
		ConstraintResult onlyImmediate = new ConstraintResult(s.overlay, null, "c1", "r", "s", null, null);
		onlyImmediate.addEvaluatedAction(action("Immediate"));
		er.addConstraintResult(onlyImmediate);
		er.addConstraintResult(new ConstraintResult(s.overlay, null, "c2", "r", "s", null, null));
		ConstraintResult kept = new ConstraintResult(s.overlay, null, "c3", "r", "s", null, null);
		kept.addEvaluatedAction(action("Deferred"));
		er.addConstraintResult(kept);
		em.setEvalResult(er);
		service.save(em);

		List results = service.findByDbId(lastId()).getAllConstraintsResults();
		assertEquals(1, results.size());
		assertEquals("c3", ((ConstraintResult) results.get(0)).getClusterId());
	}

	@Test
	public void creationTimeIsRoundedToTheSecondUnlessGiven() throws Exception
	{
		Stored s = store("round");
		service.save(evaluation(s));
		long created = creationTime(lastId());
		// With no date given, the stored creation time has no milliseconds and lies within two
		// seconds of now.
		assertEquals(0, created % 1000);
		assertTrue(Math.abs(created - System.currentTimeMillis()) < 2000);

		// A given date is kept to the millisecond: 1234567 is stored as it is, not rounded to
		// 1234000.
		service.save(evaluation(s), new Date(1234567L));
		assertEquals(1234567L, creationTime(lastId()));
	}

	@Test
	public void metadataIsFoundByOverlayFamilyAndCaseIds() throws Exception
	{
		Stored s = store("meta");
		Date now = new Date();
		// The first evaluation is an hour old and uses blueprint sec-meta; the second is new and
		// uses sec-other with the same case-meta; the third uses overlay family ob-meta2, so the
		// overlay-family query leaves it out.
		service.save(evaluation(s), new Date(now.getTime() - HOUR));
		long first = lastId();
		service.save(evaluation(s.overlay, s.model, blueprint("meta", "sec-other")), now);
		long second = lastId();
		service.save(evaluation(store("meta2").overlay, s.model, s.blueprint), now);

		// Each row is an Object array of evaluation id and overlay id, newest first, so row 0 is
		// the second save.
		List rows = new ArrayList(service.findMetadataByOverlayBaseIdAndExternalCaseId("ob-meta", "case-meta"));
		assertEquals(2, rows.size());
		assertEquals(Long.valueOf(second), ((Object[]) rows.get(0))[0]);
		assertEquals("o-meta", ((Object[]) rows.get(0))[1]);
		// Adding secondary case id sec-meta leaves only the hour-old first evaluation.
		List both = new ArrayList(service.findMetadataByOverlayBaseIdAndCaseIds("ob-meta", "case-meta", "sec-meta"));
		assertEquals(1, both.size());
		assertEquals(Long.valueOf(first), ((Object[]) both.get(0))[0]);
	}

	@Test
	public void latestEvaluationIdIsTheNewestWithinTheMaximumAge() throws Exception
	{
		Stored s = store("age");
		long now = System.currentTimeMillis();
		service.save(evaluation(s), new Date(now - HOUR));
		long oneHourOld = lastId();
		// Two evaluations, one and three hours old. A window of 4 hours holds both and gives the
		// newest; 1.5 holds only the one-hour one; 0.9 holds neither, so the result is null;
		// another overlay id also gives null.
		service.save(evaluation(s), new Date(now - 3 * HOUR));

		assertEquals(Long.valueOf(oneHourOld), latest("case-age", "o-age", "4"));
		assertEquals(Long.valueOf(oneHourOld), latest("case-age", "o-age", "1.5"));
		assertNull(latest("case-age", "o-age", "0.9"));
		assertNull(latest("case-age", "o-other", "4"));
	}

	@Test
	public void latestEvaluationsPerOverlayAndTestModuleDropOlderDuplicates() throws Exception
	{
		Stored s = store("tm");
		Stored t = store("tm2");
		service.save(evaluation(s));
		long e1 = lastId();
		service.save(evaluation(s));
		long e2 = lastId();
		service.save(evaluation(s));
		long e3 = lastId();
		// e4 is the only evaluation of overlay o-tm2; all the others evaluate o-tm.
		service.save(evaluation(t.overlay, s.model, s.blueprint));
		long e4 = lastId();
		service.save(evaluation(s));
		long e5 = lastId();
		// Each row ties a test module to an evaluation: tm1 to e1 and e2, tm2 to e3. e4 and e5 get
		// no row.
		update("insert into testmoduleexecution values (1, 'tm1', " + e1 + ")");
		update("insert into testmoduleexecution values (2, 'tm1', " + e2 + ")");
		update("insert into testmoduleexecution values (3, 'tm2', " + e3 + ")");

		Set<String> rows = new HashSet<String>();
		for (Map<String, String> row : service.findLatestEvaluatedModelsByExternalCaseId("case-tm"))
			rows.add(row.get("testModuleID") + "/" + row.get("evaluationID") + "/" + row.get("overlayID"));
		// For each overlay and test module only the newest evaluation is kept: tm1 keeps e2 and
		// drops e1. Evaluations with no test module are grouped per overlay, which keeps e4 for
		// o-tm2 and e5 for o-tm and drops nothing from tm2.
		assertEquals(new HashSet<String>(Arrays.asList("tm1/" + e2 + "/o-tm", "tm2/" + e3 + "/o-tm", "null/" + e4 + "/o-tm2",
			"null/" + e5 + "/o-tm")),
			rows);
	}

	@Test
	public void evaluationsAreDeletedByCaseModelOverlayAndWithTheModelGraphOrOverlay() throws Exception
	{
		Stored s = store("del");
		service.save(evaluation(s));
		// The evaluation is saved again before each delete path, so every zero count shows that
		// path alone removed the row.
		service.deleteAllByExternalCaseID("case-del");
		assertEquals(0, count("case-del"));
		service.save(evaluation(s));
		service.deleteAllByEcomodel(s.model.getDbId());
		assertEquals(0, count("case-del"));
		service.save(evaluation(s));
		service.deleteAllByOverlay(s.overlay.getDbId());
		assertEquals(0, count("case-del"));

		service.save(evaluation(s));
		// Deleting the overlay through the overlay service also removes its evaluations.
		EcoServicesManager.getInstance().getOverlayService(DOMAIN).deleteOverlay(s.overlay);
		assertEquals(0, count("case-del"));

		Stored g = store("graph");
		service.save(evaluation(g));
		((EcoModelServiceImpl) EcoServicesManager.getInstance().getEcoModelService(DOMAIN)).deleteModelGraph(g.model);
		assertEquals(0, count("case-graph"));
		assertNull(EcoServicesManager.getInstance().getBlueprintService(DOMAIN).findBlueprintById(g.blueprint.getID()));
	}

	private Stored store(String tag) throws Exception
	{
		Stored s = new Stored();
		// Model and overlay both carry version local:001; the overlay points to the model through
		// modelRefId m-TAG and declares constraint k1.
		s.model = read(new EcoModel(), "<ecoModel id='m-" + tag + "' baseId='mb-" + tag
			+ "'><name>M</name><version>local:001</version></ecoModel>");
		EcoServicesManager.getInstance().getEcoModelService(DOMAIN).saveModel(s.model);
		s.overlay = read(new Overlay(), "<overlay id='o-" + tag + "' baseId='ob-" + tag + "' modelRefId='m-" + tag
			+ "'><name>O</name><version>local:001</version><constraint id='k1'><name>K</name></constraint></overlay>");
		// The overlay is linked to the saved model object before the overlay is saved.
		s.overlay.setEcoModel(s.model);
		EcoServicesManager.getInstance().getOverlayService(DOMAIN).saveOverlay(s.overlay);
		s.blueprint = blueprint(tag, "sec-" + tag);
		EcoServicesManager.getInstance().getBlueprintService(DOMAIN).saveBlueprint(s.blueprint);
		return s;
	}

	private static Snapshot blueprint(String tag, String secondaryCaseId) throws Exception
	{
		// The blueprint id includes the secondary case id, so one tag can have several blueprints,
		// such as sec-meta and sec-other, without clashing ids.
		return read(new Snapshot(), "<blueprint id='b-" + tag + "-" + secondaryCaseId + "' modelRefId='m-" + tag
			+ "'><name>B</name><version>1</version><externalCaseId>case-" + tag + "</externalCaseId><secondaryCaseId>"
			+ secondaryCaseId + "</secondaryCaseId></blueprint>");
	}

	private static <T extends PersistableElement> T read(T element, String xml) throws Exception
	{
		// Returns the element it was given, so the caller gets the parsed object with its concrete
		// type.
		element.init(new StringReader(xml));
		return element;
	}

	/** An evaluation of the stored overlay and model against the stored blueprint. */
	private static EvaluatedModel evaluation(Stored s)
	{
		return evaluation(s.overlay, s.model, s.blueprint);
	}

	private static EvaluatedModel evaluation(Overlay overlay, EcoModel model, Snapshot blueprint)
	{
		// The constructor takes model, blueprint, overlay, while this helper takes overlay first.
		EvaluatedModel em = new EvaluatedModel(model, blueprint, overlay);
		// Every evaluation gets the application name "app", which the no-blueprint case in the
		// first test counts on.
		em.setApplicationName("app");
		return em;
	}

	private static void addResult(EvaluatedModel em, String name, Object value)
	{
		EvaluatedOverlayResult r = new EvaluatedOverlayResult();
		r.setName(name);
		r.setValue(value);
		em.addEvaluatedOverlayResult(r);
	}

	private static EvaluatedAction action(String category)
	{
		EvaluatedAction a = new EvaluatedAction();
		a.setCategory(category);
		return a;
	}

	private Long latest(String caseId, String overlayId, String hours) throws Exception
	{
		// Hours are passed as text and turned into a BigDecimal, so a fraction such as 1.5 is kept
		// exactly.
		return service.findLatestEvaluatedModelIDByExternalCaseIdAndOverlayId(caseId, overlayId, new BigDecimal(hours));
	}

	private static long lastId() throws Exception
	{
		// The row helper returns text, so the highest id is parsed into a long.
		return Long.parseLong(rows("select max(id) from ecooverlayevaluation").get(0));
	}

	private static long creationTime(long id) throws Exception
	{
		// Timestamp.valueOf needs the database text in yyyy-mm-dd hh:mm:ss[.f] form.
		return Timestamp.valueOf(rows("select creationdate from ecooverlayevaluation where id = " + id).get(0)).getTime();
	}

	private static int count(String caseId) throws Exception
	{
		// The case id is pasted into the SQL text; every caller passes a test literal.
		return Integer.parseInt(rows("select count(*) from ecooverlayevaluation where externalcaseid = '" + caseId + "'").get(0));
	}
}
