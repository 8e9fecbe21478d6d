package app.core;

/** Forwards articles to the main window. */
class EventRelayV implements ArticleHandler {
    final MainWindow target;

    EventRelayV(MainWindow window) {
        this.target = window;
    }

    public void handle(Article article) { this.target.handleArticle(article); }
}
