package PridaNex;

/** What a statement needs while it runs: the context it runs on, the parameter values, and the result it gives. */
public class ExecutionState {
  private final Context2 context;
  private final ResizableList parameters;
  private Result result;

  public ExecutionState(Context2 context, ResizableList parameters) {
    this.context = context;
    this.parameters = parameters;
  }

  public Context2 getContext() {
    return context;
  }

  public ResizableList getParameters() {
    return parameters;
  }

  public Result getResult() {
    return result;
  }

  public void setResult(Result result) {
    this.result = result;
  }
}
