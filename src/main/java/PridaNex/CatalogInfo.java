package PridaNex;

/** A row of Context2.getCatalogs: one catalog. */
public class CatalogInfo {
}
