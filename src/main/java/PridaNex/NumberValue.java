package PridaNex;

import java.math.BigDecimal;

/** A number literal. */
public class NumberValue extends ParamValue {
  public NumberValue(String text) {
    super(null, new ValueHolder(ValueType.NUMBER, text));
  }

  public BigDecimal getNumber() {
    return new BigDecimal(getValue().asString("0"));
  }
}
