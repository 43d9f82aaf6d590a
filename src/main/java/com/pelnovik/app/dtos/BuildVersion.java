/*
 * Holds a build number and a force-update flag, which default to 0 and false when left unset.
 */
package com.pelnovik.app.dtos;

import java.io.Serializable;

public class BuildVersion implements Serializable {

    private int buildNo = 0;
    private boolean forceUpdate = false;

    public int getBuildNo() {
        return buildNo;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
