package magic;

import android.content.Context;

/**
 * What DisguiseManager needs to make a shortcut: a context and the disguise chosen for a package.
 */
public interface DisguiseHost {

    Context getContext();

    /**
     * The index of the disguise chosen for the package, 0 for the app's own look.
     */
    int getDisguise(String packageName);
}
