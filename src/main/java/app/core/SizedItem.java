package app.core;

/** An abstract class for items such as segments and files that have a size. */
public abstract class SizedItem implements Displayable, Limitable {

   /** The size of the item represents the number of bytes occupied by the
    * segment or the file object. */
   public long size = 0;

   /** Returns the size of the item.
    * @return  the size of the item.
    * @see Limitable */
   public long getLimit() { return size; }
}
