/*
 * Handles a refresh of the instance-ID token. It first clears the stored registered flag. Then, on
 * a new background thread, it fetches a fresh token for the configured project and hands it to the
 * API helper for registration. The flag in the app's preferences is the only state this shares
 * with the rest of the app, and here it is set true only from the success callback.
 */
package com.pelnovik.app.gcm;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.pelnovik.app.R;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;

import java.io.IOException;

public class GCMInstanceService extends InstanceIDListenerService {
    private static final String TAG = "GCMInstanceService";

    /**
     * Fetches the refreshed token off the main thread and sends it to the server. Until the server
     * confirms, the registered flag stays false, so HealthBoostersActivity tries again on resume.
     */
    @Override
    public void onTokenRefresh() {
        final App app = (App) getApplication();
        app.getPreferences().setGCMRegistered(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getToken does blocking network I/O, which is why this runs on its own
                    // thread. If it throws IOException, nothing is sent and the flag stays false.
                    String deviceToken = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_project_id), "GCM", null);
                    app.getAPIHelper().registerGCM(deviceToken, "android", new APIHelper.OnRequestComplete() {
                        @Override
                        public void onSuccess(Object object) {
                            app.getPreferences().setGCMRegistered(true);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            app.getPreferences().setGCMRegistered(false);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
