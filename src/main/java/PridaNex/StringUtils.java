package PridaNex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/** String helpers shared by the whole product. */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static String getMessage(Throwable t) {
    if (t == null) {
      return "";
    }
    return t.getMessage() != null ? t.getMessage() : t.toString();
  }

  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static boolean areEqual(String a, String b, boolean ignoreCase) {
    return ignoreCase ? equalsIgnoreCase(a, b) : areEqual(a, b);
  }

  public static boolean toBoolean(String s, boolean def) {
    if (isNullOrEmpty(s)) {
      return def;
    }
    s = s.trim();
    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equals("1") || s.equalsIgnoreCase("on")) {
      return true;
    }
    if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("no") || s.equals("0") || s.equalsIgnoreCase("off")) {
      return false;
    }
    return def;
  }

  public static int toInt(String s, int def) {
    try {
      return isNullOrEmpty(s) ? def : Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase();
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase();
  }

  /** The name as a lower-case key without spaces, brackets or quotes. */
  public static String normalize(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray()) {
      if (c != ' ' && c != '[' && c != ']' && c != '"' && c != '`') {
        b.append(Character.toLowerCase(c));
      }
    }
    return b.toString();
  }

  public static String coalesce(String a, String b) {
    return isNullOrEmpty(a) ? b : a;
  }

  public static String defaultIfNull(String a, String b) {
    return a == null ? b : a;
  }

  public static String concatOrDefault(String a, String b) {
    return coalesce(a, b);
  }

  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    return startsWith(s, prefix, true);
  }

  public static boolean startsWithIgnoreCase(String s, String prefix, boolean ignoreCase) {
    return startsWith(s, prefix, ignoreCase);
  }

  public static boolean beginsWith(String s, String prefix) {
    return startsWith(s, prefix, false);
  }

  public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
    return s != null && suffix != null && s.length() >= suffix.length()
      && s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean contains(String s, String part, boolean ignoreCase) {
    if (s == null || part == null) {
      return false;
    }
    return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
  }

  /** True when one of the items equals the value. */
  public static boolean contains(String[] items, String value, boolean ignoreCase) {
    if (items != null) {
      for (String item : items) {
        if (ignoreCase ? equalsIgnoreCase(item, value) : areEqual(item, value)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean inArray(String[] items, String value, boolean ignoreCase) {
    return contains(items, value, ignoreCase);
  }

  public static boolean containsAny(String[] items, String value, boolean ignoreCase) {
    return contains(items, value, ignoreCase);
  }

  /** True when the text contains any of the parts. */
  public static boolean containsAny(String s, String[] parts, boolean ignoreCase, boolean unused) {
    for (String part : parts) {
      if (contains(s, part, ignoreCase)) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsAnyOf(String s, String[] parts, boolean ignoreCase, boolean unused) {
    return containsAny(s, parts, ignoreCase, unused);
  }

  public static String replace(String s, String from, String to) {
    return s == null ? null : s.replace(from, to == null ? "" : to);
  }

  public static String[] split(String s, String sep) {
    return split(s, false, sep);
  }

  public static String[] split(String s, boolean trim, char sep) {
    return split(s, trim, String.valueOf(sep));
  }

  /** Splits on the separator; an empty or null text gives no items. */
  public static String[] split(String s, boolean trim, String sep) {
    if (isNullOrEmpty(s)) {
      return new String[0];
    }
    List<String> items = new ArrayList<String>();
    int start = 0;
    int i;
    while ((i = s.indexOf(sep, start)) >= 0) {
      items.add(trim ? s.substring(start, i).trim() : s.substring(start, i));
      start = i + sep.length();
    }
    items.add(trim ? s.substring(start).trim() : s.substring(start));
    return items.toArray(new String[0]);
  }

  public static String[] splitOn(String s, String sep) {
    return split(s, true, sep);
  }

  public static String[] splitToArray(String s, boolean trim, String sep) {
    return split(s, trim, sep);
  }

  public static ArrayList toArrayList(String[] items) {
    ArrayList list = new ArrayList();
    for (String item : items) {
      list.add(item);
    }
    return list;
  }

  public static String[] toStringArray(List list) {
    String[] items = new String[list.size()];
    for (int i = 0; i < items.length; i++) {
      items[i] = list.get(i) == null ? null : list.get(i).toString();
    }
    return items;
  }

  /** Fills the numbered markers {0}, {1} ... with the arguments. */
  public static String format(String pattern, Object[] args) {
    if (pattern == null) {
      return null;
    }
    String s = pattern;
    for (int i = 0; args != null && i < args.length; i++) {
      s = s.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return s;
  }

  /** Copies the inputs into the settings (lower-case names as given). */
  public static void copyInputs(Map<String, String> inputs, HttpResponse settings, boolean overwrite) {
    for (Map.Entry<String, String> e : inputs.entrySet()) {
      if (overwrite || settings.get(e.getKey()) == null) {
        settings.set(e.getKey(), e.getValue());
      }
    }
  }

  /** Names the JSON paths where an error answer keeps its message and its code. */
  public static void setErrorPaths(HttpResponse settings, String[] messagePaths, String[] codePaths) {
    settings.set("errormessagepaths", String.join(",", messagePaths));
    settings.set("errorcodepaths", String.join(",", codePaths));
  }

  public static String intToString(int i) {
    return String.valueOf(i);
  }

  public static String booleanToString(boolean b) {
    return b ? "true" : "false";
  }

  public static String encodeBase64(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static String bytesToString(byte[] data) {
    return new String(data, StandardCharsets.UTF_8);
  }

  public static byte[] readBytes(InputStream in) throws ConnectorException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
    } catch (IOException e) {
      throw ExceptionUtils.wrap(e);
    }
  }

  /** Fills the {named} markers of the template in order with the values. */
  public static String fillPlaceholders(String template, String[] values) {
    String s = template;
    int from = 0;
    for (String value : values) {
      int open = s.indexOf('{', from);
      int close = s.indexOf('}', open);
      if (open < 0 || close < 0) {
        break;
      }
      s = s.substring(0, open) + value + s.substring(close + 1);
      from = open + String.valueOf(value).length();
    }
    return s;
  }

  public static Enumeration keysOf(Hashtable table) {
    return table.keys();
  }

  public static boolean equals(String a, String b) {
    return areEqual(a, b);
  }

  public static String[] split(String s, char separator) {
    return s.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
  }

  /** Whether the text matches the pattern, case-insensitive, where * stands for any run of characters. */
  public static boolean matches(String text, String pattern) {
    if (text == null || pattern == null) {
      return false;
    }
    String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q");
    return text.matches("(?i)" + regex);
  }
}
