/*
 * Implements LEAST: the base class evaluates the arguments and a null result stays null. Any other
 * value is converted to the data type and scale of the operand that resolve picks, which is
 * computed once and cached.
 */
package PridaNex;

import java.util.List;

public final class LeastFunction extends BaseFunction {

    /**
     * Set by the first resolve call and never reset, so later contexts get the same operand.
     */
    private Operand cachedResult;

    public LeastFunction(FunctionSpec spec, List<FunctionArgument> args) {
        super(spec, "LEAST", args);
    }

    @Override
    public Object evaluate(EvalContext context, Result result) throws Exception {
        Object value = super.evaluate(context, result);
        if (value == null) {
            return null;
        }
        Operand type = resolve(context);
        return context.getEvaluator().compute(value, type.dataType, type.scale, null);
    }

    @Override
    public Operand resolve(EvalContext context) throws Exception {
        if (cachedResult == null) {
            for (int i = 0, count = argumentCount(); i < count; i++) {
                Operand op = getArgument(i).resolve(context);
                // The first argument starts as the pick; a later operand replaces it whenever
                // ValueComparator.compare on the two data types returns true.
                if (cachedResult == null || ValueComparator.compare(cachedResult.dataType, op.dataType)) {
                    cachedResult = op;
                }
            }
            // Happens, for example, when there are no arguments.
            if (cachedResult == null) {
                throw ErrorFactory.create(ErrorCategory.SQL, "Invalid LEAST expression.");
            }
        }
        return cachedResult;
    }
}
