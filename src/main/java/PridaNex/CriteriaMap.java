package PridaNex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * <code>CriteriaMap</code> is used to represent an actual instance of the criteria that is
 * associated with a type of criteria. So within an <code>CriteriaMap</code> there can only be
 * one criteria of each key (of ColumnRef). For example the following <code>CriteriaMap</code>
 * (i.e., tree map) can be used to represent the conditional expression:
 * Name like Mi* or Name like Pe*.
 */
@SuppressWarnings("serial")
class CriteriaMap extends TreeMap<ColumnRef, ColumnCriteria> 
{
	
	private final TableSchema schema;
	/**
	 * Holds the Logic for each column. A column missing here reads as AND.
	 */
	private final Hashtable<ColumnRef, Logic> combinators;	
	
	
	/**
	 * Initializes a new instance of <code>CriteriaMap</code> with the
	 * specified criteria.
	 * @param key The column.
	 * @param criteria The criteria.
	 * @param schema The table configuration.
	 */
	public CriteriaMap(ColumnRef key, ColumnCriteria criteria, TableSchema schema)
	{
		this(key, criteria, schema, Logic.AND);
	}

	/**
	 * Initializes a new instance of <code>CriteriaMap</code> with the
	 * specified criteria and specified logic.	 
	 * @param key The column.
	 * @param criteria The criteria.
	 * @param schema The table configuration.
	 * @param logic The logic to combine this with other criteria
	 */
	public CriteriaMap(ColumnRef key, ColumnCriteria criteria, TableSchema schema, Logic logic)
	{
		// Key order and key equality come from the schema's column comparator, so containsKey
		// matches columns through that comparator.
		super(schema.getColumnComparator());
		this.schema = schema;
		combinators = new Hashtable<ColumnRef, Logic>();
		putEntry(key, criteria, logic);
	}
	
	/**
	 * Gets the mode for this entire set.
	 */	
	public Logic getMode()
	{
		// NULL means no column has been seen yet. An empty map yields AND. Example: {AND, AND}
		// gives AND, while {AND, OR} gives MIXED.
		Logic mode = Logic.NULL;
		
		for (ColumnRef key : keySet()) {
			Logic logic = getCombinator(key);
			if (logic == Logic.MIXED)
				return Logic.MIXED;
			
			if (mode == Logic.NULL) {
				mode = logic;
				continue;
			}				
			
			if (mode != logic)
				return Logic.MIXED;				
		}
		
		return (mode == Logic.NULL ? Logic.AND : mode);
	}

	/**
	 * Gets the combination mode for this entry.
	 */
	private Logic getCombinator(ColumnRef key)
	{
		return getCombinatorOrDefault(key, Logic.AND);
	}
	
	private Logic getCombinatorOrDefault(ColumnRef key, Logic defaultLogic)
	{
		return (combinators.containsKey(key) ? combinators.get(key) : defaultLogic);
	}
	
	/**
	 * Adds or replaces an entry with the specified logic.
	 */
	private void putEntry(ColumnRef key, ColumnCriteria criteria, Logic logic)
	{
		put(key, criteria);
		combinators.put(key, logic);
	}
	
	/***
	 * Computes the merged logic operation when combining two criteria sets.
	 */
	private Logic mergeLogic(Logic logic1, Logic logic2)
	{
		// NULL acts as the identity value. Equal values stay the same, and differing values become
		// MIXED.
		if (logic1 == Logic.NULL)
			return logic2;
		else if (logic2 == Logic.NULL)
			return logic1;
		else if (logic1 == logic2)
			return logic1;
		else
			return Logic.MIXED;
	}

	/**
	 * Intersects this set with another CriteriaMap. The criteria of columns present
	 * in both sets are intersected.
	 */
	public CriteriaMap intersect(CriteriaMap other, OptimizationMode optimization, QueryContext context) throws Exception 
	{
		Checks.check(optimization == OptimizationMode.ValuePropagation ||
				optimization == OptimizationMode.Optimized);
			
		CriteriaMap result = null;
		
		// For each column here, compute the intersections with the corresponding column in the
		// other map
		for (ColumnRef key : keySet()) 
		{
			// A column missing from other is intersected with null. A null result drops the column
			// from the result.
			ColumnCriteria criteria = get(key).intersect(
				(other != null && other.containsKey(key) ? other.get(key) : null),
				 optimization, context, schema);
			
			// If the criteria is now empty, skip this column
			if (criteria == null)
				continue;				
			
			// Compute the new logic
			Logic logic;
			if (other == null) {
				logic = getCombinator(key);
			} else {
				Logic logic1 = getCombinator(key);
				// When other lacks the key, logic1 is the default, so the merge keeps logic1
				// unchanged.
				Logic logic2 = other.getCombinatorOrDefault(key, logic1);					
				logic = mergeLogic(logic1, logic2);
			}
		
			// Add the column to the result
			if (result == null) {
				result = new CriteriaMap(key, criteria, schema, logic);
			} else {
				result.putEntry(key, criteria, logic);
			}
		}		
		
		// If there is a second criteria set then pull any criteria there
		// that come from columns we don't have into the result
		if (other != null) 
		{
			for (ColumnRef key : other.keySet()) 
			{
				// Skip items already on the result set
				if (containsKey(key))
					continue;
				
				// Extract the criteria from the second set				
				ColumnCriteria criteria = other.get(key);
				
				// Columns found only in other still go through intersect with null, so they are
				// handled the same way as the columns above.
				criteria = criteria.intersect(
					null, optimization, context, schema);	
				
				if (criteria == null)
					continue;				
				
				Logic logic = other.getCombinator(key);
				if (result == null) {
					result = new CriteriaMap(key, criteria, schema, logic);
				} else {
					result.putEntry(key, criteria, logic);
				}					
			}
		}
		
		// Null when every column was dropped, including when this map is empty and other is null.
		return result;
	}	

	
	/**
	 * Unions this set with another CriteriaMap. The criteria of columns present
	 * in both sets are unioned.
	 */
	public CriteriaMap union(CriteriaMap other, OptimizationMode optimization, QueryContext context) throws Exception 
	{
		Checks.check(optimization == OptimizationMode.ValuePropagation ||
				optimization == OptimizationMode.Optimized);		
			
		CriteriaMap result = null;
		
		// For each column here, compute the unions with the corresponding column in the
		// other map
		for (ColumnRef key : keySet()) 
		{
			// Union in any other... if not present in other, then this is unmatched by
			// other but when unioned, that's ok.
			ColumnCriteria criteria = get(key).union(
				(other != null && other.containsKey(key) ? other.get(key) : null),
				optimization, context, schema);
			
			// If the criteria is now empty, skip this column
			if (criteria == null)
				continue;				
			
			// Compute the new logic
			Logic logic;
			if (other == null || !other.containsKey(key)) {
				// For a column on one side only, OR is merged with its own logic: OR stays OR,
				// while AND becomes MIXED.
				logic = mergeLogic(Logic.OR, getCombinator(key));
			} else {
				Logic logic1 = getCombinator(key);
				Logic logic2 = other.getCombinator(key);					
				// For a column on both sides, the result is AND only when both sides were AND. Any
				// other combination gives MIXED.
				logic = mergeLogic(Logic.AND, mergeLogic(logic1, logic2));
			}
		
			// Add the column to the result
			if (result == null) {
				result = new CriteriaMap(key, criteria, schema, logic);
			} else {
				result.putEntry(key, criteria, logic);
			}
		}		
		
		// If there is a second criteria set then pull any criteria there
		// that come from columns we don't have into the result
		if (other != null) 
		{
			for (ColumnRef key : other.keySet()) 
			{
				// Skip items already on the result set, because we will or have
				// unioned them above
				if (containsKey(key))
					continue;
				
				// Extract the criteria from the second set				
				ColumnCriteria criteria2 = other.get(key);
				// Same rule as for one-sided columns above: AND becomes MIXED, OR stays OR.
				Logic logic = mergeLogic(Logic.OR, other.getCombinator(key));
				criteria2 = criteria2.union(null, optimization, context, schema);	
				if (criteria2 == null)
					continue;
				
				if (result == null) {
					result = new CriteriaMap(key, criteria2, schema, logic);
				} else {
					result.putEntry(key, criteria2, logic);
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Resolves all items in the criteria map. 
	 */
	public CriteriaMap resolveAll(OptimizationMode optimization, QueryContext context) throws Exception 
	{
		CriteriaMap result = null;		
		
		for (ColumnRef key : keySet()) 
		{
			ColumnCriteria criteria = get(key).resolve(optimization, context, schema);
			
			// If the criteria is now empty, skip this column
			if (criteria == null)
				continue;	
			
			Logic logic = getCombinator(key);
		
			// Add the column to the result
			if (result == null) {
				result = new CriteriaMap(key, criteria, schema, logic);
			} else {
				result.putEntry(key, criteria, logic);
			}
		}		

		return result;
	}

	/**
	 * The criteria map of NOT this: each column's criteria negated, AND and OR swapped (De Morgan).
	 */
	public CriteriaMap negateAll(OptimizationMode optimization, QueryContext context) throws Exception
	{
		CriteriaMap result = null;
		for (ColumnRef key : keySet())
		{
			ColumnCriteria criteria = get(key).negate();
			// A null from negate skips resolve, and the column is dropped.
			criteria = criteria == null ? null : criteria.resolve(optimization, context, schema);
			if (criteria == null)
				continue;
			// AND and OR swap places. MIXED and NULL both become MIXED.
			Logic logic = getCombinator(key) == Logic.AND ? Logic.OR : getCombinator(key) == Logic.OR ? Logic.AND : Logic.MIXED;
			if (result == null)
				result = new CriteriaMap(key, criteria, schema, logic);
			else
				result.putEntry(key, criteria, logic);
		}
		return result;
	}

	/**
	 * Renumbers all items referencing the specified table to an index.
	 */
	public void remapIndices(TableRef tableRef, int index)
	throws Exception 
	{
		for (ColumnCriteria criteria : values()) 
		{
			ColumnRef key = criteria.getColumn();
			// Both each criteria's own column and every qualifier's column are renumbered. Table
			// names are compared through namesMatch.
			if (ComparatorUtils.namesMatch(key.getTableName(), tableRef.getName()))
				key.setIndex(index);
			
			Iterator groups = criteria.iterator();
			
			while (groups.hasNext()) 
			{
				CriteriaGroup group = (CriteriaGroup)groups.next();
				
				for (Qualifier qual: group) 
				{
					ColumnRef c = qual.getColumn();
					if (ComparatorUtils.namesMatch(c.getTableName(), tableRef.getName()))
						c.setIndex(index);
				}
			}
		}
	}	
	
	/**
	 * Remove items in this criteria map for which the criteria has no items.
	 *
	 * @return The pruned criteria map or null if all items were pruned.
	 */
	public CriteriaMap prune(OptimizationMode optimization)
	{
		List<ColumnRef> toPrune = null;
		
		// Pull keys for columns with empty sets
		for (ColumnRef key : keySet())
		{
			ColumnCriteria criteria = get(key);
			
			// The result of simplify is only tested here; the stored criteria are not replaced.
			if (criteria.size() == 0 || criteria.simplify(optimization) == null) 
			{			
				if (toPrune == null)
					toPrune = new ArrayList<ColumnRef>();
				toPrune.add(key);
			}		
		}
		
		// Keys are collected first and removed afterwards, because removing while iterating keySet
		// would break the iteration.
		if (toPrune == null) {
			return this;
		} 
		else if (toPrune.size() == size()) {
			// Null when every column would be pruned. Otherwise the map is pruned in place and
			// this is returned.
			return null;
		}
		
		// Remove and return
		for (ColumnRef key : toPrune)
			remove(key);
		return this;
	}

	/**
	 * Gets the schema associated with this criteria map.
	 */
	public TableSchema getSchema() {
		return schema;
	}
	
	enum Logic
	{
		AND,
		OR,
		MIXED,
		/**
		 * NULL means no logic yet. It is the starting value in getMode and the identity value in
		 * mergeLogic.
		 */
		NULL	
	}	
}
