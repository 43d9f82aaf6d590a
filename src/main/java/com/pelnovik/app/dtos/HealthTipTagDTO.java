package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A health-tip tag term of a post.
 */
public class HealthTipTagDTO implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
