/*
 * Turns the docker engine's package broadcasts into stats events. register adds this receiver for
 * the added, replaced and removed actions on package URIs, and onReceive maps each broadcast to
 * one event that carries the package name. unregister swallows the error when the receiver is not
 * registered, so calling it twice or before register does no harm.
 */
package com.qihoo.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.qihoo.msdocker.MSPluginManager;

import java.util.HashMap;
import java.util.Map;

import magic.StatsReporter;

/**
 * Watches the packages of the docker in the core service process: each package the engine adds,
 * replaces or removes is reported.
 */
public class PluginWatcher extends BroadcastReceiver {

    private static final String TAG = "PluginWatcher";

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MSPluginManager.ACTION_PACKAGE_ADDED);
        filter.addAction(MSPluginManager.ACTION_PACKAGE_REPLACED);
        filter.addAction(MSPluginManager.ACTION_PACKAGE_REMOVED);
        // Without a data scheme the filter would match only intents that carry no data, and these
        // broadcasts carry a package: URI, so none would arrive.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
        String pkg = data.getSchemeSpecificPart();
        if (AppConfig.DEBUG) Log.d(TAG, intent.getAction() + ": " + pkg);
        String event;
        if (MSPluginManager.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            event = "docker_package_added";
        } else if (MSPluginManager.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            event = "docker_package_replaced";
        } else {
            event = "docker_package_removed";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pkg_name", pkg);
        StatsReporter.report(event, params);
    }
}
