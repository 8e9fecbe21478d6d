package app.core;

/** Forwards articles to the main window. */
class EventRelayV implements ArticleHandler {
    final ToolPanel target;

    EventRelayV(ToolPanel window) {
        this.target = window;
    }

    public void onEvent(Article article) { this.target.applyEncoding(article); }
}
