/*
 * Engine callback for each notification posted inside the docker. It asks the plugin manager about
 * the package and user only, and ignores the notification's id and content.
 */
package magic;

import android.app.Notification;

import com.morgoo.droidplugin.interfaces.INotificationInterface;
import com.qihoo.msdocker.MSDocker;

/**
 * Decides on the notifications that apps in the docker post: a notification is intercepted when
 * the engine has a non-zero intercept state for its package and user.
 */
public class NotificationEventHandler implements INotificationInterface {

    @Override
    public boolean onNotify(String packageName, int id, Notification notification, int userId) {
        return MSDocker.pluginManager().getNotificationInterceptState(packageName, userId) != 0;
    }
}
