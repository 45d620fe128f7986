/*
 * Stored form of one evaluation, flattened to ids. The overlay, model and blueprint are each held
 * twice: as URIs (overlayID, modelID, snapshotID) and as db ids (overlay, model, snapshot). None
 * of them is held as an object reference. Its children are EvaluatedOverlayResults,
 * EvaluatedConstraints and EvaluatedErrors, and each child has a back reference to this object.
 * The add methods here only append and never set that reference, so callers must set both sides.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import motive.ecosystem.persistence.obj.EcoPersistent;

/**
 * A stored evaluation (table ecooverlayevaluation): the ids of the overlay, model and blueprint
 * evaluated, the case ids, and the overlay results, constraints and errors.
 */
public class OverlayEvaluation extends EcoPersistent
{
	private String overlayID;
	private String modelID;
	private String snapshotID;
	private String overlayBaseID;
	/**
	 * EvaluatedModel has fields with the same names as these two.
	 */
	private String applicationName;
	/**
	 * These hold the case ids, the same kind of values Snapshot carries as externalCaseId and
	 * secondaryCaseId.
	 */
	private String externalCaseID;
	private String secondaryCaseID;
	private String overlayTypeName;
	/**
	 * The db ids are primitives and read 0 until set. A missing link therefore cannot be told
	 * apart from an id of 0 by this class alone.
	 */
	private long overlay;
	private long model;
	private long snapshot;
	/**
	 * Both lists start empty. The setters replace them, and the add methods then append to the
	 * replaced list, so a list passed in must support add.
	 */
	private List evaluatedOverlayResults = new ArrayList();
	private List evaluatedConstraints = new ArrayList();
	/**
	 * This is a HashSet, unlike the two lists above, so the order in which errors were added is
	 * not kept.
	 */
	private Set<EvaluatedError> evaluatedErrors = new HashSet<EvaluatedError>();

	/** The overlay's URI. */
	public String getOverlayID()
	{
		return overlayID;
	}

	public void setOverlayID(String overlayID)
	{
		this.overlayID = overlayID;
	}

	/** The model's URI. */
	public String getModelID()
	{
		return modelID;
	}

	public void setModelID(String modelID)
	{
		this.modelID = modelID;
	}

	/** The blueprint's URI. */
	public String getSnapshotID()
	{
		return snapshotID;
	}

	public void setSnapshotID(String snapshotID)
	{
		this.snapshotID = snapshotID;
	}

	public String getOverlayBaseID()
	{
		return overlayBaseID;
	}

	public void setOverlayBaseID(String overlayBaseID)
	{
		this.overlayBaseID = overlayBaseID;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getExternalCaseID()
	{
		return externalCaseID;
	}

	public void setExternalCaseID(String externalCaseID)
	{
		this.externalCaseID = externalCaseID;
	}

	public String getSecondaryCaseID()
	{
		return secondaryCaseID;
	}

	public void setSecondaryCaseID(String secondaryCaseID)
	{
		this.secondaryCaseID = secondaryCaseID;
	}

	public String getOverlayTypeName()
	{
		return overlayTypeName;
	}

	public void setOverlayTypeName(String overlayTypeName)
	{
		this.overlayTypeName = overlayTypeName;
	}

	/** The overlay's db id. */
	public long getOverlay()
	{
		return overlay;
	}

	public void setOverlay(long overlay)
	{
		this.overlay = overlay;
	}

	/** The model's db id. */
	public long getModel()
	{
		return model;
	}

	public void setModel(long model)
	{
		this.model = model;
	}

	/** The blueprint's db id. */
	public long getSnapshot()
	{
		return snapshot;
	}

	public void setSnapshot(long snapshot)
	{
		this.snapshot = snapshot;
	}

	public List getEvaluatedOverlayResults()
	{
		return evaluatedOverlayResults;
	}

	public void setEvaluatedOverlayResults(List evaluatedOverlayResults)
	{
		this.evaluatedOverlayResults = evaluatedOverlayResults;
	}

	public void addEvaluatedOverlayResult(EvaluatedOverlayResult result)
	{
		evaluatedOverlayResults.add(result);
	}

	public List getEvaluatedConstraints()
	{
		return evaluatedConstraints;
	}

	public void setEvaluatedConstraints(List evaluatedConstraints)
	{
		this.evaluatedConstraints = evaluatedConstraints;
	}

	public void addEvaluatedConstraint(EvaluatedConstraint constraint)
	{
		evaluatedConstraints.add(constraint);
	}

	public Set<EvaluatedError> getEvaluatedErrors()
	{
		return evaluatedErrors;
	}

	public void setEvaluatedErrors(Set<EvaluatedError> evaluatedErrors)
	{
		// Replacing the set with null makes getEvaluatedErrors return null.
		this.evaluatedErrors = evaluatedErrors;
	}
}
