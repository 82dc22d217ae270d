package PridaNex;

import java.util.ArrayList;
import java.util.List;
import PridaNex.CriteriaMap.Logic;

/**
 * One SQL predicate with a three-state value (null is unknown, TRUE or FALSE when
 * constant-folded), an active flag and an optional CriteriaMap used to rewrite combinations.
 */
class SqlCondition
{
   public SqlCondition(boolean active, String sql, Boolean value, boolean disjunction, CriteriaMap constraints)
   {
      this.active = active;
      sqlText = sql;
      // A blank predicate becomes 1=1, so joined text never contains an empty operand.
      if (ComparatorUtils.isBlank(sqlText))
         sqlText = "1=1";
      criteriaMap = constraints;
      this.value = value;
      this.disjunction = disjunction;
   }

   private static String joinSql(SqlCondition A, SqlCondition B, String
         separator)
   {
      // An inactive side always contributes 1=1, whatever the separator. Example: active "x>1" AND
      // inactive gives "(x>1 AND 1=1)".
      String expA = A.isActive() ? A.getSql() : "1=1";
      String expB = B.isActive() ? B.getSql() : "1=1";
      return "(" + expA + separator + expB + ")";
   }

   public Boolean getValue()
   {
      return this.value;
   }

   public String getSql()
   {
      return this.sqlText;
   }

   public boolean isActive()
   {
      return this.active;
   }

   public boolean isUnknown()
   {
      return this.value == null;
   }

   public boolean isFalse()
   {
      return this.value != null && this.value.equals(Boolean.FALSE);
   }

   public boolean isTrue()
   {
      return this.value != null && this.value.equals(Boolean.TRUE);
   }

   /**
    * Results are appended to outputBuffer, not returned, because expanding combo sets can yield
    * several conditions for one AND.
    */
   public void andInto(SqlCondition A, List<SqlCondition> outputBuffer, ExpressionNode node) throws Exception
   {
      Boolean resultValue = null;
      // A constant TRUE operand is dropped. If the other side is unknown, that same object is
      // added unchanged.
      if (isTrue())
      { // TRUE and A ---> consume trivial atom A
         if (A.isUnknown())
         {
            outputBuffer.add(A);
            return;
         }
         resultValue = A.value;
      }
      else if (A.isTrue())
      { // B and TRUE ---> consume trivial atom B
         if (isUnknown())
         {
            outputBuffer.add(this);
            return;
         }
         resultValue = this.value;
      }
      else if (isFalse() || A.isFalse())
      { // B and FALSE or FALSE and A --> value is false
         resultValue = Boolean.FALSE;
      }
      boolean newActive = this.active && A.active;
      boolean orCondition = disjunction || A.disjunction;
      CriteriaMap newCond = null;
      String expression = null;
      // Criteria are intersected only while the value is still unknown and both sides are active
      // with maps.
      if ((resultValue == null) && newActive && this.criteriaMap != null && A.criteriaMap != null)
         newCond = this.criteriaMap.intersect(A.criteriaMap, OptimizationMode.ValuePropagation, node
               .getOptions());
      StringBuilder sql = null;
      if (newCond != null)
      { // Note: newCond can be contradiction, in which case key-value pairs are unavailable
         Logger2 log = LogUtils.getLogger(node.getContext());
         String separator = separator(newCond, " AND ");
         List<List<ColumnCriteria>> comboset = null;
         List<ColumnCriteria> singlePredicates = null;
         // A null separator (neither pure AND nor pure OR) skips the rewrite, and the plain
         // textual join is used.
         if (separator != null)
            for (ColumnCriteria cond : newCond.values())
            {
               // If there is a contradiction, then the whole gamut cannot be satisfied
               if (cond.isContradiction())
               {
                  // One contradictory column makes the whole AND false. The map is dropped and the
                  // SQL falls back to the textual join.
                  resultValue = Boolean.FALSE;
                  newCond = null;
                  sql = null;
                  comboset = null;
                  log.log(Messages.CONTRADICTION, LogLevel.WARNING);
                  break;
               }
               List<ColumnCriteria> comboList = cond.expand(node);
               // If list is null or contains a single element, then handle 'cond' later as single predicate
               if (comboList == null || comboList.size() <= 1)
               {
                  if (singlePredicates == null)
                     singlePredicates = new ArrayList<ColumnCriteria>();
                  String s = cond.getSql();
                  sql = (sql == null) ? new StringBuilder().append("(").append(s).append(")") : sql.append(separator).append(
                        "(").append(s).append(")");
                  singlePredicates.add(cond);
                  continue;
               }
               // Else, save the combo-set list for processing
               if (comboset == null)
                  comboset = new ArrayList<List<ColumnCriteria>>();
               comboset.add(comboList);
            }
         // If there are combo-sets, expand the clause
         if (comboset != null && outputBuffer != null)
         {
            List<SqlCondition> result = new ArrayList<SqlCondition>();
            for (List<ColumnCriteria> combo : comboset)
            {
               List<SqlCondition> comboConditions = toConditions(combo, node);
               result = combine(comboConditions, result, node);
            }
            if (singlePredicates != null)
            {
               List<SqlCondition> singleConditions = toConditions(singlePredicates, node);
               result = combine(singleConditions, result, node);
            }
            outputBuffer.addAll(result);
            return;
         }
         // The rewritten SQL is only compared with the plain AND when logging is on. A mismatch is
         // logged and never changes the result.
         if (!(log instanceof NullLogger) && sql != null)
         {
            expression = getSql();
            String otherSql = A.getSql();
            String sqlQuestion = "(" + expression + ") AND (" + otherSql + ")";
            if (!ComparatorUtils.sameSql(sql.toString(), sqlQuestion)) // SQL statements do not match?
               log.log(Messages.SQL_MISMATCH.format(sql.toString() + Messages.SQL_MISMATCH_SEPARATOR.getText() + sqlQuestion + Messages.SQL_MISMATCH_SUFFIX
                     .getText()), LogLevel.WARNING);
         }
      }
      // Join sql using logical AND
      if (sql == null)
      {
         // A AND A is A. The identical operand is not repeated.
         if (ComparatorUtils.sameSql(getSql(), A.getSql())) // no point writing A and A
         {
            outputBuffer.add(this);
            return;
         }
         sql = new StringBuilder(joinSql(this, A, " AND "));
      }
      // Save resulting SQL expression
      outputBuffer.add(new SqlCondition(newActive, sql.toString(), resultValue, orCondition, newCond));
   }

   private List<SqlCondition> toConditions(List<ColumnCriteria> comboCriteria, ExpressionNode node) throws Exception
   {
      List<SqlCondition> result = new ArrayList<SqlCondition>();
      for (ColumnCriteria cond : comboCriteria)
      {
         String expr = cond.getSql();
         // Each alternative gets its own one-column map on the shared schema, is unknown and is
         // flagged as a disjunction. This needs criteriaMap to be non-null.
         CriteriaMap newKVP = new CriteriaMap(cond.getColumn(), cond, criteriaMap.getSchema());
         SqlCondition comboCondition = new SqlCondition(true, expr, null, true, newKVP);
         result.add(comboCondition);
      }
      return result;
   }

   private List<SqlCondition> combine(List<SqlCondition> clause1, List<SqlCondition> clause2, ExpressionNode node) throws Exception
   {
      // The first list becomes the accumulator. clause2 is filled in place and returned.
      if (clause2.isEmpty())
      {
         clause2.addAll(clause1);
         return clause2;
      }
      ArrayList<SqlCondition> result = new ArrayList<SqlCondition>();
      // Cross product: |clause1| * |clause2| andInto calls, all appended to one list.
      for (SqlCondition condition1 : clause1)
         for (SqlCondition condition2 : clause2)
            condition2.andInto(condition1, result, node);
      return result;
   }

   private String separator(CriteriaMap query, String defValue)
   {
      String separator = null;
      if (query == null)
         separator = defValue;
      else
      {
         Logic mode = query.getMode();
         separator = (mode == Logic.OR) ? " OR " : ((mode == Logic.AND) ? " AND " : null);
      }
      return separator;
   }

   public SqlCondition orWith(SqlCondition B, boolean mergeUnk, ExpressionNode node) throws Exception
   {
      // Unless mergeUnk is set, two unknown operands where either is a disjunction yield null, and
      // callers must accept null.
      if (!mergeUnk && (this.disjunction || B.disjunction))
         if (B.isUnknown() && isUnknown())
            return null;
      Boolean resultValue = null;
      // FALSE OR an unknown B returns B itself.
      if (isFalse())
      { // FALSE or B ---> consume trivial atom A
         if (B.isUnknown())
            return B;
         resultValue = B.getValue();
      }
      else if (B.isFalse())
      { // A or FALSE ---> consume trivial atom B
         if (isUnknown())
            return this;
         resultValue = getValue();
      }
      else if (isTrue() || B.isTrue())
      { // A or TRUE, or TRUE or B
         // The value folds to TRUE, but the SQL is still the textual OR of both sides.
         resultValue = Boolean.TRUE;
      }
      boolean shouldBeActive = isActive() && B.isActive();
      CriteriaMap newCond = null;
      String condition = "";
      StringBuilder sql = null;
      if (resultValue == null) // value is supposed to be unknown
      {
         // If both clauses are active, nodes have backed atoms
         if (shouldBeActive)
            if (this.criteriaMap != null && B.criteriaMap != null)
               newCond = this.criteriaMap.union(B.criteriaMap, OptimizationMode.ValuePropagation, node
                     .getOptions());
         if (newCond != null)
         { // Note: newCond can be contradiction, in which case key-value pairs are unavailable
            String separator = separator(newCond, " OR ");
            if (separator != null)
               for (ColumnCriteria cond : newCond.values())
               {
                  if (cond.isContradiction())
                     continue;
                  String s = cond.getSql();
                  sql = (sql == null) ? new StringBuilder().append("(").append(s).append(")") : sql.append(
                        separator).append("(").append(s).append(")");
               }
            // If every unioned criterion is contradictory, the OR is FALSE.
            if (separator != null && sql == null)
            {
               sql = new StringBuilder("FALSE");
               resultValue = Boolean.FALSE;
            }
            // If we are logging, then assert that initial calculation exhibits the same expression
            Logger2 log = LogUtils.getLogger(node.getContext());
            if (!(log instanceof NullLogger) && sql != null)
            {
               condition = getSql();
               String otherSql = B.getSql();
               condition = "(" + condition + ") OR (" + otherSql + ")";
               if (!ComparatorUtils.sameSql(sql.toString(), condition))
                  log.log(Messages.SQL_MISMATCH.format(sql.toString() + Messages.SQL_MISMATCH_SEPARATOR.getText() + condition + Messages.SQL_MISMATCH_SUFFIX
                        .getText()), LogLevel.WARNING);
            }
         }
      }
      // Join sql using logical OR
      if (sql == null)
         sql = new StringBuilder(joinSql(this, B, " OR "));
      // Save resulting SQL expression
      return new SqlCondition(shouldBeActive, sql.toString(), resultValue, false, newCond);
   }

   /**
    * Mutates this condition in place and returns it.
    */
   public SqlCondition negate(ExpressionNode node) throws Exception
   {
    String expr = ( sqlText != null ) ? "NOT (" + sqlText + ")" : null;
    sqlText = expr;
    // An inactive clause keeps its map, and its value is forced to TRUE regardless of the old
    // value.
    if( !isActive() )
    {
     value = Boolean.TRUE;
     return this;
    }
    // Negate Boolean operand
    if( isTrue() )    // NOT TRUE = FALSE
      value = Boolean.FALSE;
    else if( isFalse())
      value = Boolean.TRUE;
    StringBuilder sql = null;
    // Attempt to convert complex negation into simple ones
    CriteriaMap newCond =
      (criteriaMap == null ) ? null : criteriaMap.negateAll( OptimizationMode.ValuePropagation, node.getOptions());
    if( newCond != null)      // the clause may become a contradiction
    {
     String separator = separator(newCond, " AND ");
     if( separator != null )  // null when the negated criteria mix AND and OR
       for( ColumnCriteria cond: newCond.values() )
       {
        // A contradictory or blank criterion abandons the rewrite. NOT (original) is kept and the
        // map is cleared.
        if( cond.isContradiction() )
        { // use original clause
          sql = null;
          newCond = null;
          break;
        }
        String s = cond.getSql();
        if( ComparatorUtils.isBlank(s) )
        { // use original clause
          sql = null;
          newCond = null;
          break;
        }
        sql = sql == null ? new StringBuilder().append("(").append(s).append(")") :
                            sql.append(separator).append("(").append(s).append(")");
       }
     // If we are logging, then assert that initial calculation exhibits the same expression
     Logger2 log = LogUtils.getLogger(node.getContext());
     if( !(log instanceof NullLogger) && sql != null )
     {
      if( ! ComparatorUtils.sameSql(sql.toString(), expr) )   // the SQL expressions do not match?
        log.log( Messages.SQL_MISMATCH.format(sql.toString() + Messages.SQL_MISMATCH_SEPARATOR.getText() + expr +
                                       Messages.SQL_MISMATCH_SUFFIX.getText()), LogLevel.WARNING);
     }
    }
    if( sql != null )
      sqlText = sql.toString();
    // Revised query with negated SQL
    criteriaMap = newCond;
    return this;
   }

   private final boolean active;
   private final boolean disjunction;
   private String sqlText;
   private Boolean value;
   private CriteriaMap criteriaMap;
}
