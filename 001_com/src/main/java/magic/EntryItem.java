/*
 * An immutable grid row holding the uri to open plus the int ids given for its title and icon;
 * getType reports TYPE_ENTRY.
 */
package magic;

import android.net.Uri;

/**
 * An entry into a screen, given as a link: http(s) for a web page, activity://pkg/Class for a
 * component. EntryLauncher opens it.
 */
public class EntryItem extends ListItem {

    public final Uri uri;
    public final int titleRes;
    public final int iconRes;

    public EntryItem(Uri uri, int titleRes, int iconRes) {
        this.uri = uri;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @Override
    public int getType() {
        return TYPE_ENTRY;
    }
}
