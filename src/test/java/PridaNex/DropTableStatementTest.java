package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DropTableStatementTest {
  final Map<String, String> props = new HashMap<String, String>();
  final List<String> calls = new ArrayList<String>();
  final Result result = new Result();
  boolean resetFails;

  final Session session = new Session() {
    public String resolveProperty(String key) {
      return props.get(key);
    }

    public void log(int level, LogSources source, String message) {
      calls.add(level + " " + source + " " + message);
    }
  };

  final Context2 context = new DelegatingConnection(session, null) {
    public Request prepare(Statement s) {
      return new Request(s);
    }

    public Result execute(Request r, ResizableList params, int timeout) {
      calls.add(r.getStatement().getSql() + " " + params.size() + " " + timeout);
      return result;
    }

    public void reset() throws Exception {
      calls.add("reset");
      if (resetFails)
        throw new Exception("cache busy");
    }
  };

  DropTableStatement drop(String sql, boolean checkPermissions) {
    DropTableStatement d = new DropTableStatement();
    ResizableList params = new ResizableList();
    params.add(new ListEntry(1));
    d.init(session, context, sql, params, 30, checkPermissions);
    return d;
  }

  @Test
  void dropsThroughTheContextAndResetsTheCacheWhenSet() throws Exception {
    assertSame(result, drop("DROP TABLE Lists", true).execute());
    assertEquals(List.of("DROP TABLE Lists 1 30"), calls);
    props.put("ResetSchemaCacheOnDDL", "true");
    resetFails = true;
    assertSame(result, drop("DROP TABLE Lists", false).execute());
    assertEquals(List.of("DROP TABLE Lists 1 30", "DROP TABLE Lists 1 30", "reset",
        "3 DDL Resetting cache in DROP TABLE statement is failed. Error: cache busy"), calls);
  }

  @Test
  void validation() throws Exception {
    drop("DROP TABLE Lists", true).validate();
    props.put("ReadOnly", "true");
    Exception e = assertThrows(ConnectorException.class, () -> drop("DROP TABLE Lists", true).validate());
    assertEquals("DROP is not permitted: the connection is read-only.", e.getMessage());
    assertThrows(ConnectorException.class, () -> drop("", false).validate());
  }
}
