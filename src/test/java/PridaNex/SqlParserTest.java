package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  private static List<String> lex(String sql) throws Exception {
    SqlParser p = new SqlParser(sql);
    List<String> out = new ArrayList<String>();
    while (p.peek().type != SqlParser.Token.Type.END) {
      SqlParser.Token t = p.next();
      out.add(t.type + ":" + t.text);
    }
    assertEquals(SqlParser.Token.Type.END, p.next().type);
    assertEquals(SqlParser.Token.Type.END, p.next().type);
    return out;
  }

  @Test
  void tokens() throws Exception {
    assertEquals(List.of("IDENTIFIER:SELECT", "SYMBOL:*", "IDENTIFIER:FROM", "QUOTED_IDENTIFIER:My Table",
        "IDENTIFIER:WHERE", "QUOTED_IDENTIFIER:a\"b", "SYMBOL:<>", "STRING:it's", "IDENTIFIER:AND",
        "QUOTED_IDENTIFIER:c", "SYMBOL:>=", "NUMBER:-1.5", "SYMBOL:;"),
        lex("SELECT * FROM [My Table] -- note\n WHERE \"a\"\"b\" <> 'it''s' /* x */ AND `c` >= -1.5;"));
    assertEquals(List.of("IDENTIFIER:#tmp", "SYMBOL:-", "NUMBER:1", "PARAMETER:?", "SYMBOL:!=", "PARAMETER:@p_1",
        "SYMBOL:(", "NUMBER:-2", "SYMBOL:)", "SYMBOL:-", "NUMBER:3"), lex("#tmp-1 ? != @p_1 (-2)-3"));
  }

  @Test
  void matchesOnlyWordsAndSymbols() throws Exception {
    SqlParser p = new SqlParser("select 'select' [select] (");
    assertTrue(p.next().matches("SELECT"));
    assertFalse(p.next().matches("select"));
    assertFalse(p.peek().matches("select"));
    assertEquals("select", p.current().text);
    p.next();
    p.expect("(");
    assertFalse(p.peek().matches(""));
  }

  @Test
  void errors() throws Exception {
    SqlParser p = new SqlParser("a b");
    p.next();
    Exception e = assertThrows(ConnectorException.class, () -> p.expect(","));
    assertEquals("Expected ',' but found: b. (at position 1)", e.getMessage());
    assertThrows(ConnectorException.class, () -> new SqlParser("'open").next());
    SqlParser bad = new SqlParser("a ^ b");
    bad.next();
    assertThrows(ConnectorException.class, () -> bad.next());
  }
}
