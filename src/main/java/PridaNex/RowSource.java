/*
 * Row-and-column access to a sized result set, with explicit close.
 */
package PridaNex;

public abstract interface RowSource
{
	public abstract int size();
	
	public abstract Object get(int row, int column)
	throws ConnectorException;
	
	public abstract void close()
	throws ConnectorException;
}
