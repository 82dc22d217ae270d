package PridaNex;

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
}
