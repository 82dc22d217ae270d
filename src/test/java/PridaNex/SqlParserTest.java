package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  static List<String> lex(String sql) throws Exception {
    SqlParser p = new SqlParser(sql);
    List<String> out = new ArrayList<String>();
    while (p.peek().type != SqlParser.Token.Type.END)
      out.add(p.next().type.name().charAt(0) + p.current().text);
    assertEquals(SqlParser.Token.Type.END, p.next().type);
    assertEquals(SqlParser.Token.Type.END, p.next().type);
    return out;
  }

  @Test
  void tokens() throws Exception {
    assertEquals(List.of("ISELECT", "S*", "IFROM", "QMy Table", "IWHERE", "Qa\"b", "S<>", "Sit's", "IAND", "Qc", "S>=",
        "N-1.5", "S;"), lex("SELECT * FROM [My Table] -- note\n WHERE \"a\"\"b\" <> 'it''s' /* x */ AND `c` >= -1.5;"));
    assertEquals(List.of("I#tmp", "S-", "N1", "P?", "S!=", "P@p_1", "S(", "N-2", "S)", "S-", "N3"), lex("#tmp-1 ? != @p_1 (-2)-3"));
  }

  @Test
  void matchesOnlyWordsAndSymbols() throws Exception {
    SqlParser p = new SqlParser("select 'select' [select] (");
    assertTrue(p.next().matches("SELECT"));
    assertFalse(p.next().matches("select"));
    assertEquals("select", p.current().text);
  }

  @Test
  void errors() throws Exception {
    SqlParser p = new SqlParser("a b ^");
    p.next();
    assertEquals("Expected ',' but found: b. (at position 1)", assertThrows(ConnectorException.class, () -> p.expect(",")).getMessage());
    p.next();
    assertThrows(ConnectorException.class, () -> p.next());
    assertThrows(ConnectorException.class, () -> new SqlParser("'open").next());
  }
}
