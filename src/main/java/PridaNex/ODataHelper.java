package PridaNex;

/** Helpers of the OData writers. */
class ODataHelper {
  /** The suffix the request's links carry, or null outside a request. */
  static String getSuffix(RequestScope scope) {
    return scope == null ? null : scope.suffix;
  }
}
