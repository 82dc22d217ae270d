package PridaNex;

/** Splits SQL text into tokens, with one token of look-ahead. */
public class SqlParser {
  /** One token of SQL text; text is unquoted and unescaped; end is its end offset. */
  public static class Token {
    public enum Type { IDENTIFIER, QUOTED_IDENTIFIER, STRING, NUMBER, SYMBOL, PARAMETER, END }

    public final Type type;
    public final String text;
    final int end;

    Token(Type type, String text, int end) {
      this.type = type;
      this.text = text;
      this.end = end;
    }

    /** Case-insensitive equality of the text of a word or symbol. */
    public boolean matches(String s) {
      return (type == Type.IDENTIFIER || type == Type.SYMBOL) && text.equalsIgnoreCase(s);
    }
  }

  private final String sql;
  private int pos;
  private Token last;
  private Token peeked;
  private Token current;

  public SqlParser(String sql) {
    this.sql = sql;
  }

  public Token next() throws Exception {
    current = peek();
    peeked = null;
    return current;
  }

  public Token peek() throws Exception {
    if (peeked == null)
      peeked = last = lex();
    return peeked;
  }

  public Token current() {
    return current;
  }

  public void expect(String text) throws Exception {
    if (!peek().matches(text))
      throw error("Expected '" + text + "' but found: " + (peeked.type == Token.Type.END ? "end of statement" : peeked.text) + ".");
    next();
  }

  public Exception error(String message) {
    return fail(message, current == null ? 0 : current.end);
  }

  private static ConnectorException fail(String message, int at) {
    return new ConnectorException(ErrorCategory.SQL, 0, message + " (at position " + at + ")", null);
  }

  private Token lex() throws Exception {
    skipBlanks();
    int start = pos;
    char c = pos < sql.length() ? sql.charAt(pos) : 0;
    char n = pos + 1 < sql.length() ? sql.charAt(pos + 1) : 0;
    if (c == 0)
      return new Token(Token.Type.END, "", pos);
    if (c == '\'' || c == '"' || c == '`' || c == '[')
      return quoted(c == '[' ? ']' : c, c == '\'' ? Token.Type.STRING : Token.Type.QUOTED_IDENTIFIER);
    if (c == '?' || c == '@' && isWordChar(n) || Character.isLetter(c) || c == '_' || c == '#') {
      pos++;
      while (c != '?' && pos < sql.length() && isWordChar(sql.charAt(pos)))
        pos++;
      return new Token(c == '?' || c == '@' ? Token.Type.PARAMETER : Token.Type.IDENTIFIER, sql.substring(start, pos), pos);
    }
    boolean afterValue = last != null && (last.type != Token.Type.SYMBOL || last.matches(")"));
    if (Character.isDigit(c) || c == '-' && Character.isDigit(n) && !afterValue) {
      pos++;
      while (pos < sql.length() && (Character.isDigit(sql.charAt(pos))
          || sql.charAt(pos) == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1))))
        pos++;
      return new Token(Token.Type.NUMBER, sql.substring(start, pos), pos);
    }
    boolean pair = sql.startsWith("<>", pos) || sql.startsWith("!=", pos) || sql.startsWith("<=", pos) || sql.startsWith(">=", pos);
    if (pair || "(),.*;=<>+-/".indexOf(c) >= 0) {
      pos += pair ? 2 : 1;
      return new Token(Token.Type.SYMBOL, sql.substring(start, pos), pos);
    }
    throw fail("Unexpected character '" + c + "'", start);
  }

  private void skipBlanks() {
    while (pos < sql.length()) {
      if (Character.isWhitespace(sql.charAt(pos)))
        pos++;
      else if (sql.startsWith("--", pos))
        pos = sql.indexOf('\n', pos) < 0 ? sql.length() : sql.indexOf('\n', pos) + 1;
      else if (sql.startsWith("/*", pos))
        pos = sql.indexOf("*/", pos + 2) < 0 ? sql.length() : sql.indexOf("*/", pos + 2) + 2;
      else
        return;
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
  }

  /** A quoted token; the closing quote written twice stands for itself. */
  private Token quoted(char close, Token.Type type) throws Exception {
    int start = pos++;
    StringBuilder text = new StringBuilder();
    while (pos < sql.length()) {
      char c = sql.charAt(pos++);
      if (c == close && (pos >= sql.length() || sql.charAt(pos) != close))
        return new Token(type, text.toString(), pos);
      if (c == close)
        pos++;
      text.append(c);
    }
    throw fail("Unterminated quoted text", start);
  }
}
