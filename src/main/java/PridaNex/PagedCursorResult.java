/*
 * A result cursor whose rows come from a RowSource. The row count and row fetches go straight to
 * the source, and a missing source yields zero rows and null rows.
 */
package PridaNex;

import java.util.Hashtable;

public class PagedCursorResult extends ResultCursor
{

	private RowSource source;

	public PagedCursorResult(RuntimeContext ic, ResultMetadata results, RowSource source)
	{
		super(ic, results);
		this.source = source;
	}

	@Override
	public void setParameters(Hashtable<String, ParameterValue> parameters)
		throws Exception
	{
		super.setParameters(parameters);
	}

	@Override
	public int getRowCount()
	{
		if(source != null)
			return source.size();
		else
			return 0;
	}

	@Override
	protected Object fetchRow(int rowNumber)
		throws Exception
	{
		Object row = null;
		if(source != null)
			row = source.get(rowNumber, rowContext);
		return row;
	}

	@Override
	void setSource(Object cursor)
		throws Exception
	{
		// The old source is closed unless keepSourceOpen is set. The position is then reset to -1,
		// before the first row of the new source.
		if(source != null && !keepSourceOpen)
			source.close();
		source = (RowSource)cursor;
		setPosition(-1);
	}
}
