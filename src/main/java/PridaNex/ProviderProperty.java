package PridaNex;

/** Names of the provider's connection properties. */
public enum ProviderProperty {
  ResetSchemaCacheOnDDL, ReadOnly, NormalizationOptions, PreferredDateFormats, AllowListExtraColumns, XAuthProperties,
  UseOAuth, PagingMode, SQLCapabilityCriteria, KeyProperties, PseudoColumns, QueryEvaluation, DeleteQueryKeyColumnProvider,
  UpdateQueryKeyColumnProvider, EnforceStoredProcedureOutputSchema, AllowMultipleSchemas, ArrayValueFormat,
  AssumeColumnsAreStandard
}
