/*
 * Records one error met during an evaluation, with its message, message arguments and type, plus a
 * link back to its OverlayEvaluation. OverlayEvaluation and EvaluatedModel keep these in HashSets.
 * No equals or hashCode is defined here, so two errors with the same text stay separate entries.
 */
package motive.ecosystem.evaluation;

/**
 * An error met while evaluating, stored with the evaluation.
 */
public class EvaluatedError
{
	private Long dbId;
	private String errorMessage;
	/**
	 * This is a single String, so several arguments have to be packed into it by whoever sets it.
	 */
	private String errorMessageArguments;
	private String errorType;
	private OverlayEvaluation overlayEvaluation;

	public Long getDbId()
	{
		return dbId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public String getErrorMessageArguments()
	{
		return errorMessageArguments;
	}

	public void setErrorMessageArguments(String errorMessageArguments)
	{
		this.errorMessageArguments = errorMessageArguments;
	}

	public String getErrorType()
	{
		return errorType;
	}

	public void setErrorType(String errorType)
	{
		this.errorType = errorType;
	}

	public OverlayEvaluation getOverlayEvaluation()
	{
		return overlayEvaluation;
	}

	public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation)
	{
		this.overlayEvaluation = overlayEvaluation;
	}
}
