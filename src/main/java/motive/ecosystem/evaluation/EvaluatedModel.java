package motive.ecosystem.evaluation;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.Snapshot;

/**
 * The result of evaluating an overlay on a model against a blueprint: named overlay results,
 * constraint results and errors. EvaluatedModelServiceImpl stores it as an OverlayEvaluation.
 */
public class EvaluatedModel
{
	private EcoModel model;
	private Snapshot blueprint;
	private Overlay overlay;
	private long id;
	private Date dateCreated;
	private String applicationName;
	private String overlayTypeName;
	private HashMap evaluatedOverlayResults = new HashMap();
	private EvaluationResult evalResult;
	private Set<EvaluatedError> evaluatedErrors = new HashSet<EvaluatedError>();

	public EvaluatedModel(EcoModel model, Snapshot blueprint, Overlay overlay)
	{
		this.model = model;
		this.blueprint = blueprint;
		this.overlay = overlay;
	}

	public EcoModel getModel()
	{
		return model;
	}

	public Snapshot getBlueprint()
	{
		return blueprint;
	}

	public Overlay getOverlay()
	{
		return overlay;
	}

	/** The db id of the stored evaluation. */
	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public Date getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getOverlayTypeName()
	{
		return overlayTypeName;
	}

	public void setOverlayTypeName(String overlayTypeName)
	{
		this.overlayTypeName = overlayTypeName;
	}

	/** The overlay results, value by result name. */
	public HashMap getEvaluatedOverlayResults()
	{
		return evaluatedOverlayResults;
	}

	/** Puts the result's value under its name. */
	public void addEvaluatedOverlayResult(EvaluatedOverlayResult result)
	{
		evaluatedOverlayResults.put(result.getName(), result.getValue());
	}

	public void setEvalResult(EvaluationResult evalResult)
	{
		this.evalResult = evalResult;
	}

	/** The ConstraintResults of the evaluation result; null without one. */
	public List getAllConstraintsResults()
	{
		return evalResult == null ? null : evalResult.getConstraintResults();
	}

	/** Never null. */
	public Set<EvaluatedError> getEvaluatedErrors()
	{
		return evaluatedErrors;
	}

	public void setEvaluatedErrors(Set<EvaluatedError> evaluatedErrors)
	{
		this.evaluatedErrors = evaluatedErrors;
	}
}
