/*
 * Keeps one value out of the rows it sees. The first value seeds the state, and a later value
 * replaces it only when state.compare with the visitor's direction returns above zero. Otherwise
 * the state is kept.
 */
package PridaNex;

public class RowExtremumAggregate extends AbstractVisitor
{

    public RowExtremumAggregate(Context context, ExecutionScope scope, ExpressionNode node)
    {
        super(context, scope, node);
    }

    @Override
    protected Value applyAggregate(Node state, Value value) throws Exception
    {
        if (state.isNull()) {

            state.setValue(value.getValue());

        } else {

            if (state.compare(value, this.getDirection()) > 0) {
                state.setValue(value.getValue());
            } else {
                state.setValue(state.getValue());
            }
        }

        return state;
    }


    @Override
    public boolean isOrdered()
    {
        return true;
    }
}
