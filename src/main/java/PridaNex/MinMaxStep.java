/*
 * Visitor step for a min/max node that keeps a running extreme value and reports itself as
 * ordered.
 */
package PridaNex;

public class MinMaxStep extends AbstractVisitor {

    public MinMaxStep(Context context, ExecutionScope scope, ExpressionNode minMaxNode) {
        super(context, scope, minMaxNode);
    }

    @Override
    protected Value visit(Node node, Value firstArg) throws Exception {
        // A null node takes firstArg's value; otherwise firstArg replaces the node's value when
        // compare in the current direction is positive.
        node.setValue((node.isNull() ? firstArg : node.compare(firstArg, getDirection()) > 0 ? firstArg : node).getValue());
        return node;
    }

    @Override
    public boolean isOrdered() {
        return true;
    }
}
