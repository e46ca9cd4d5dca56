/*
 * Guards the lock settings behind the password held by LockManager. When a password is set,
 * checkPassword either reports RESULT_OK and finishes, or clears the field and shows an error.
 * When no password is set, this screen is skipped entirely.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;

import magic.LockManager;

/**
 * Asks for the lock password. "from" 0 means the settings' lock icon: the right password opens
 * the lock settings. With no password set yet, the lock settings open at once to set one.
 */
public class LockEntryActivity extends Activity {

    private int from;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to -1 when absent. Any value other than 0 only returns the result, without
        // opening the lock settings.
        from = getIntent().getIntExtra("from", -1);

        // This check runs before setContentView, so with no password the entry screen is never
        // shown and no result is set.
        if (!LockManager.getInstance().isPasswordSet()) {
            startActivity(new Intent(this, LockSettingActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_lock_entry);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        passwordEdit = (EditText) findViewById(R.id.lock_password_edit);
        findViewById(R.id.lock_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    private void checkPassword() {
        if (LockManager.getInstance().checkPassword(passwordEdit.getText().toString())) {
            if (from == 0) {
                startActivity(new Intent(this, LockSettingActivity.class));
            }
            // A caller that started this screen for a result learns of success through RESULT_OK.
            // Leaving by back or the back button keeps the default cancelled result.
            setResult(RESULT_OK);
            finish();
        } else {
            passwordEdit.setText("");
            Toast.makeText(this, R.string.lock_password_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
