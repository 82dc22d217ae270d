package PridaNex;

/** The context names are resolved in (IdentifierListProvider). */
public class SourceContext {
}
