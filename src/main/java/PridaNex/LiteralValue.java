package PridaNex;

/** A value written in SQL text as one token: a number, a string or a word such as DEFAULT. */
public class LiteralValue extends AbstractRecord {
  private SqlParser.Token token;

  public LiteralValue(SqlParser.Token token) {
    this.token = token;
  }

  public SqlParser.Token getToken() {
    return token;
  }

  @Override
  protected void copyFrom(AbstractRecord r) {
    token = ((LiteralValue) r).token;
  }

  @Override
  public RecordPayload getPayload() {
    return null;
  }

  @Override
  public Object clone() {
    return new LiteralValue(token);
  }

  @Override
  public boolean isTerminal() {
    return true;
  }
}
