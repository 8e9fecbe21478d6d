package app.core;

/** Forwards articles to the main window. */
class EventRelayX implements ArticleHandler {
    final ToolPanel target;

    EventRelayX(ToolPanel window) {
        this.target = window;
    }

    public void onEvent(Article article) { this.target.applyEncoding(article); }
}
