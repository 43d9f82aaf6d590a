/*
 * Stand-in for Fabric's entry point (the crash-reporting SDK is not served by any registry here):
 * with() keeps the context and kits it is given and sends no report anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        instance = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context, kits);
        return instance;
    }
}
