package PridaNex;

/** A parsed query as the query evaluation sees it: the table it reads. */
public interface QuerySpec {
  SourceItem getTable();
}
