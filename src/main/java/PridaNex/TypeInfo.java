package PridaNex;

/** A row of Context2.getTypeInfo: one data type. */
public class TypeInfo {
}
