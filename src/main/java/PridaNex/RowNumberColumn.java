package PridaNex;

import java.util.List;

public final class RowNumberColumn extends xdd {

    public RowNumberColumn(esb context, List<zdd> children) {
        super(context, "_ROW_NUMBER_", children);
    }

    @Override
    public Object readValue(qnb source, tob record) throws Exception {
        return ((ozb)source).i();
    }

    @Override
    public boolean isNumeric() {
        return false;
    }
}
