package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * The server's answer to a favourite, like or read change.
 */
public class MessageDTO implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
