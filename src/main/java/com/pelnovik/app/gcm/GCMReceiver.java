/*
 * Turns each incoming push message into a stored notification record and, unless the user has
 * muted notifications, a system notification. onMessageReceived fills a missing title, message or
 * screen name with fixed defaults and trims the screen name and post slug. It then logs an event,
 * inserts the record into the local database, and only after that checks the mute preference.
 * showNotification builds a tap intent to PostsActivity that carries the screen name, slug and
 * timestamp, with a back stack made from that activity's parents.
 */
package com.pelnovik.app.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelnovik.app.R;
import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.Notif;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;

public class GCMReceiver extends GcmListenerService {

    private static final String TAG = "GCMReceiver";

    @Override
    public void onMessageReceived(String from, Bundle data) {

        Log.e(TAG, "Bundle data: " + data.toString());

        String title = data.getString(AppConstants.GCM_TITLE);
        if(TextUtils.isEmpty(title)){
            title = "Organic Facts";
        }

        String message = data.getString(AppConstants.GCM_MESSAGE);
        if(TextUtils.isEmpty(message)){
            message = "Notification from Organic Facts";
        }

        // A blank or missing screen name falls back to the general screen. A non-empty one is
        // trimmed, so " nutrition_news " becomes "nutrition_news".
        String screenName = data.getString(AppConstants.GCM_SCREEN_NAME);
        if(TextUtils.isEmpty(screenName)){
            screenName = AppConstants.SCREEN_NAME_GENERAL;
        }else{
            screenName = screenName.trim();
        }

        // Unlike the screen name, the slug has no default and may stay null. It is trimmed only
        // when present.
        String postSlugName = data.getString(AppConstants.GCM_POST_SLUG_NAME);
        if(!TextUtils.isEmpty(postSlugName)){
            postSlugName = postSlugName.trim();
        }

        Notif notif = new Notif();
        notif.setTitle(title);
        notif.setMessage(message);
        notif.setScreenName(screenName);
        notif.setPostSlugName(postSlugName);
        // The timestamp is the current epoch milliseconds as a decimal string. The same value
        // later goes into the notification intent.
        notif.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        notif.setSeen("false");
        Common.setActionEventViewBuilder(App.getInstance(), AppConstants.CATEGORY_NOTIFICATION, AppConstants.ACTION_NOTIFICATION_RECEIVED);
        // The record is saved before the mute check, so muted messages still reach the database.
        App.getInstance().getDbHelper().insertNotificationData(notif);

        Log.e(TAG, "Notification inserted.");

        boolean muteNotifications = App.getInstance().getPreferences().isMuteNotification();
        if(!muteNotifications){
            showNotification(notif);
        }
    }

    private void showNotification(Notif notif){
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(GCMReceiver.this)
                        .setSmallIcon(R.mipmap.notification_icon)
                        .setContentTitle(notif.getTitle())
                        .setAutoCancel(true)
                        .setContentText(notif.getMessage());
        Intent resultIntent = new Intent();
        resultIntent.setClass(GCMReceiver.this, PostsActivity.class);
        resultIntent.putExtra("IS_FROM_GCM", true);
        resultIntent.putExtra("GCM_SCREEN_NAME", notif.getScreenName());
        resultIntent.putExtra("GCM_POST_SLUG_NAME", notif.getPostSlugName());
        resultIntent.putExtra("GCM_TIMESTAMP", notif.getTimeStamp());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GCMReceiver.this);
        stackBuilder.addParentStack(PostsActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
        // extras always come from the latest message.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace the previous one on screen rather
        // than stack beside it.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
