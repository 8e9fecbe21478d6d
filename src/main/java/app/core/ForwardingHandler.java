/*
 * Passes each Article event unchanged to the panel's updateEncoding, keeping no state besides that
 * panel.
 */
package app.core;

class ForwardingHandler implements ArticleHandler {
  final BaseGroupEditPanel target;

  ForwardingHandler(BaseGroupEditPanel target) {
    this.target = target;
  }

  @Override
  public void onEvent(Article evt) {
    target.updateEncoding(evt);
  }
}
