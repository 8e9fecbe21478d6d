/*
 * Creates an ArticleProcessor for each server and group it is asked for, always attaching the one
 * tab panel given at construction.
 */
package app.core;

class ContextFactory implements PanelFactory
{
    private final ArticleTabPanel tabPanel;

    public ContextFactory(ArticleTabPanel tabPanel)
    {
        this.tabPanel = tabPanel;
    }

    @Override
    public ArticleProcessor create(AppContext context, NewsServer source, Newsgroup group)
    {
        return new ArticleProcessor(context, source, group, tabPanel);
    }
}
