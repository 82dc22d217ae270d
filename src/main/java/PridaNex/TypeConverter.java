package PridaNex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/** Converts values between SQL types (java.sql.Types codes). */
public class TypeConverter {
  public static Object convert(Object value, int type, int scale, Object format) {
    if (value == null) {
      return null;
    }
    switch (type) {
      case Types.SMALLINT: return number(value).shortValue();
      case Types.INTEGER: return number(value).intValue();
      case Types.BIGINT: return number(value).longValue();
      case Types.REAL: return number(value).floatValue();
      case Types.FLOAT:
      case Types.DOUBLE: return number(value).doubleValue();
      case Types.DECIMAL:
      case Types.NUMERIC: return new BigDecimal(number(value).toString()).setScale(scale, RoundingMode.HALF_UP);
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NVARCHAR: return value.toString();
      case Types.BIT:
      case Types.BOOLEAN: return toBoolean(value, false);
      default: return value;
    }
  }

  public Object compute(Object value, int type, int scale, Object format) {
    return convert(value, type, scale, format);
  }

  public static boolean toBoolean(Object value, boolean otherwise) {
    if (value == null) {
      return otherwise;
    }
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    String s = value.toString().trim();
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
      return s.equalsIgnoreCase("true");
    }
    try {
      return new BigDecimal(s).signum() != 0;
    } catch (NumberFormatException e) {
      return otherwise;
    }
  }

  public static int sqlTypeOf(Object value) {
    if (value == null) return Types.NULL;
    if (value instanceof Integer) return Types.INTEGER;
    if (value instanceof Long) return Types.BIGINT;
    if (value instanceof Short) return Types.SMALLINT;
    if (value instanceof BigDecimal) return Types.DECIMAL;
    if (value instanceof Double) return Types.DOUBLE;
    if (value instanceof Float) return Types.REAL;
    if (value instanceof Boolean) return Types.BOOLEAN;
    if (value instanceof String) return Types.VARCHAR;
    return Types.JAVA_OBJECT;
  }

  private static Number number(Object value) {
    if (value instanceof Number) {
      return (Number) value;
    }
    if (value instanceof Boolean) {
      return (Boolean) value ? 1 : 0;
    }
    return new BigDecimal(value.toString().trim());
  }
}
