/*
 * Edits the two lock settings. The switch is written straight to the shared Pref store on every
 * toggle. A new password must pass a length check and a confirmation match before
 * LockManager.setPassword stores it.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.magic.xposed.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import magic.LockManager;

/**
 * The lock switch ("lock_switch", read by the settings' lock icon) and setting or changing the
 * password LockManager checks.
 */
public class LockSettingActivity extends Activity {

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setting);
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // lock_switch is read from and written to this store, the same one the settings' lock icon
        // reads. The listener captures this preferences object.
        final SharedPreferences prefs = Pref.getSharedPreferences(null);
        CheckBox lockSwitch = (CheckBox) findViewById(R.id.lock_switch_box);
        // The stored value is set before the listener is attached, so initialising the box does
        // not write the value back.
        lockSwitch.setChecked(prefs.getBoolean("lock_switch", false));
        lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes to disk asynchronously, but the new value can be read from memory
                // at once.
                prefs.edit().putBoolean("lock_switch", isChecked).apply();
            }
        });

        newPasswordEdit = (EditText) findViewById(R.id.lock_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.lock_confirm_password);
        findViewById(R.id.lock_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePassword();
            }
        });
    }

    private void savePassword() {
        String password = newPasswordEdit.getText().toString();
        // A password needs at least 4 characters: "123" is rejected as too short, while "1234"
        // moves on to the match check.
        if (password.length() < 4) {
            Toast.makeText(this, R.string.lock_password_too_short, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPasswordEdit.getText().toString())) {
            Toast.makeText(this, R.string.lock_password_mismatch, Toast.LENGTH_SHORT).show();
        } else {
            LockManager.getInstance().setPassword(password);
            // Fields are cleared only after a successful save, and the screen stays open for
            // further changes.
            newPasswordEdit.setText("");
            confirmPasswordEdit.setText("");
            Toast.makeText(this, R.string.lock_password_saved, Toast.LENGTH_SHORT).show();
        }
    }
}
