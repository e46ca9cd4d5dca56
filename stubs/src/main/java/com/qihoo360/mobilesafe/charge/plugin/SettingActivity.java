/* Stand-in for the maker's charge-screen plugin settings screen (com.qihoo360.mobilesafe.charge.plugin):
 * one check box that turns the charge screen on or off, stored as the start-up value the app reads
 * ("charge_startup_value" in the default preferences: 3 on, 0 off). */
package com.qihoo360.mobilesafe.charge.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox box = new CheckBox(this);
        box.setText("Show the charge screen while charging");
        box.setChecked(Pref.getDefaultSharedPreferences().getInt("charge_startup_value", 0) > 2);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pref.getDefaultSharedPreferences().edit()
                        .putInt("charge_startup_value", isChecked ? 3 : 0).apply();
            }
        });
        setContentView(box);
    }
}
