package PridaNex;

/** The request served on the current thread, with the suffix its service links carry. */
class RequestScope {
  private static final ThreadLocal<RequestScope> CURRENT = new ThreadLocal<>();
  final String suffix;

  RequestScope(String suffix) {
    this.suffix = suffix;
  }

  static RequestScope current() {
    return CURRENT.get();
  }

  /** Makes the scope the current thread's; null ends it. */
  static void enter(RequestScope scope) {
    CURRENT.set(scope);
  }
}
