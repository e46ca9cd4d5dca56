/*
 * A list row wrapping the PackageInfo of a docker app; getType reports TYPE_APP so it can be told
 * apart from entry rows.
 */
package magic;

import android.content.pm.PackageInfo;

/**
 * An app installed in the docker.
 */
public class AppItem extends ListItem {

    public PackageInfo packageInfo;

    public AppItem(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public int getType() {
        return TYPE_APP;
    }
}
