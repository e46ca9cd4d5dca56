/* Stand-in for the container engine (host program): the share entry of an app in the docker. The
 * host names it "magic.share_<package>" (an activity-alias of this activity); it hands the SEND
 * intent on to that package's share activity in the docker, the timeline one for share_target
 * "timeline" and the other one otherwise, through the engine's launch, and finishes. No screen. */
package com.morgoo.droidplugin.stub;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.morgoo.droidplugin.pm.j;

public class ShareActivity extends Activity {

    private static final String PREFIX = "magic.share_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ComponentName alias = intent != null ? intent.getComponent() : null;
        if (alias != null && alias.getClassName().startsWith(PREFIX)) {
            String pkg = alias.getClassName().substring(PREFIX.length());
            boolean timeline = "timeline".equals(intent.getStringExtra("share_target"));
            Intent share = new Intent(intent);
            share.setComponent(null);
            share.setPackage(pkg);
            for (ResolveInfo ri : j.c().a(share, intent.getType(), 0, 0)) {
                if (ri.activityInfo.name.toLowerCase().contains("timeline") == timeline) {
                    share.setClassName(pkg, ri.activityInfo.name);
                    j.c().a(share, null, 0, null, 0);
                    break;
                }
            }
        }
        finish();
    }
}
