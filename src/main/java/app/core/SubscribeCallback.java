/*
 * Relays the outcome of a group search to a SearchResultsPanel and then to another callback on the
 * event thread. A result is shown as filtered results and the wrapped callback receives null. An
 * error shows a message dialog unless it is a cancellation or the panel is hidden, and it is
 * always forwarded.
 */
package app.core;

import java.util.ArrayList;

import javax.swing.JOptionPane;

class SubscribeCallback  implements ResultCallback {

    private final WildcardQueryFilter groups;
    private final ResultCallback callback;
    final SearchResultsPanel owner;

    public SubscribeCallback(SearchResultsPanel owner, WildcardQueryFilter groups, ResultCallback callback) {
        this.owner = owner;
        this.groups = groups;
        this.callback = callback;
    }

    public void onResult(Object result) {
        owner.setFilteredResults((ArrayList) result, groups);
        // The list is not passed on; the wrapped callback only learns that the update finished.
        SystemUtils.postResult(callback, (Object) null);
    }

    public void onError(Throwable err) {
        if (!(err instanceof CancelledException) && owner.isShowing()) {
            final Object[] extra = { err.getMessage() };
            final String errorMessage = owner.bundleFactory.format(owner.bundle.lookup("main.message.err"), extra);
            final String errorTitle = owner.bundle.lookup("dialog.group_subscribe.message.error_title");
            JOptionPane.showMessageDialog(owner.getRootPane(), errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
        }
        SystemUtils.postError(callback, err);
    }
}
