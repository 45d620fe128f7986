/*
 * One name/value pair of an evaluation's results in stored form, linked back to its
 * OverlayEvaluation. EvaluatedModel keeps such pairs in a map keyed by name instead.
 */
package motive.ecosystem.evaluation;

/**
 * One named result value of a stored evaluation.
 */
public class EvaluatedOverlayResult
{
	private Long dbId;
	private String name;
	/**
	 * Typed as Object, so setValue accepts any value; nothing in this class enforces the
	 * Serializable rule.
	 */
	private Object value;
	private OverlayEvaluation overlayEvaluation;

	public Long getDbId()
	{
		return dbId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** Stored serialized, so it must be Serializable. */
	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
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
