package com.qihoo.magic.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.qihoo.magic.xposed.R;

/**
 * A page of help text.
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
