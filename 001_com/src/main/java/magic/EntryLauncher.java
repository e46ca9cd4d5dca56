/*
 * A lazily made singleton with no state of its own; launch forwards the entry's uri to
 * UriDispatcher.dispatch, with the activity as the starting point.
 */
package magic;

import android.app.Activity;

/**
 * Opens the entries on the grid: each entry's uri goes to UriDispatcher.
 */
public class EntryLauncher {

    private static EntryLauncher instance;

    public static synchronized EntryLauncher getInstance() {
        if (instance == null) {
            instance = new EntryLauncher();
        }
        return instance;
    }

    private EntryLauncher() {
    }

    public void launch(Activity activity, EntryItem item) {
        // A null activity or entry is ignored without any message.
        if (activity == null || item == null) {
            return;
        }
        UriDispatcher.dispatch(activity, item.uri);
    }
}
