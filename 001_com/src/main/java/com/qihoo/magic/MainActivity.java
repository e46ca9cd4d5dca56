/*
 * Hosts MainPagerFragment in the pager container and opens SetActivity from the settings button.
 * It also intercepts back so that an open toolbox closes before the activity does.
 */
package com.qihoo.magic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qihoo.magic.toolbox.ToolBoxLayout;
import com.qihoo.magic.xposed.R;
import com.qihoo.magic.xposed.XposedStatementActivity;

/**
 * The launcher screen: a title bar with the settings button over the main pager, and the toolbox
 * that opens over both. On a first run it starts the Xposed guide.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // pager fragment, and adding another would stack a second pager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_pager_container, new MainPagerFragment())
                    .commit();
        }

        findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SetActivity.class));
            }
        });

        // XposedStatementActivity decides whether the guide is needed; this call runs on every
        // creation, including after recreation.
        XposedStatementActivity.showIfNeeded(this);
    }

    @Override
    public void onBackPressed() {
        ToolBoxLayout toolbox = (ToolBoxLayout) findViewById(R.id.toolbox);
        // A visible toolbox consumes back and is dismissed; only when it is hidden can the
        // activity close.
        if (toolbox.getVisibility() == View.VISIBLE) {
            toolbox.dismiss();
            return;
        }
        super.onBackPressed();
    }
}
