/*
 * Acts as a trampoline: it starts MainActivity in a new task and finishes at once, so this entry
 * never stays on the back stack.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The entry that launcher shortcuts open; PackageHelper enables and disables it. It opens the main
 * screen and finishes.
 */
public class ShortcutEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
