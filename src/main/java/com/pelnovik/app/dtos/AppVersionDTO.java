/*
 * Holds build information for each platform, one BuildVersion for android and one for ios, exposed
 * only through getters.
 */
package com.pelnovik.app.dtos;

import java.io.Serializable;

public class AppVersionDTO implements Serializable {

    private BuildVersion android;
    private BuildVersion ios;

    public BuildVersion getAndroid() {
        return android;
    }


    public BuildVersion getIos() {
        return ios;
    }

}
