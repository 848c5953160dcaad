package com.moengage.pushbase.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.moengage.core.Logger;

/**
 * Takes the payload of a cleared notification. No analytics server is part of this code, so the
 * clear goes to the log.
 */
public class MoEPushWorker extends Service {

    private static final String TAG = "PushBase_4.3.00_MoEPushWorker";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("ACTION_NOTIFICATION_CLEARED".equals(intent.getAction())) {
            Logger.v(TAG + " onStartCommand() : Notification cleared, campaign id: "
                    + intent.getStringExtra("gcm_campaign_id"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
