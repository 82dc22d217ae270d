package PridaNex;

import java.util.ArrayList;
import java.util.List;

/** Parsing steps that statements share. */
public class SqlParsing {
  /** Parses [catalog.][schema.]name; the name is null when no name follows. */
  public static TableRef parseTableName(SqlParser parser, Object parseContext) throws Exception {
    List<String> parts = new ArrayList<String>();
    while (isName(parser.peek())) {
      parts.add(parser.next().text);
      if (!parser.peek().matches("."))
        break;
      parser.next();
    }
    int n = parts.size();
    return new TableRef(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, n > 0 ? parts.get(n - 1) : null);
  }

  /** Parses one value: a parameter marker, or a literal or word; null at ')' or the end. */
  public static AbstractRecord parseExpression(SqlParser parser, SqlStatement statement) throws Exception {
    SqlParser.Token t = parser.peek();
    if (t.type == SqlParser.Token.Type.END || t.matches(SqlTokens.CLOSE_PAREN.text))
      return null;
    parser.next();
    if (t.type == SqlParser.Token.Type.PARAMETER)
      return new ParamValue(t.text);
    return new LiteralValue(t);
  }

  public static boolean isDefault(AbstractRecord expr) {
    return expr instanceof LiteralValue && ((LiteralValue) expr).getToken().matches("DEFAULT");
  }

  private static boolean isName(SqlParser.Token t) {
    return t.type == SqlParser.Token.Type.IDENTIFIER || t.type == SqlParser.Token.Type.QUOTED_IDENTIFIER;
  }
}
