/* Stand-in for the container engine (host program): the listener the app registers for the
 * notifications that apps in the docker post. */
package com.morgoo.droidplugin.interfaces;

import android.app.Notification;

public interface INotificationInterface {

    /**
     * Called when an app in the docker posts a notification. Returning true intercepts it, so it
     * is not shown.
     */
    boolean onNotify(String packageName, int id, Notification notification, int userId);
}
