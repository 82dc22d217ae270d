package PridaNex;

import java.util.Hashtable;

/** A cursor over rows: its position, the column it reads (rowContext), rows fetched by number. */
public abstract class ResultCursor {
  protected final RuntimeContext context;
  protected final ResultMetadata metadata;
  protected int rowContext;
  protected boolean keepSourceOpen;
  private int position = -1;
  private Hashtable<String, ParameterValue> parameters;

  public ResultCursor(RuntimeContext context, ResultMetadata metadata) {
    this.context = context;
    this.metadata = metadata;
  }

  public void setParameters(Hashtable<String, ParameterValue> parameters) throws Exception {
    this.parameters = parameters;
  }

  public abstract int getRowCount();

  protected abstract Object fetchRow(int rowNumber) throws Exception;

  abstract void setSource(Object source) throws Exception;

  protected void setPosition(int position) {
    this.position = position;
  }

  public boolean next() {
    if (position + 1 >= getRowCount())
      return false;
    position++;
    return true;
  }

  public Object getValue(int column) throws Exception {
    rowContext = column;
    return fetchRow(position);
  }
}
