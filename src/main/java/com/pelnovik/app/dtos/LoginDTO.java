package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A login's answer: the nonce sent as X-WP-Nonce with the user's requests.
 */
public class LoginDTO implements Serializable {

    private String nonce;

    public String getNonce() {
        return nonce;
    }
}
