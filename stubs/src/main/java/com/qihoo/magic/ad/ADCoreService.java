/* Stand-in for the ad services (com.qihoo.magic.ad): ADCoreService takes the resume ad request
 * (ACTION_SHOW_AVATAR_RESUME_AD with EXTRA_COMPONENT_NAME) and stops; no ad is shown here. */
package com.qihoo.magic.ad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class ADCoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("ADCoreService", intent.getAction() + " " + intent.getParcelableExtra("EXTRA_COMPONENT_NAME"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
