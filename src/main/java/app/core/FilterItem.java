package app.core;

public interface FilterItem extends ItemConsumer {

    public void process(ChangeSession ctrl);

    public int getPriority();

    public void setPriority(int priority);

    public String getName();

    public boolean isEnabled();

    public void setEnabled(boolean value);

    public FilterItem apply(ArticleStatus a);

}
