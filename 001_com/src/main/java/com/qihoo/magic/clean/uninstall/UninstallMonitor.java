/*
 * A singleton holding one receiver for the system package-removed broadcast. register and
 * unregister are synchronized and track a registered flag, so the receiver is added at most once
 * and removed only after it was added. Both use the application context, so the registration does
 * not depend on the lifetime of the context passed in.
 */
package com.qihoo.magic.clean.uninstall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import magic.StatsReporter;

/**
 * Watches the device for uninstalled apps (not updates) in the core service process and reports
 * each one.
 */
public class UninstallMonitor {

    private static UninstallMonitor instance;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri data = intent.getData();
            // EXTRA_REPLACING is true when the removal is part of an update; those broadcasts are
            // skipped, so only real uninstalls are reported.
            if (data != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pkg_name", data.getSchemeSpecificPart());
                StatsReporter.report("device_package_uninstalled", params);
            }
        }
    };

    private boolean registered;

    public static synchronized UninstallMonitor getInstance() {
        if (instance == null) {
            instance = new UninstallMonitor();
        }
        return instance;
    }

    private UninstallMonitor() {
    }

    public synchronized void register(Context context) {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            // unregister must use the same context object to remove the receiver, and it does,
            // since both go through getApplicationContext.
            context.getApplicationContext().registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public synchronized void unregister(Context context) {
        if (registered) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                // already gone
            }
            // The flag is cleared even when unregistering threw, so a later register adds the
            // receiver again.
            registered = false;
        }
    }
}
