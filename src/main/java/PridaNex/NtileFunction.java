/*
 * Checks and configures the NTILE function. validateArguments rejects a missing argument,
 * DISTINCT, use in an inner scope and non-standalone expressions. applyArgument accepts only a
 * positive INTEGER or BIGINT. It then passes that value, with the context's row count and row
 * number, to the function's NtileState.
 */
package PridaNex;

import java.sql.Types;

public class NtileFunction
  extends AbstractVisitor
{
  public NtileFunction(Context context, ExecutionScope scope, ExpressionNode node) {
    super(context, scope, node);
  }

  @Override
  protected Node createState(NodeList nl, int rank, boolean isDistinct) {
    // Reuses the node at position rank when the list has one; otherwise starts a new NtileState
    // with 1. For example, rank 2 in a list of size 2 gives a new state.
    return (nl.size() <= rank) ? new NtileState(1L) : (Node)nl.elementAt(rank);
  }

  @Override
  public void validateArguments(String name, Token expressionToken, Token otherToken, Token argumentToken, boolean isDistinct) throws Exception {
    if (argumentToken == null) rejectMissingArgument(name);

    if (isDistinct) rejectDistinct(name);

    if (getContext().isInnerScope()) rejectInCurrentScope(name);

    if (expressionToken.isStandalone()) {
      return;
    }
    throw ExceptionUtils.toException(new ErrorMessage(393217, "Only an outer scope or standalone expressions and sub-queries are allowed in the function 'NTILE'"));
  }

  @Override
  protected Value applyArgument(Node node, Value value) throws Exception {
    int sqlType = value.getSqlType();
    if (sqlType != Types.INTEGER && sqlType != Types.BIGINT) {
      throw ExceptionUtils.toException(new ErrorMessage(393217, "Only constant integer value is allowed in the 'NTILE' argument."));
    }

    // INTEGER values are widened to long so that both accepted types are handled alike.
    long n = (sqlType == Types.INTEGER) ? ((Integer)value.getValue()).intValue() : ((Long)value.getValue()).longValue();

    // Zero and negative counts are rejected; n = 0 fails here.
    if (n <= 0L) {
      throw ExceptionUtils.toException(new ErrorMessage(393217, "Function 'NTILE' takes only positive integer values"));
    }

    ExpressionContext ec = (ExpressionContext)getContext();
    ((NtileState)node).configure(n, ec.getRowCount(), ec.getRowNumber());
    return node;
  }
}
