package PridaNex;

/** An error code with its category and text, turned into an exception by ExceptionUtils. */
public class ErrorMessage {
  public final ErrorCategory category;
  public final int code;
  public final String text;

  public ErrorMessage(ErrorCategory category, int code, String text) {
    this.category = category;
    this.code = code;
    this.text = text;
  }

  public ErrorMessage(int code, String text) {
    this(ErrorCategory.SQL, code, text);
  }
}
