/*
 * Joins rows by a merge condition built from query criteria: equality tests between each master
 * key on the left and the matching column of the right table, combined with AND.
 * initializeMergeJoin must run before rows are joined. nextRow falls back to that condition when
 * the base operator finds no row, and fillRows adds an unmatched left row padded with null for
 * left joins.
 */
package PridaNex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class MergeJoinOperator
	extends JoinOperator
{
	// The list of master keys
	private List<ColumnKey> masterKeys;
	// The join condition built by initializeMergeJoin
	private ConditionExpression currentCondition;

	MergeJoinOperator (List<ColumnKey> masterKeys, QueryNode parent)
	{
		super(parent);
		this.masterKeys = masterKeys;
	}

	private ConditionExpression combineConditions (ConditionExpression condition,
		ConditionExpression otherCondition)
	{
		// Conditions nest to the left: adding c3 to c1 AND c2 gives (c1 AND c2) AND c3.
		if (condition == null)
		{
			return otherCondition;
		}
		else
		{
			LogicalCriterion andCriterion = new LogicalCriterion(condition.getCriterion(), LogicalOperator.And, otherCondition.getCriterion());

			LogicalCondition function =
				new LogicalCondition(andCriterion, null, null, false);
			function.setLeftCondition(condition);
			function.setRightCondition(otherCondition);
			return function;
		}
	}

	/**
	 * Returns true if and only if the given pair of rows evaluates to true for
	 * the stored join condition.
	 *
	 * @param combined
	 *            The pair of rows to evaluate for merge join condition.
	 *
	 * @return True if evaluates to true or false otherwise.
	 */
	private boolean evaluatesToTrue (NodeList combined)
         throws Exception
	{
		// With no stored condition nothing matches, and only LogicValue.TRUE counts as a match.
		return currentCondition != null &&
			currentCondition.evaluate(combined).equals(LogicValue.TRUE);
	}

	void initializeMergeJoin (CriteriaMap criteria,
		int rightTableStartIndex) throws Exception
	{
		HashSet matchedKeys = null;
		boolean completed = false;

		try
		{
			if (criteria != null)
			{
				matchedKeys = new HashSet();
				ConditionExpression cond = null;
				for (ColumnRef key : criteria.keySet())
				{
					ColumnCriteria criteriaAndParams = criteria.get(key);
					ColumnKey rightKey = key.getColumn().duplicate();
					// Right-table columns sit after the left ones in the combined row, so
					// positions shift; a column at position 1 with a right start index of 3
					// becomes position 4.
					rightKey.setPosition(rightKey.getPosition() +
						rightTableStartIndex);
                    // Only the first condition group is matched
                    Iterator groups = criteriaAndParams.iterator();
                    if (groups.hasNext())
                    {
                        for(Qualifier condition : (CriteriaGroup) groups.next())
                        {
                            if (condition.getOperator() != ComparisonOperator.EQUAL)
                                continue;

                            for (ColumnKey masterKey : masterKeys)
                            {
                                ColumnKey leftKey = condition.getReference().getColumn();

                                // The qualifier's column must match a master key by both column
                                // name and table name; each match records the key and adds one
                                // equality condition.
                                if (!NameMatcher.matches(leftKey.getColumnName(), masterKey.getColumnName()) ||
                                    !NameMatcher.matches(leftKey.getTable().getTableName(), masterKey.getTable().getTableName()))
                                    continue;

                                matchedKeys.add(masterKey);

                                ColumnKey leftCopy = leftKey.duplicate();
                                ComparisonCriterion equalsCriterion = new ComparisonCriterion(leftCopy.toOperand(),
                                    ComparisonOperator.EQUAL, rightKey.toOperand());
                                ComparisonCondition function = new ComparisonCondition(equalsCriterion,
                                    null, null, false);
                                function.setLeftColumn(leftCopy);
                                function.setRightColumn(rightKey);
                                function.setSchema(criteria.getSchema());
                                cond = combineConditions(cond, function);
                            }
                        }
                    }
				}
				currentCondition = cond;
			}
			completed = true;
		}
		finally
		{
			// The join is accepted only when the set of matched keys is as large as the master key
			// list and a condition exists; a null criteria map always fails here. The exception is
			// thrown only when the try block finished, so an exception already propagating is not
			// replaced.
			if (matchedKeys == null || matchedKeys.size() != masterKeys.size() ||
				currentCondition == null)
			{
				currentCondition = null;
				if (completed)
					throw new Exception("Master keys cannot be joined by merge join");
			}
		}
	}

	/**
	 * Returns the next joined row; falls back to the join condition when the
	 * base operator returns none.
	 */
	@Override
	protected NodeList nextRow (NodeList currentLeft,
		NodeList currentRight, NodeList output) throws Exception
	{
		NodeList rowNodeList = super.nextRow(currentLeft, currentRight,
			output);
		if (rowNodeList != null)
		{
			return rowNodeList;
		}
		else
		{
			// When the base operator yields nothing, the pair is combined and kept only if the
			// merge condition is true, whatever the join type.
			NodeList combined = combineRows(currentLeft, currentRight);
			if (!evaluatesToTrue(combined))
			{
				return null;
			}
			else if (getJoinType() == JoinType.LEFT)
			{
				return combined;
			}
			else
			{
				return combined;
			}
		}
	}

	@Override
	public void fillRows (NodeList input, List<NodeList> output) throws Exception
	{
		super.fillRows(input, output);
		// A left join with no matches still emits the input row combined with a null right side.
		if (output.size() == 0 && getJoinType() == JoinType.LEFT)
		{
			output.add(combineRows(input, null));
		}
	}
}
