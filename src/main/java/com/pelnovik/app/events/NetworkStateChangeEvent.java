/*
 * Carries whether internet access is available, set once in the constructor and read back through
 * its getter.
 */
package com.pelnovik.app.events;

public class NetworkStateChangeEvent {
    private boolean isInternetAvailable = false;

    public NetworkStateChangeEvent(boolean isInternetAvailable) {
        this.isInternetAvailable = isInternetAvailable;
    }

    public boolean isInternetAvailable() {
        return isInternetAvailable;
    }
}
