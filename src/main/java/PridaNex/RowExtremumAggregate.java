package PridaNex;

public class RowExtremumAggregate extends AbstractVisitor
{

    public RowExtremumAggregate(Context context, ExecutionScope column, ExpressionNode argument)
    {
        super(context, column, argument);
    }

    @Override
    protected Value applyAggregate(Node source, Value rhs) throws Exception
    {
        if (source.isNull()) {

            source.setValue(rhs.getValue());

        } else {

            if (source.compare(rhs, this.getDirection()) > 0) {
                source.setValue(rhs.getValue());
            } else {
                source.setValue(source.getValue());
            }
        }

        return source;
    }


    @Override
    public boolean isOrdered()
    {
        return true;
    }
}
