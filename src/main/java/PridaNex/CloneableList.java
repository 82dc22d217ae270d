package PridaNex;

import java.util.ArrayList;
import java.util.Iterator;

public class CloneableList<T> extends ArrayList<T>
  implements DeepCloneable
{

  public CloneableList()
  {
  }

  public CloneableList(int i)
  {
    super(i);
  }

  @Override
  public Object clone()
  {
    CloneableList copy = new CloneableList(size());
    Object item;
    for(Iterator<T> iterator = iterator(); iterator.hasNext(); copy.add(((item instanceof DeepCloneable) ? ((DeepCloneable)item).clone() : item)))
      item = iterator.next();

    return copy;
  }

  public void removeAt(int i)
  {
    remove(i);
  }
}
