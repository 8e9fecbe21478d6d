/*
 * Callbacks told when a NewsServer is added, removed or updated.
 */
package app.core;

public interface NzbListener {

	public void onAdded(final NewsServer nzb);

	public void onRemoved(final NewsServer nzb);

	public void onUpdated(final NewsServer nzb);

}
