package PridaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
  static final int[] ROWS = {5, 3, 9, 1, 7, 3, 4};

  static FunctionArgument constant(Object v) {
    return new FunctionArgument() {
      public Object evaluate(EvalContext c, Result r) {
        return v;
      }

      public Operand prepare(EvalContext c) {
        return new Operand(TypeConverter.sqlTypeOf(v), 0);
      }
    };
  }

  static List<FunctionArgument> args(Object... values) {
    List<FunctionArgument> list = new ArrayList<>();
    for (Object v : values) {
      list.add(constant(v));
    }
    return list;
  }

  static String message(Executable e) {
    return assertThrows(ConnectorException.class, e::run).getMessage();
  }

  interface Executable {
    void run() throws Exception;
  }

  @Test
  void isNullTakesFirstNonNullConvertedToExpectedType() throws Exception {
    assertEquals(5, new IsNullFunction().evaluate(new EvaluationContext(null), new Object[] {null, 5}));
    assertEquals(3, new IsNullFunction().evaluate(new EvaluationContext(null), new Object[] {3, 5}));
    assertEquals("5", new IsNullFunction().evaluate(new EvaluationContext(new Operand(Types.VARCHAR, 0)), new Object[] {null, 5}));
    assertEquals(new BigDecimal("2.50"),
        new IsNullFunction().evaluate(new EvaluationContext(new Operand(Types.DECIMAL, 2)), new Object[] {"2.5", 1}));
    assertTrue(message(() -> new IsNullFunction().evaluate(new EvaluationContext(null), new Object[] {1})).contains("takes 2 arguments"));
    assertThrows(ConnectorException.class, () -> new IsNullFunction().evaluate(new EvaluationContext(null), new Object[] {1, 2, 3}));
  }

  @Test
  void leastTakesLeastInDominantType() throws Exception {
    EvalContext ctx = new ExpressionContext();
    assertEquals(2, new LeastFunction(null, args(4, 2, 9)).evaluate(ctx, null));
    assertEquals(2.0, new LeastFunction(null, args(4, 2, 9.5)).evaluate(ctx, null));
    assertEquals(3L, new LeastFunction(null, args(7, null, 3L)).evaluate(ctx, null));
    assertNull(new LeastFunction(null, args(null, 2)).evaluate(ctx, null));
    assertEquals("Invalid LEAST expression.", message(() -> new LeastFunction(null, args()).prepare(ctx)));
  }

  @Test
  void sumAddsRowInputs() throws Exception {
    AggregateContext all = new AggregateContext();
    AggregateContext distinct = new AggregateContext();
    for (int v : ROWS) {
      new SumFunction(true).accumulate(all, new Object[] {v});
      new SumFunction(false).accumulate(distinct, new Object[] {v});
    }
    new SumFunction(true).accumulate(all, new Object[] {null});
    assertEquals(32L, all.getResult());
    assertEquals(29L, distinct.getResult());
  }

  static Object extreme(AbstractVisitor step) throws Exception {
    NodeList states = new NodeList();
    for (int v : ROWS) {
      step.apply(states, 0, false, new Value(v));
    }
    return ((Node) states.get(0)).getValue();
  }

  @Test
  void minMaxStepsKeepTheExtremeOfTheirDirection() throws Exception {
    ExpressionContext ctx = new ExpressionContext();
    ExecutionScope scope = new ExecutionScope();
    assertEquals(1, extreme(new MinMaxStep(ctx, scope, new ExpressionNode(1))));
    assertEquals(9, extreme(new MinMaxStep(ctx, scope, new ExpressionNode(-1))));
    assertEquals(1, extreme(new RowExtremumAggregate(ctx, scope, new ExpressionNode(1))));
    assertEquals(9, extreme(new RowExtremumAggregate(ctx, scope, new ExpressionNode(-1))));
  }

  @Test
  void ntileSplitsRowsIntoBuckets() throws Exception {
    ExpressionContext ctx = new ExpressionContext();
    NtileFunction ntile = new NtileFunction(ctx, new ExecutionScope(), new ExpressionNode(1));
    ntile.finish("NTILE", new Token(true), null, new Token(true), false); // a constant argument
    NodeList states = new NodeList();
    List<Object> buckets = new ArrayList<>();
    ctx.rowCount = ROWS.length;
    for (ctx.rowNumber = 1; ctx.rowNumber <= ROWS.length; ctx.rowNumber++) {
      buckets.add(ntile.apply(states, 0, false, new Value(3)).getValue());
    }
    assertEquals(Arrays.asList(1L, 1L, 1L, 2L, 2L, 3L, 3L), buckets);
    assertTrue(states.get(0) instanceof NtileState);
    ctx.rowNumber = 2;
    assertEquals(2L, ntile.apply(new NodeList(), 0, false, new Value(7L)).getValue());
  }

  @Test
  void ntileErrors() {
    ExpressionContext ctx = new ExpressionContext();
    NtileFunction ntile = new NtileFunction(ctx, new ExecutionScope(), new ExpressionNode(1));
    Token sub = new SubQueryExpr(true);
    assertTrue(message(() -> ntile.finish("NTILE", sub, null, null, false)).contains("missing"));
    assertTrue(message(() -> ntile.finish("NTILE", sub, null, sub, true)).contains("DISTINCT"));
    assertTrue(message(() -> ntile.finish("NTILE", new SubQueryExpr(false), null, sub, false)).contains("standalone"));
    ctx.innerScope = true;
    assertTrue(message(() -> ntile.finish("NTILE", sub, null, sub, false)).contains("current scope"));
    ctx.rowCount = ctx.rowNumber = 1;
    assertTrue(message(() -> ntile.apply(new NodeList(), 0, false, new Value(2.5))).contains("integer value"));
    assertTrue(message(() -> ntile.apply(new NodeList(), 0, false, new Value(0))).contains("positive"));
  }

  @Test
  void rowNumberIsTheCurrentRow() throws Exception {
    ExpressionContext ctx = new ExpressionContext();
    RowNumberColumn column = new RowNumberColumn(null, new ArrayList<>());
    for (ctx.rowNumber = 1; ctx.rowNumber <= ROWS.length; ctx.rowNumber++) {
      assertEquals(ctx.rowNumber, column.evaluate(ctx, new Result()));
    }
    assertEquals(Types.BIGINT, column.prepare(ctx).dataType);
    assertTrue(column.isNumeric());
  }

  @Test
  void conditionalGivesSecondWhenFirstIsTrue() throws Exception {
    EvalContext ctx = new ExpressionContext();
    assertEquals("v", new ConditionalExpr(constant(true), constant("v")).evaluate(ctx, null));
    assertEquals("v", new ConditionalExpr(constant("1"), constant("v")).evaluate(ctx, null));
    assertSame(ConditionalExpr.SKIP_MARKER, new ConditionalExpr(constant(false), constant("v")).evaluate(ctx, null));
    assertSame(ConditionalExpr.SKIP_MARKER, new ConditionalExpr(constant("no"), constant("v")).evaluate(ctx, null));
    assertSame(ConditionalExpr.SKIP_MARKER, new ConditionalExpr(constant(0), constant("v")).evaluate(ctx, null));
    assertEquals(Types.VARCHAR, new ConditionalExpr(constant(1), constant("v")).prepare(ctx).dataType);
    assertFalse(new ConditionalExpr(null, constant("v")).isValid());
  }

  @Test
  void elementStepNamesAndSelectsNodes() throws Exception {
    ExpressionContext ctx = new ExpressionContext();
    ExecutionScope scope = new ExecutionScope();
    ctx.registering = true;
    ElementVisitor step = new ElementVisitor(ctx, scope, new ExpressionNode(1), false);
    step.finish("item", null, null, null, true);
    assertEquals(List.of("item"), List.copyOf(scope.elements));
    assertTrue(scope.multiple.contains("item") && scope.registered.contains("item"));
    NodeList states = new NodeList();
    ctx.localName = "item";
    SimpleNode item = (SimpleNode) step.apply(states, 0, true, null);
    ctx.localName = "other";
    SimpleNode other = (SimpleNode) step.apply(states, 1, true, null);
    assertTrue(item.isSelected());
    assertFalse(other.isSelected());
    assertSame(item, step.apply(states, 0, true, null));
    ExpressionContext plain = new ExpressionContext();
    ExecutionScope none = new ExecutionScope();
    ElementVisitor extended = new ElementVisitor(plain, none, new ExpressionNode(1), true);
    extended.finish("ns:item", null, null, new Token(true), false);
    plain.prefix = "ns";
    plain.localName = "item";
    SimpleNode node = (SimpleNode) extended.apply(new NodeList(), 0, false, null);
    assertTrue(node instanceof ExtendedNode && node.isSelected());
    assertEquals("ns:item", node.getName());
    assertTrue(none.elements.isEmpty() && none.multiple.isEmpty() && none.registered.isEmpty());
  }
}
