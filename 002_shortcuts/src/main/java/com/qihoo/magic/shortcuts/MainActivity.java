/*
 * Opens a fixed activity in another package, passing the target host package and a version name
 * and code as extras, then closes itself. If that package isn't installed, it shows a short toast
 * and finishes instead. The host package is set once, in a static initializer, before any instance
 * exists.
 */
package com.qihoo.magic.shortcuts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo.magic.xposed.shortcut4qq.R;

public class MainActivity extends Activity {
	private static String hostPackage;
	static {
		// The first comparison is between two unequal literals and the second between equal ones,
		// so the second branch always runs.
		if ("com.qihoo.magic.xposed.shortcut4qq".equals("com.qihoo.magic.xposed.shortcut4wechat")) { // shortcut4wechat
			hostPackage = "com.tencent.mm";
		} 
		else if ("com.qihoo.magic.xposed.shortcut4qq".equals("com.qihoo.magic.xposed.shortcut4qq")) {
			hostPackage = "com.tencent.mobileqq";
		} 
		else {
			hostPackage = "";
		}
	}

	private boolean isMagicInstalled() {
		PackageManager pm = getPackageManager();
		boolean installed = false;

		if (pm != null) {
			try {
				// A package that is not installed throws NameNotFoundException, so installed stays
				// false.
				PackageInfo pi = pm.getPackageInfo("com.qihoo.magic.xposed", 0);
				if (pi != null) {
					installed = true;
				}
			} 
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return installed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!isMagicInstalled()) {
			Toast.makeText(MainActivity.this, R.string.magic_not_exist, Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			// The component is explicit, so only this one activity is started. The install check
			// above runs first, so the named package exists.
			Intent intent = new Intent().setComponent(new ComponentName("com.qihoo.magic.xposed", "com.qihoo.magic.JumpBridge"))
					.putExtra("com.qihoo.magic.shortcut.who", hostPackage).putExtra("com.qihoo.magic.shortcut.version_name", "1.5")
					.putExtra("com.qihoo.magic.shortcut.version_code", 1);
			startActivity(intent);
			// Finishing right after the launch leaves none of this activity on the back stack.
			finish();
		}
	}
}
