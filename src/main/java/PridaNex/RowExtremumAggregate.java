package PridaNex;

public class RowExtremumAggregate extends qxd
{

    public RowExtremumAggregate(pxd context, vmb column, mce argument)
    {
        super(context, column, argument);
    }

    @Override
    protected ede applyAggregate(dxd source, ede rhs) throws Exception
    {
        if (source.h()) {

            source.a(rhs.i());

        } else {

            if (source.b(rhs, this.b()) > 0) {
                source.a(rhs.i());
            } else {
                source.a(source.i());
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
