package PridaNex;

/** StringUtils under the name the OData writers use, with XML escaping. */
class TextUtils extends StringUtils {
  static String escapeXml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
  }
}
