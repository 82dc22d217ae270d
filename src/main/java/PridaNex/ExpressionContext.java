package PridaNex;

/** Context of evaluating over the rows of a query: the current row (1-based) of rowCount, the node name. */
public class ExpressionContext implements Context, EvalContext {
  public long rowCount;
  public long rowNumber;
  public String prefix = "";
  public String localName;
  public boolean innerScope;
  public boolean registering;

  public long getRowCount() {
    return rowCount;
  }

  public long getRowNumber() {
    return rowNumber;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getLocalName() {
    return localName;
  }

  public boolean isInnerScope() {
    return innerScope;
  }

  public boolean isRegistering() {
    return registering;
  }
}
