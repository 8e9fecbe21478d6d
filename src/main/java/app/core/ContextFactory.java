package app.core;

class ContextFactory implements PanelFactory
{
    private final ArticleTabPanel tabPanel;

    public ContextFactory(ArticleTabPanel tabPanel)
    {
        this.tabPanel = tabPanel;
    }

    @Override
    public ResultWriter create(AppContext context, NewsServer source, Newsgroup group)
    {
        return new ResultWriter(context, source, group, tabPanel);
    }
}
