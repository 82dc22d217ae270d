/*
 * Holds three field lists for criteria, sorting and paging.
 */
package PridaNex;

class QueryState
{
  public FieldList criteria = new FieldList();
  public FieldList sorting = new FieldList();
  public FieldList paging = new FieldList();
}
