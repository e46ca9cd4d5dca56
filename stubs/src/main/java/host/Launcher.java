/*
 * Stand-in for the device's home screen: starts an app's launcher activity under Robolectric (the
 * host here; the Application its manifest names is already created) and prints what the app then
 * shows or does: the texts on screen, the activities it starts and its toasts.
 * -Dstart.installed=pkg1,pkg2 installs those packages on the device first.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public final class Launcher {

    private Launcher() {
    }

    public static Activity start(Class<? extends Activity> launcherActivity) {
        String installed = System.getProperty("start.installed", "");
        for (String pkg : installed.split(",")) {
            if (pkg.length() > 0) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
                System.out.println("installed on the device: " + pkg);
            }
        }
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity activity = Robolectric.buildActivity(launcherActivity).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("launched: " + activity.getComponentName().flattenToShortString());
        if (!activity.isFinishing()) {
            printTexts(activity.getWindow().getDecorView(), "  ");
        }
        Intent started;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + describe(started));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println(activity.isFinishing() ? "finished" : "on screen");
        return activity;
    }

    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder(String.valueOf(intent.getComponent() != null
                ? intent.getComponent().flattenToShortString() : intent.getAction()));
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        return sb.toString();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
