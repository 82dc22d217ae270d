package PridaNex;

import java.sql.Types;
import java.util.List;

public final class RowNumberColumn extends BaseFunction {

    public RowNumberColumn(FunctionSpec context, List<FunctionArgument> children) {
        super(context, "_ROW_NUMBER_", children);
    }

    @Override
    public Object readValue(EvalContext source, Result record) throws Exception {
        // The row number comes from the evaluation context, so source must be an ExpressionContext
        // or the cast throws ClassCastException.
        return ((ExpressionContext)source).getRowNumber();
    }

    /** A row number is an integer; ROW_NUMBER has no argument to take the type from. */
    @Override
    public Operand resolve(EvalContext context) {
        return new Operand(Types.BIGINT, 0);
    }

    @Override
    public boolean isNumeric() {
        return true;
    }
}
