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
      calls.add("log " + level + " " + source + " " + message);
    }
  };

  final Context2 context = new DelegatingConnection(session, null) {
    @Override
    public Request prepare(Statement s) {
      calls.add("prepare " + s.getSql());
      return new Request(s);
    }

    @Override
    public Result execute(Request r, ResizableList params, int timeout) {
      calls.add("execute " + r.getStatement().getSql() + " " + params.size() + " " + timeout);
      return result;
    }

    @Override
    public void reset() throws Exception {
      calls.add("reset");
      if (resetFails)
        throw new Exception("cache busy");
    }
  };

  DropTableStatement drop(boolean checkPermissions) {
    DropTableStatement d = new DropTableStatement();
    ResizableList params = new ResizableList();
    params.add(new ListEntry(1));
    d.init(session, context, "DROP TABLE Lists", params, 30, checkPermissions);
    return d;
  }

  @Test
  void dropsThroughTheContext() throws Exception {
    DropTableStatement d = drop(true);
    d.validate();
    assertSame(result, d.execute());
    assertEquals(List.of("prepare DROP TABLE Lists", "execute DROP TABLE Lists 1 30"), calls);
  }

  @Test
  void resetsTheSchemaCacheWhenSetAndOnlyLogsItsFailure() throws Exception {
    props.put("ResetSchemaCacheOnDDL", "true");
    drop(false).execute();
    assertEquals("reset", calls.get(2));
    calls.clear();
    resetFails = true;
    assertSame(result, drop(false).execute());
    assertEquals("log 3 DDL Resetting cache in DROP TABLE statement is failed. Error: cache busy", calls.get(3));
  }

  @Test
  void validation() throws Exception {
    props.put("ReadOnly", "true");
    Exception e = assertThrows(ConnectorException.class, () -> drop(true).validate());
    assertEquals("DROP is not permitted: the connection is read-only.", e.getMessage());
    drop(false).validate();
    DropTableStatement empty = drop(false);
    empty.init(session, context, "", null, 0, false);
    assertThrows(ConnectorException.class, () -> empty.validate());
  }
}
