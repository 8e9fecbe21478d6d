package app.core;

/**
 * Receives an encoding chosen by the user.
 */
public interface ArticleHandler {

	public void onEvent(Article article);
}
