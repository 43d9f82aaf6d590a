package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the user's favourite, like or read list; type is the post's appcat.
 */
public class FavoritesDTO implements Serializable {

    @SerializedName("post_id")
    private Long postId;
    @SerializedName("type")
    private String type;

    public FavoritesDTO() {
    }

    public FavoritesDTO(Long postId, String type) {
        this.postId = postId;
        this.type = type;
    }

    public Long getPostId() {
        return postId;
    }

    public String getType() {
        return type;
    }
}
