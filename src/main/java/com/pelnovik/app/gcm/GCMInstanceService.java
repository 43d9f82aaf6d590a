package com.pelnovik.app.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceService extends InstanceIDListenerService {
    private static final String TAG = "GCMInstanceService";

    /**
     * Starts this same service class again through an explicit intent whenever the token is
     * refreshed.
     */
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMInstanceService.class);
        startService(intent);
    }
}
