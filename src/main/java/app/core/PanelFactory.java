/*
 * Creates an ArticleProcessor for a given context, news server and newsgroup.
 */
package app.core;

public interface PanelFactory {

    public ArticleProcessor create(AppContext context, NewsServer server, Newsgroup newsgroup);
}
