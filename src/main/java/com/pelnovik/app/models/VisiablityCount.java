/*
 * Counter tied to a long id. It starts at 1 on creation, and the copy constructor copies only the
 * id, so a copy restarts at 1.
 */
package com.pelnovik.app.models;

public class VisiablityCount {
    private long id=0;
    private int count=1;

    public VisiablityCount(long id) {
        this.id=id;
    }
    public VisiablityCount(VisiablityCount visiablityCount) {
        id= visiablityCount.id;
    }

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public void incCount() {
        count=count+1;
    }
}
