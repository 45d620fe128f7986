package motive.ecosystem.evaluation;

/**
 * An action a constraint result triggered. Actions whose category contains "Immediate" are not
 * stored.
 */
public class EvaluatedAction
{
	private Long dbId;
	private String category;
	private EvaluatedConstraint evaluatedConstraint;

	public Long getDbId()
	{
		return dbId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public EvaluatedConstraint getEvaluatedConstraint()
	{
		return evaluatedConstraint;
	}

	public void setEvaluatedConstraint(EvaluatedConstraint evaluatedConstraint)
	{
		this.evaluatedConstraint = evaluatedConstraint;
	}
}
