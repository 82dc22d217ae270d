package PridaNex;

/** The statement kinds under the name the filter builder compares them with. */
public class Operation {
  public static final StatementType SELECT = StatementType.SELECT;
}
