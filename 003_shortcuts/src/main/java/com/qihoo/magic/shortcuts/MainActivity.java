/*
 * Trampoline activity: if the package com.qihoo.magic.xposed is installed, it starts that
 * package's JumpBridge activity with extras naming the host package chosen at class load, then
 * closes; otherwise it shows a toast and closes.
 */
package com.qihoo.magic.shortcuts;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo.magic.xposed.shortcut4wechat.R;

public class MainActivity extends Activity{

    private static String hostPackage;
    // The app the shortcut opens depends on which shortcut build this is.
    static {
        // Both operands are the same literal, so this build always takes the first branch.
        if("com.qihoo.magic.xposed.shortcut4wechat".equals("com.qihoo.magic.xposed.shortcut4wechat")){
            hostPackage = "com.tencent.mm";
        }else if("com.qihoo.magic.xposed.shortcut4wechat".equals("com.qihoo.magic.xposed.shortcut4qq")){
            hostPackage = "com.tencent.mobileqq";
        }else {
            hostPackage = "";
        }
    }

    private boolean isMagicInstalled() {
        boolean isInstalled = false;
        PackageManager pm = getPackageManager();
        if (pm != null) {
            try {
                // Flags 0 asks only for basic info; a missing package throws NameNotFoundException
                // rather than returning null, so the catch leaves the result false.
                PackageInfo userPkgInfo = pm.getPackageInfo("com.qihoo.magic.xposed", 0);
                if (userPkgInfo != null) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isInstalled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isMagicInstalled()){
            Toast.makeText(this,R.string.magic_not_exist, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = new Intent();
        // An explicit component targets the bridge directly, and the extras carry the host package
        // plus this shortcut's version name and code.
        intent.setComponent(new ComponentName("com.qihoo.magic.xposed","com.qihoo.magic.JumpBridge"))
                .putExtra("com.qihoo.magic.shortcut.who",hostPackage)
                .putExtra("com.qihoo.magic.shortcut.version_name", "1.5")
                .putExtra("com.qihoo.magic.shortcut.version_code", 1);

        startActivity(intent);
        // Finishing right after the launch keeps this empty activity out of the back stack.
        finish();
    }

}
