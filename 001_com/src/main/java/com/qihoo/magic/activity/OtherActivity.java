/*
 * Shows the activity_other layout with only a back row that finishes the activity; there is
 * nothing else to set up or tear down.
 */
package com.qihoo.magic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qihoo.magic.xposed.R;

/**
 * The page for the settings that have no row of their own (none yet).
 */
public class OtherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
