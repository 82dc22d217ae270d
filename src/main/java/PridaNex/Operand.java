package PridaNex;

/** The type of an expression's result: SQL type (java.sql.Types code) and scale. */
public class Operand {
  public final int dataType;
  public final int scale;

  public Operand(int dataType, int scale) {
    this.dataType = dataType;
    this.scale = scale;
  }
}
