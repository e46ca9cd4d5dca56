/*
 * A plain Binder subclass with no transaction handling of its own; the constructor attaches its
 * fixed DESCRIPTOR string as the interface name.
 */
package magic;

import android.os.Binder;

/**
 * The binder the core service process registers with the engine as "plugin_operation", through
 * which the engine's plugins reach the app. It answers only the standard binder calls.
 */
public class PluginOperationBinder extends Binder {

    public static final String DESCRIPTOR = "magic.PluginOperationBinder";

    public PluginOperationBinder() {
        attachInterface(null, DESCRIPTOR);
    }
}
