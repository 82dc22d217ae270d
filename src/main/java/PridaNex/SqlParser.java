package PridaNex;

/** Splits SQL text into tokens, with one token of look-ahead. */
public class SqlParser {
  /** One token of SQL text; text is unquoted and unescaped. */
  public static class Token {
    public enum Type { IDENTIFIER, QUOTED_IDENTIFIER, STRING, NUMBER, SYMBOL, PARAMETER, END }

    public final Type type;
    public final String text;
    public final int start;
    public final int end;

    Token(Type type, String text, int start, int end) {
      this.type = type;
      this.text = text;
      this.start = start;
      this.end = end;
    }

    /** Case-insensitive equality of the text of a word or symbol. */
    public boolean matches(String s) {
      return (type == Type.IDENTIFIER || type == Type.SYMBOL) && text.equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
      return text;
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
    int at = current == null ? 0 : current.end;
    return new ConnectorException(ErrorCategory.SQL, 0, message + " (at position " + at + ")", null);
  }

  private Token lex() throws Exception {
    skipBlanks();
    int start = pos;
    if (pos >= sql.length())
      return new Token(Token.Type.END, "", start, start);
    char c = sql.charAt(pos);
    char n = pos + 1 < sql.length() ? sql.charAt(pos + 1) : 0;
    if (c == '\'')
      return quoted('\'', Token.Type.STRING);
    if (c == '"' || c == '`')
      return quoted(c, Token.Type.QUOTED_IDENTIFIER);
    if (c == '[')
      return quoted(']', Token.Type.QUOTED_IDENTIFIER);
    if (c == '?') {
      pos++;
      return new Token(Token.Type.PARAMETER, "?", start, pos);
    }
    if (c == '@' && isWordChar(n)) {
      pos++;
      return word(start, Token.Type.PARAMETER);
    }
    if (Character.isLetter(c) || c == '_' || c == '#')
      return word(start, Token.Type.IDENTIFIER);
    boolean afterValue = last != null && (last.type != Token.Type.SYMBOL || last.matches(")"));
    if (Character.isDigit(c) || c == '-' && Character.isDigit(n) && !afterValue) {
      pos++;
      while (pos < sql.length() && (Character.isDigit(sql.charAt(pos))
          || sql.charAt(pos) == '.' && pos + 1 < sql.length() && Character.isDigit(sql.charAt(pos + 1))))
        pos++;
      return new Token(Token.Type.NUMBER, sql.substring(start, pos), start, pos);
    }
    String two = sql.substring(pos, Math.min(pos + 2, sql.length()));
    if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=")) {
      pos += 2;
      return new Token(Token.Type.SYMBOL, two, start, pos);
    }
    if ("(),.*;=<>+-/".indexOf(c) >= 0) {
      pos++;
      return new Token(Token.Type.SYMBOL, String.valueOf(c), start, pos);
    }
    throw new ConnectorException(ErrorCategory.SQL, 0, "Unexpected character '" + c + "' (at position " + start + ")", null);
  }

  private void skipBlanks() {
    while (pos < sql.length()) {
      if (Character.isWhitespace(sql.charAt(pos))) {
        pos++;
      } else if (sql.startsWith("--", pos)) {
        int eol = sql.indexOf('\n', pos);
        pos = eol < 0 ? sql.length() : eol + 1;
      } else if (sql.startsWith("/*", pos)) {
        int close = sql.indexOf("*/", pos + 2);
        pos = close < 0 ? sql.length() : close + 2;
      } else {
        return;
      }
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '@';
  }

  private Token word(int start, Token.Type type) {
    pos++;
    while (pos < sql.length() && isWordChar(sql.charAt(pos)))
      pos++;
    return new Token(type, sql.substring(start, pos), start, pos);
  }

  /** A quoted token; the closing quote written twice stands for itself. */
  private Token quoted(char close, Token.Type type) throws Exception {
    int start = pos++;
    StringBuilder text = new StringBuilder();
    while (true) {
      if (pos >= sql.length())
        throw new ConnectorException(ErrorCategory.SQL, 0, "Unterminated quoted text (at position " + start + ")", null);
      char c = sql.charAt(pos++);
      if (c == close) {
        if (pos < sql.length() && sql.charAt(pos) == close) {
          pos++;
        } else {
          return new Token(type, text.toString(), start, pos);
        }
      }
      text.append(c);
    }
  }
}
