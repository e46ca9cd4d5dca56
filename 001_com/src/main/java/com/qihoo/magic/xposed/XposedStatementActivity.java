/*
 * Shows the plugin statement in one of two modes chosen by the is_interactive extra. Read-only
 * mode hides the checkbox and confirm button. In interactive mode the button confirms once the box
 * is ticked, then stores p_k_s_x_s as false, opens XPosedListActivity, passes from_guide_page
 * along and finishes. showIfNeeded starts the interactive guide-page form while guides are not
 * skipped and recommend_install_enabled is true, and XPosedListActivity turns that flag off when
 * opened from the guide page.
 */
package com.qihoo.magic.xposed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo.magic.AppConfig;
import com.qihoo360.mobilesafe.ipcpref.Pref;

/**
 * Function：插件声明界面（区分是否交互式接入）
 */
public class XposedStatementActivity extends Activity {

    private boolean isInteractive;
    private boolean fromGuidePage;
    private CheckBox checkBox;
    private Button confirmButton;
    private final static boolean DEBUG = AppConfig.DEBUG;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before initViews because the layout setup depends on both flags.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        isInteractive = intent.getBooleanExtra("is_interactive", false);
        fromGuidePage = intent.getBooleanExtra("from_guide_page", false);
    }

    private void initViews() {
        setContentView(R.layout.activity_xposed_statement);

        // On the guide page the back view is GONE, so the listener attached below never receives
        // taps.
        if (fromGuidePage) {
            findViewById(R.id.set_back).setVisibility(View.GONE);
        }

        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XposedStatementActivity.super.onBackPressed();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.xposed_state_checkbox);
        confirmButton =  (Button) findViewById(R.id.xposed_state_confirm_btn);

        if (isInteractive) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Keeps the confirm button enabled only while the box is ticked; before the
                    // first toggle its state comes from the layout.
                    if (checkBox.isChecked()) {
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A failed write is only logged, and only in debug builds; navigation
                        // still proceeds.
                        Pref.getSharedPreferences(null).edit().putBoolean(
                                "p_k_s_x_s", false).apply();
                    } catch (Exception e) {
                        if (DEBUG) Log.e("xp", "onClick: ", e);
                    }
                    // Forwarded so the list screen hides its back button, switches off the
                    // recommendation flag and returns to MainActivity on back.
                    if (fromGuidePage) {
                        startActivity(new Intent(XposedStatementActivity.this,
                                XPosedListActivity.class)
                                .putExtra("from_guide_page", true));
                    } else {
                        startActivity(new Intent(XposedStatementActivity.this,
                                XPosedListActivity.class));
                    }
                    finish();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }
    
    /*
     * 在合适时机拉起声明界面
     */
    public static boolean showIfNeeded(Context ctx) {
        // True only when the statement screen was actually started.
        boolean ret = false;
        if (!AppConfig.SKIP_XPOSED_GUIDE) {
            SharedPreferences sp = Pref.getDefaultSharedPreferences();
            if (sp.getBoolean("recommend_install_enabled", true)) {
                Intent intent = new Intent(ctx, XposedStatementActivity.class);
                intent.putExtra("is_interactive", true);
                intent.putExtra("from_guide_page", true);
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context such as an Application.
                if (!(ctx instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
                ret = true;
            }
        }
        return ret;
    }

}
