package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CallStatementTest {
  private static CallStatement parse(String sql) throws Exception {
    return new CallStatement(new SqlParser(sql), null);
  }

  @Test
  void callWithMarkersAndDefault() throws Exception {
    CallStatement call = parse("CALL mc.dbo.AddMember(?, DEFAULT, @email)");
    assertEquals("AddMember", call.getProcedureName());
    assertEquals(2, call.parameters.size());
    assertEquals("@email", call.parameters.get(1).getName());
    assertEquals("dbo", call.procedure.getSchema());
    assertEquals("mc", call.procedure.getCatalog());
    CallStatement copy = (CallStatement) call.clone();
    assertEquals("AddMember", copy.getProcedureName());
    assertEquals(2, copy.parameters.size());
    assertEquals(0, parse("CALL [My Proc]").parameters.size());
    assertEquals("My Proc", parse("CALL [My Proc]()").getProcedureName());
  }

  @Test
  void errors() {
    Exception e = assertThrows(ConnectorException.class, () -> parse("CALL"));
    assertTrue(e.getMessage().startsWith("Expected stored procedure name but statement ended prematurely."), e.getMessage());
    e = assertThrows(ConnectorException.class, () -> parse("CALL p(1)"));
    assertTrue(e.getMessage().startsWith("Expected '?' but found: 1."), e.getMessage());
    e = assertThrows(ConnectorException.class, () -> parse("CALL p(?, 'x')"));
    assertTrue(e.getMessage().startsWith("Expected '?' but found: x."), e.getMessage());
    e = assertThrows(ConnectorException.class, () -> parse("CALL p(? ?)"));
    assertTrue(e.getMessage().startsWith("Expected ')' but found: ?."), e.getMessage());
  }

  @Test
  void applyRunsTheProcedureOnTheContext() throws Exception {
    Result done = new Result();
    Request[] seen = new Request[1];
    Context2 ctx = new DelegatingConnection(null, null) {
      @Override
      public Result execute(Request request, ResizableList params, int timeout) {
        seen[0] = request;
        return params.size() == 2 ? done : null;
      }
    };
    ResizableList values = new ResizableList();
    values.add(new ListEntry("a"));
    values.add(new ListEntry("b"));
    ExecutionState state = new ExecutionState(ctx, values);
    parse("CALL Proc(?, ?)").apply(state);
    assertSame(done, state.getResult());
    assertEquals("Proc", seen[0].getProcedure().getName());
  }
}
