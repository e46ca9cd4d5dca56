/*
 * Static helpers that build a package's launcher shortcut from the disguise index the host stores.
 * An index from 1 to the end of DISGUISE_NAMES selects a fixed name and icon; any other value
 * falls back to the app's own label and icon. DISGUISE_NAMES and DISGUISE_ICONS are parallel
 * arrays read with the same index. Changing a look takes a delete followed by a create.
 */
package com.qihoo.magic.disguise;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;

import magic.DisguiseHost;
import magic.ShortcutCreator;
import magic.UiUtils;

/**
 * Launcher shortcuts of the docker's apps, drawn either as the app itself or in a disguise: another
 * name and icon, chosen per package and kept by the host.
 */
public class DisguiseManager {

    /** Names of the disguises; index 0 is the app's own look. */
    public static final int[] DISGUISE_NAMES = {
            R.string.disguise_none,
            R.string.disguise_calculator,
            R.string.disguise_notes,
            R.string.disguise_weather,
    };

    /**
     * Parallel to DISGUISE_NAMES; slot 0 holds no resource and is never read, because isDisguise
     * rejects 0.
     */
    private static final int[] DISGUISE_ICONS = {
            0,
            R.drawable.disguise_calculator,
            R.drawable.disguise_notes,
            R.drawable.disguise_weather,
    };

    /**
     * Puts the package's shortcut on the home screen in its chosen look. The app's own label and
     * icon are read from the docker's user space userId.
     */
    public static void createShortcut(DisguiseHost host, String packageName, int userId, boolean showToast) {
        Context context = host.getContext();
        int disguise = host.getDisguise(packageName);
        // An index outside 1 to 3, such as 0, -1 or 4, takes the plain branch.
        if (isDisguise(disguise)) {
            ShortcutCreator.createShortcut(context, packageName,
                    context.getString(DISGUISE_NAMES[disguise]), getDisguiseIcon(context, disguise));
        } else {
            ShortcutCreator.createShortcut(context, packageName,
                    ShortcutCreator.getAppLabel(context, packageName, userId),
                    UiUtils.drawableToBitmap(ShortcutCreator.getAppIcon(context, packageName, userId)));
        }
        if (showToast) {
            Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT).show();
        }
    }

    public static void deleteShortcut(DisguiseHost host, String packageName) {
        ShortcutCreator.deleteShortcut(host.getContext(), packageName);
    }

    /**
     * Turns the package's plain shortcut into its disguise, when one is chosen.
     */
    public static void applyDisguise(DisguiseHost host, String packageName) {
        if (isDisguise(host.getDisguise(packageName))) {
            deleteShortcut(host, packageName);
            // userId 0 is not read on this path, since the package is known to be disguised and
            // its label and icon come from the disguise arrays.
            createShortcut(host, packageName, 0, false);
        }
    }

    private static boolean isDisguise(int disguise) {
        // With four entries, the valid disguises are 1, 2 and 3.
        return disguise > 0 && disguise < DISGUISE_NAMES.length;
    }

    private static Bitmap getDisguiseIcon(Context context, int disguise) {
        return UiUtils.drawableToBitmap(context.getResources().getDrawable(DISGUISE_ICONS[disguise]));
    }
}
