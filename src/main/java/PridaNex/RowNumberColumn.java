package PridaNex;

import java.util.List;

public final class RowNumberColumn extends BaseFunction {

    public RowNumberColumn(FunctionSpec context, List<FunctionArgument> children) {
        super(context, "_ROW_NUMBER_", children);
    }

    @Override
    public Object readValue(EvalContext source, Result record) throws Exception {
        return ((ExpressionContext)source).getRowNumber();
    }

    @Override
    public boolean isNumeric() {
        return false;
    }
}
