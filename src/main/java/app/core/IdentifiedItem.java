package app.core;

/**
 * An item identified by an integer ID.
 */
public abstract class IdentifiedItem implements Icons, FilterItem {

  protected int id = -1;


  public IdentifiedItem() {
    this(-1);
  }

  public IdentifiedItem(int id) {
    this.id = id;
  }


  // --- Object ---

  public boolean equals(Object o) {
    // Equality and hash depend only on the id, so all items still at -1 are equal. Set the id
    // before storing the item in a hashed collection.
    if(o == null || !(o instanceof IdentifiedItem)) return false;
    return id == ((IdentifiedItem) o).id;
  }

  public int hashCode() {
    return id;
  }

  public String toString() {
    return super.toString();
  }

  // --- FilterItem ---

  /**
   * Gets the ID value.
   */
  public int getId() { return id; }

  public void setId(int id) {
    assert(this.id == -1) : this.id;  // make sure this is called once only
    this.id = id;
  }


}
