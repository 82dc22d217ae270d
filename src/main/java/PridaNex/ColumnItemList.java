/*
 * Holds ColumnMeta items and routes the generic comparator and key hooks from ColumnList to typed
 * versions that cast each Object to ColumnMeta.
 */
package PridaNex;

/**
 * A list of column items
 * 
 */

public class ColumnItemList extends ColumnList {
	
	public ColumnItemList() {
		super(new ColumnMeta[0]);
	}
	
	/**
	 * Copies the inherited items into a new array sized to their current count.
	 */
	public ColumnMeta[] getItems() {
		return items.toArray(new ColumnMeta[items.size()]);
	}
	
	/**
	 * Compares two items
	 * 
	 */
	public int compareItems(ColumnMeta item1, ColumnMeta item2) {
		return 0;
	}
	
	protected String getKey(ColumnMeta o) {
		return null;
	}
	
	@Override
	protected String getKey(Object o) {
		return getKey((ColumnMeta)o);
	}

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((ColumnMeta)o1, (ColumnMeta)o2);
	}
}
