package app.core;

class ForwardingHandler implements ArticleHandler {
  final GroupEditPanel2 target;

  ForwardingHandler(GroupEditPanel2 target) {
    this.target = target;
  }

  @Override
  public void onEvent(Article evt) {
    target.updateEncoding(evt);
  }
}
