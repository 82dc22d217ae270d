package PridaNex;

/**
 * Base of the steps a query runs row by row (MIN/MAX, NTILE, path element steps): finish() checks the call
 * once, then apply() takes or creates the state node of a result slot and hands it the row's value.
 * A hook goes by several names in the steps; each name hands on to the next one.
 */
public abstract class AbstractVisitor {
  private final Context context;
  private final ExecutionScope scope;
  private final ExpressionNode node;

  public AbstractVisitor(Context context, ExecutionScope scope, ExpressionNode node) {
    this.context = context;
    this.scope = scope;
    this.node = node;
  }

  public Context getContext() {
    return context;
  }

  public ExecutionScope getSelections() {
    return scope;
  }

  /** 1: the step keeps the first value in ascending order; -1: in descending order. */
  public int getDirection() {
    return node.getDirection();
  }

  public boolean isOrdered() {
    return false;
  }

  public int getPriority() {
    return 0;
  }

  /** Checks the call: the function or node name, its first three tokens and the DISTINCT / multiple flag. */
  public void finish(String name, Token expressionToken, Token otherToken, Token argumentToken, boolean flag) throws Exception {
    validateArguments(name, expressionToken, otherToken, argumentToken, flag);
  }

  public void validateArguments(String name, Token expressionToken, Token otherToken, Token argumentToken, boolean flag) throws Exception {
  }

  /** Runs the step on one row: the state at index (created if missing, kept in states) takes the value. */
  public Value apply(NodeList states, int index, boolean flag, Value value) throws Exception {
    Node state = createNode(states, index, flag);
    if (index >= states.size()) {
      states.setSize(index + 1);
    }
    states.set(index, state);
    return initNode(state, value);
  }

  protected Node createNode(NodeList states, int index, boolean flag) {
    return createState(states, index, flag);
  }

  protected Node createState(NodeList states, int index, boolean flag) {
    return index < states.size() && states.get(index) != null ? (Node) states.get(index) : new Node();
  }

  protected Value initNode(Node state, Value value) throws Exception {
    return visit(state, value);
  }

  protected Value visit(Node state, Value value) throws Exception {
    return applyAggregate(state, value);
  }

  protected Value applyAggregate(Node state, Value value) throws Exception {
    return applyArgument(state, value);
  }

  protected Value applyArgument(Node state, Value value) throws Exception {
    state.setValue(value.getValue());
    return state;
  }

  protected void rejectMissingArgument(String name) throws Exception {
    throw error("An argument is missing in the function '" + name + "'.");
  }

  protected void rejectDistinct(String name) throws Exception {
    throw error("DISTINCT is not allowed in the function '" + name + "'.");
  }

  protected void rejectInCurrentScope(String name) throws Exception {
    throw error("The function '" + name + "' is not allowed in the current scope.");
  }

  protected void expectElement(String name) {
    scope.elements.add(name);
  }

  protected void expectMultiple(String name) {
    scope.multiple.add(name);
  }

  protected void registerElement(String name) {
    scope.registered.add(name);
  }

  private static Exception error(String text) {
    return ExceptionUtils.toException(new ErrorMessage(393217, text));
  }
}
