/*
 * Collects an evaluation's ConstraintResults in the order they are added.
 */
package motive.ecosystem.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * The constraint results of one evaluation.
 */
public class EvaluationResult
{
	private List constraintResults = new ArrayList();

	public void addConstraintResult(ConstraintResult constraintResult)
	{
		constraintResults.add(constraintResult);
	}

	/**
	 * This is package-private, so outside code reaches this same live list through
	 * EvaluatedModel.getAllConstraintsResults.
	 */
	List getConstraintResults()
	{
		return constraintResults;
	}
}
