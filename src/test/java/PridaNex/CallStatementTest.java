package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CallStatementTest {
  static CallStatement parse(String sql) throws Exception {
    return new CallStatement(new SqlParser(sql), null);
  }

  static void fails(String sql, String message) {
    Exception e = assertThrows(ConnectorException.class, () -> parse(sql));
    assertTrue(e.getMessage().startsWith(message), e.getMessage());
  }

  @Test
  void callWithMarkersAndDefault() throws Exception {
    CallStatement call = parse("CALL mc.dbo.AddMember(?, DEFAULT, @email)");
    assertEquals("AddMember", call.getProcedureName());
    assertEquals("@email", call.parameters.get(1).getName());
    assertEquals("mc", call.procedure.getCatalog());
    CallStatement copy = (CallStatement) call.clone();
    assertEquals("AddMember", copy.getProcedureName());
    assertEquals(2, copy.parameters.size());
  }

  @Test
  void errors() {
    fails("CALL", "Expected stored procedure name but statement ended prematurely. (at position 4)");
    fails("CALL p(1)", "Expected '?' but found: 1.");
    fails("CALL p(?, 'x')", "Expected '?' but found: x.");
    fails("CALL p(? ?)", "Expected ')' but found: ?.");
  }

  @Test
  void applyRunsTheProcedureOnTheContext() throws Exception {
    Result done = new Result();
    Context2 ctx = new DelegatingConnection(null, null) {
      @Override
      public Result execute(Request request, ResizableList params, int timeout) {
        return request.getProcedure().getName().equals("Proc") && params.size() == 1 ? done : null;
      }
    };
    ResizableList values = new ResizableList();
    values.add(new ListEntry("a"));
    ExecutionState state = new ExecutionState(ctx, values);
    parse("CALL Proc(?)").apply(state);
    assertSame(done, state.getResult());
  }
}
