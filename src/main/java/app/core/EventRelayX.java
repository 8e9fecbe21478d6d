package app.core;

/** Forwards articles to the main window. */
class EventRelayX implements ArticleHandler {
    final MainWindow target;

    EventRelayX(MainWindow window) {
        this.target = window;
    }

    public void handle(Article article) { this.target.handleArticle(article); }
}
