package PridaNex;

import java.util.LinkedHashSet;
import java.util.Set;

/** The scope steps run in: the element names they select by name, may meet several times, or register. */
public class ExecutionScope {
  public final Set<String> elements = new LinkedHashSet<>();
  public final Set<String> multiple = new LinkedHashSet<>();
  public final Set<String> registered = new LinkedHashSet<>();
}
