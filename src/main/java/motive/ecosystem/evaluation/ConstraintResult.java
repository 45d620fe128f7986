package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.Constraint;
import motive.ecosystem.Overlay;

/**
 * The outcome of one constraint of an overlay, with the actions it triggered.
 */
public class ConstraintResult
{
	/** The constraint id of a result whose constraint has no id (a simulated constraint). */
	private static final String SIMULATED_CONSTRAINT_ID = "SIMULATED";

	private Constraint constraint;
	private String clusterId;
	private String result;
	private String state;
	private String errorType;
	private String message;
	private String context;
	private List evaluatedActions = new ArrayList();

	public ConstraintResult(Overlay overlay, Constraint constraint, String clusterId, String result, String state,
		String errorType, String message)
	{
		this.constraint = constraint;
		this.clusterId = clusterId;
		this.result = result;
		this.state = state;
		this.errorType = errorType;
		this.message = message;
	}

	/** The id of the constraint, or "SIMULATED" for a constraint without an id. */
	public String getConstraintId()
	{
		if (constraint == null || constraint.getId() == null)
			return SIMULATED_CONSTRAINT_ID;
		return constraint.getId();
	}

	public String getClusterId()
	{
		return clusterId;
	}

	public String getResult()
	{
		return result;
	}

	public String getState()
	{
		return state;
	}

	public String getErrorType()
	{
		return errorType;
	}

	public String getMessage()
	{
		return message;
	}

	/** The id of the element the constraint was evaluated for. */
	public String getContext()
	{
		return context;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public List getEvaluatedActions()
	{
		return evaluatedActions;
	}

	public void addEvaluatedAction(EvaluatedAction action)
	{
		evaluatedActions.add(action);
	}
}
