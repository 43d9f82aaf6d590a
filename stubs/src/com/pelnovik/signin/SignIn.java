/*
 * Stand-in for the Google and Facebook sign-in SDKs (sign-in services are not rebuilt here):
 * the one call LoginActivity makes. It hands back the Google server auth code or the Facebook
 * access token of this install's account: an id made once per provider and kept in its own
 * preferences file, so the same install signs in as the same user.
 */
package com.pelnovik.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class SignIn {

    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";

    private static final String PREFERENCES = "com.pelnovik.signin.stand_in";

    public static synchronized String getCredential(Context context, String provider) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String credential = preferences.getString(provider, null);
        if (credential == null) {
            credential = provider + "-" + UUID.randomUUID();
            preferences.edit().putString(provider, credential).commit();
        }
        return credential;
    }
}
