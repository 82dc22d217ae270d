/*
 * SUM aggregate whose evaluate returns the first argument, or null when none is given.
 */
package PridaNex;

public class SumFunction
        extends AggregateFunction {
    public SumFunction(boolean all) {
        super("SUM", -99, all);
    }

    @Override
    public Object evaluate(AggregateContext actx, Object[] args) throws Exception {
        return args != null && args.length > 0 ? args[0] : null;
    }
}
