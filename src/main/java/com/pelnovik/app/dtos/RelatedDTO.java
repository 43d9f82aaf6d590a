package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * The id of a related post or food.
 */
public class RelatedDTO implements Serializable {

    private Long ID;

    public Long getID() {
        return ID;
    }
}
