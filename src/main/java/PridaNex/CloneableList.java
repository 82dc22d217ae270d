/*
 * An ArrayList that deep-copies itself: clone copies each DeepCloneable element through that
 * element's own clone and shares any other element by reference.
 */
package PridaNex;

import java.util.ArrayList;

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
    // The copy is presized to the current size and is a plain CloneableList even when the receiver
    // is a subclass.
    CloneableList copy = new CloneableList(size());
    for(T item : this)
      copy.add(item instanceof DeepCloneable ? ((DeepCloneable)item).clone() : item);

    return copy;
  }

  public void removeAt(int i)
  {
    remove(i);
  }
}
