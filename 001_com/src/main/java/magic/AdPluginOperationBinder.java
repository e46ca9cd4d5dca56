/*
 * A plain Binder that carries only an interface descriptor and defines no transactions of its own,
 * so onTransact keeps the Binder default.
 */
package magic;

import android.os.Binder;

/**
 * The binder the core service process registers with the engine as "apull_ad_plugin_operation",
 * through which the ad plugin reaches the app. It answers only the standard binder calls.
 */
public class AdPluginOperationBinder extends Binder {

    public static final String DESCRIPTOR = "magic.AdPluginOperationBinder";

    public AdPluginOperationBinder() {
        // Records DESCRIPTOR as the name getInterfaceDescriptor reports; no local owner object is
        // attached.
        attachInterface(null, DESCRIPTOR);
    }
}
