/*
 * Contract for an identified, named filter that can be switched on and off, tests an ArticleStatus
 * through apply, and processes a ChangeSession.
 */
package app.core;

public interface FilterItem extends ItemConsumer {

    public void process(ChangeSession ctrl);

    public int getId();

    public void setId(int id);

    public String getName();

    public boolean isEnabled();

    public void setEnabled(boolean value);

    public FilterItem apply(ArticleStatus a);

}
