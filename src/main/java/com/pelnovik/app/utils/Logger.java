/*
 * Wraps android.util.Log behind one compile-time switch, with the shared tag as the default. Each
 * method does nothing when the switch is off, and calls given a null message are dropped.
 */
package com.pelnovik.app.utils;

import android.util.Log;

public class Logger {

    /**
     * Public and mutable, so code can read or replace it without calling init.
     */
    public static Logger instance;

    public static String TAG = "PelnoVik";

    /**
     * With this fixed at true, every level below reaches Logcat.
     */
    private final static boolean debugEnabled = true;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Synchronized so two threads calling first cannot create two instances.
     */
    public static synchronized Logger init() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void debug(String msg) {
        if (isDebugEnabled()) {
            if (msg != null) {
                Log.d(TAG, msg);
            }
        }
    }

    public void debug(String msg, Throwable t) {
        if (isDebugEnabled()) {
            if (msg != null) {
                Log.d(TAG, msg, t);
            }
        }
    }

    /**
     * No null check here, because the fixed text is always logged with the throwable.
     */
    public void debug(Throwable t) {
        if (isDebugEnabled()) {
            Log.d(TAG, "Exception: ", t);
        }
    }

    /**
     * Uses the caller's tag in place of the shared one.
     */
    public void debug(String tag, String msg) {
        if (isDebugEnabled()) {
            if (msg != null) {
                Log.d(tag, msg);
            }
        }
    }

    /**
     * Gated by the debug switch too, so turning it off also silences warnings, info and errors.
     */
    public void warn(String msg) {
        if (Logger.isDebugEnabled()) {
            if (msg != null) {
                Log.w(TAG, msg);
            }
        }
    }

    public void info(String msg) {
        if (Logger.isDebugEnabled()) {
            if (msg != null) {
                Log.i(TAG, msg);
            }
        }
    }

    public void error(String msg) {
        if (Logger.isDebugEnabled()) {
            if (msg != null) {
                Log.e(TAG, msg);
            }
        }
    }
}
