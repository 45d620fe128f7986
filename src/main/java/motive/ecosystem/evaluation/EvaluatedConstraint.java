/*
 * Holds one constraint outcome in the form stored under an OverlayEvaluation, together with the
 * actions kept for it. Its cluster, context, constraint id, message, error type, result and state
 * fields have the same names as the values a ConstraintResult carries. Per EvaluatedAction,
 * actions whose category contains "Immediate" are not kept, so this list can be shorter than the
 * ConstraintResult's.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored constraint result with its stored actions.
 */
public class EvaluatedConstraint
{
	private Long dbId;
	private String clusterID;
	private String contextID;
	private String modelConstraintID;
	private String message;
	private String errorType;
	private String result;
	private String state;
	/**
	 * This is the back reference to the owning evaluation.
	 * OverlayEvaluation.addEvaluatedConstraint only appends, so this field has to be set
	 * separately.
	 */
	private OverlayEvaluation overlayEvaluation;
	/**
	 * The list starts empty. setEvaluatedActions replaces it, and addEvaluatedAction then appends
	 * to whatever list was set last, so a list passed in must accept add.
	 */
	private List evaluatedActions = new ArrayList();

	public Long getDbId()
	{
		return dbId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public String getClusterID()
	{
		return clusterID;
	}

	public void setClusterID(String clusterID)
	{
		this.clusterID = clusterID;
	}

	public String getContextID()
	{
		return contextID;
	}

	public void setContextID(String contextID)
	{
		this.contextID = contextID;
	}

	/** The constraint's id in the overlay, or "SIMULATED". */
	public String getModelConstraintID()
	{
		return modelConstraintID;
	}

	public void setModelConstraintID(String modelConstraintID)
	{
		this.modelConstraintID = modelConstraintID;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getErrorType()
	{
		return errorType;
	}

	public void setErrorType(String errorType)
	{
		this.errorType = errorType;
	}

	public String getResult()
	{
		return result;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public OverlayEvaluation getOverlayEvaluation()
	{
		return overlayEvaluation;
	}

	public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation)
	{
		this.overlayEvaluation = overlayEvaluation;
	}

	public List getEvaluatedActions()
	{
		return evaluatedActions;
	}

	public void setEvaluatedActions(List evaluatedActions)
	{
		this.evaluatedActions = evaluatedActions;
	}

	public void addEvaluatedAction(EvaluatedAction action)
	{
		evaluatedActions.add(action);
	}
}
