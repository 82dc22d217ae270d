package PridaNex;

/**
 * Base for tree nodes. A node counts as a literal exactly when getValue returns non-null, so
 * overriding getValue alone also changes isLiteral and getExpression.
 */
public abstract class AbstractRecord implements DeepCloneable
{

    public AbstractRecord()
    {
    }

    protected abstract void copyFrom(AbstractRecord r);

    public abstract RecordPayload getPayload();

    @Override
    public abstract Object clone();

    public abstract boolean isTerminal();

    /** The literal value of the node, or null when it is not a literal. */
    public ValueHolder getValue()
    {
        return null;
    }

    public boolean isLiteral()
    {
        return getValue() != null;
    }

    public ValueHolder getExpression()
    {
        return getValue();
    }
}
