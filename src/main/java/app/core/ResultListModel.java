/*
 * Exposes the owning ResultModel's items list as a list model, read live on each call.
 */
package app.core;

public class ResultListModel extends SelectableListModel {
	final ResultModel owner;

	protected ResultListModel(ResultModel owner) {
		this.owner = owner; }

	public int getSize() {
		return owner.items.size(); }

	public Object getElementAt(int index) {
		return owner.items.get(index); }
}
