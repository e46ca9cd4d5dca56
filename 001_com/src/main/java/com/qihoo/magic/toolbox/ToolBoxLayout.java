/*
 * A LinearLayout that does nothing until setMainPage binds it to an activity. That call wires the
 * dimmed background, merges the tools of every toolbox into one grid and sets this view as the
 * grid's item listener. A tap launches the item through the launcher that matches its tag type,
 * then hides the layout and its background. dismiss can also be called on its own.
 */
package com.qihoo.magic.toolbox;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qihoo.magic.AppGridAdapter;
import com.qihoo.magic.view.state.AppState;
import com.qihoo.magic.xposed.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import magic.EntryItem;
import magic.EntryLauncher;
import magic.ListItem;
import magic.PluginItem;
import magic.PluginLauncher;

/**
 * The opened toolbox over the main page: a grid of the tools. A tool tap opens the tool and closes
 * the toolbox; a tap on the dimmed background (toolbox_bg) closes it too.
 */
public class ToolBoxLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    private Activity mainPage;
    private View background;

    public ToolBoxLayout(Context context) {
        super(context);
    }

    public ToolBoxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the toolbox to the main page that opens it: the tools launch from that activity.
     */
    public void setMainPage(Activity act) {
        mainPage = act;
        // The background is looked up in the activity, not in this layout, so it may be absent;
        // every use checks for null.
        background = act.findViewById(R.id.toolbox_bg);
        if (background != null) {
            background.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        List<ListItem> tools = new ArrayList<>();
        // All toolboxes are merged into one flat list; the boxes themselves and their new flags
        // are not shown.
        for (ToolBoxItem box : ToolBoxManager.getToolBoxes()) {
            tools.addAll(box.tools);
        }
        GridView grid = (GridView) findViewById(R.id.toolbox_grid);
        // An empty state map is passed, so no tool has an AppState.
        grid.setAdapter(new AppGridAdapter(act, tools, null, new HashMap<String, AppState>()));
        grid.setOnItemClickListener(this);
    }

    public void dismiss() {
        clearAnimation();
        setVisibility(View.GONE);
        if (background != null) {
            background.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before setMainPage or after the activity began finishing are ignored and leave the
        // toolbox open.
        if (mainPage == null || mainPage.isFinishing()) {
            return;
        }
        // The row view's tag picks the launcher; a tag of any other type launches nothing but
        // still closes the toolbox.
        Object tag = view.getTag();
        if (tag instanceof EntryItem) {
            EntryLauncher.getInstance().launch(mainPage, (EntryItem) tag);
        } else if (tag instanceof PluginItem) {
            PluginLauncher.getInstance().launch(mainPage, (PluginItem) tag);
        }
        dismiss();
    }
}
