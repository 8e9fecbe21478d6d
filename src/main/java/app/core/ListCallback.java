/*
 * Receives, in a single call, the items of a list once they have been loaded.
 */
package app.core;

import java.util.ArrayList;

public interface ListCallback {
    void onItemsLoaded(ArrayList items);
}
