package PridaNex;

/** How far criteria are combined and simplified. */
public enum OptimizationMode {
  ValuePropagation, Optimized
}
