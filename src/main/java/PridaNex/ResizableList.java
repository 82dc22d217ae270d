/*
 * A CloneableList of ListEntry that can be grown or shrunk to an exact size, padding with nulls.
 */
package PridaNex;

import java.util.Iterator;

public final class ResizableList extends CloneableList<ListEntry>
{

    /**
     * A single shared, mutable instance; any change to it is seen by every user.
     */
    public static ResizableList INSTANCE = new ResizableList();

    public ResizableList()
    {
    }

    public ResizableList(int i)
    {
        super(i);
    }

    @Override
    public Object clone()
    {
        ResizableList copy = new ResizableList(size());
        // Null entries stay null in the copy, and each other entry is cloned and cast back to
        // ListEntry.
        for(ListEntry entry : this) copy.add(entry == null ? null : (ListEntry)entry.clone());
        return copy;
    }

    /**
     * For example, size 3 resized to 5 appends two nulls, and resized to 1 removes the last two
     * entries from the end.
     */
    public void resize(int i)
    {
        int j = size();
        if(j == i)
            return;
        if(j < i)
        {
            for(int k = j; k < i; k++)
                add(null);

        } else
        {
            for(int l = j; l > i; l--)
                remove(l - 1);

        }
    }
}
