package app.core;

public interface StreamOpener {

    /**
     * Creates the status for the specified article.
     *
     * @param  article  the next article to handle
     *
     * @return  the status for the article
     */
    ArticleStatus create(FlaggedValue article);

} // interface StreamOpener
