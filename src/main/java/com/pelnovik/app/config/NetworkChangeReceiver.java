package com.pelnovik.app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnovik.app.events.NetworkStateChangeEvent;

/**
 * Keeps App's online flag current: on each connectivity change it checks the network again and
 * posts the result on the app's bus. App registers it at start.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        App app = App.getInstance();
        app.checkInternetConnection();
        app.getEventBus().post(new NetworkStateChangeEvent(app.isInternetAvailable()));
    }
}
