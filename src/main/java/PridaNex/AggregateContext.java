package PridaNex;

import java.util.HashSet;
import java.util.Set;

/** Running state of an aggregate over the rows of a group: the total so far and the values seen. */
public class AggregateContext {
  Object total;
  final Set<Object> seen = new HashSet<>();

  public Object getResult() {
    return total;
  }
}
