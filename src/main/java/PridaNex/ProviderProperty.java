package PridaNex;

/** Names of the provider's connection properties. */
public enum ProviderProperty {
  ResetSchemaCacheOnDDL, ReadOnly
}
