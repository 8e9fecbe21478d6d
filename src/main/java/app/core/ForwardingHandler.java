package app.core;

class ForwardingHandler implements ArticleHandler {
  final Controller target;

  ForwardingHandler(Controller target) {
    this.target = target;
  }

  @Override
  public void onEvent(Article evt) {
    target.handle(evt);
  }
}
