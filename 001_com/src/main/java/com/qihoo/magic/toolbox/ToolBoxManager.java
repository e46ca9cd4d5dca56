package com.qihoo.magic.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.ShortcutAssistantActivity;
import com.qihoo.magic.ui.DisguiseIconActivity;
import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import magic.EntryItem;
import magic.ListItem;

/**
 * The toolbox of the grid: the tools that act on the docker's apps (shortcut assistant, disguise
 * icons). Each toolbox's "new" flag is kept in preferences under "toolbox_new_" plus its key.
 */
public class ToolBoxManager {

    private static final String KEY_NEW_PREFIX = "toolbox_new_";

    private static List<ToolBoxItem> toolBoxes;
    /**
     * Compared by identity: a different application context object forces a rebuild, which also
     * rereads the saved flags.
     */
    private static Context loadedFor;

    /**
     * The toolboxes, with their flags as saved, loaded once per application context.
     */
    public static synchronized List<ToolBoxItem> getToolBoxes() {
        Context context = DockerApplication.getAppContext();
        if (toolBoxes != null && loadedFor == context) {
            return toolBoxes;
        }
        loadedFor = context;
        SharedPreferences prefs = Pref.getSharedPreferences(null);
        List<ListItem> tools = new ArrayList<>();
        tools.add(new EntryItem(activityUri(context, ShortcutAssistantActivity.class),
                R.string.toolbox_shortcut_assistant, R.drawable.tool_shortcut));
        tools.add(new EntryItem(activityUri(context, DisguiseIconActivity.class),
                R.string.toolbox_disguise_icon, R.drawable.tool_disguise));
        List<ToolBoxItem> boxes = new ArrayList<>();
        boxes.add(new ToolBoxItem("tools", R.string.toolbox_title, tools,
                prefs.getBoolean(KEY_NEW_PREFIX + "tools", true)));
        toolBoxes = Collections.unmodifiableList(boxes);
        return toolBoxes;
    }

    public static synchronized void saveNewFlags() {
        // Before the first getToolBoxes call there is nothing to save.
        if (toolBoxes == null) {
            return;
        }
        SharedPreferences.Editor editor = Pref.getSharedPreferences(null).edit();
        for (ToolBoxItem box : toolBoxes) {
            editor.putBoolean(KEY_NEW_PREFIX + box.key, box.hasNewFlag());
        }
        // apply writes in the background and reports no failure.
        editor.apply();
    }

    private static Uri activityUri(Context context, Class<?> cls) {
        return Uri.parse("activity://" + context.getPackageName() + "/" + cls.getName());
    }
}
