/*
 * Serializable post model, built either from a server PostDTO plus a category name or from a full
 * list of stored values. The DTO constructor reads the nested image, meta and terms objects only
 * when they are present. A missing part leaves its fields null, while likes keeps its default of
 * zero. isFav and isLiked answer from the shared DataCache lists by matching post ids. getType and
 * getLikes replace null with an empty string and zero.
 */
package com.pelnovik.app.models;

import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.app.utils.DateUtils;

import java.io.Serializable;

public class Post implements Serializable {
    private Long ID;
    private String imageUrl;
    private String title;
    private String slug;
    private String link;
    private String excerpt;
    private String content;
    private String categoryName;
    /**
     * Neither constructor sets this flag. It starts false and only setIsAdvertise changes it.
     */
    private boolean isAdvertise = false;
    private String dateGMT;
    private Long timestamp;
    private String relatedPostIds;
    private String source;
    private String sourceUrl;
    private String healthTipsTags;
    private String type;
    /**
     * Starts at zero, but the second constructor or setLikes can store null; getLikes covers that
     * case.
     */
    private Long likes = 0L;

    public Post() {

    }

    public Post(PostDTO postDTO, String categoryName) {
        this.ID = postDTO.getID();
        // Image URL and like count both come from the featured image. Without one, imageUrl stays
        // null and likes stays 0.
        if (postDTO.getFeaturedImage() != null) {
            this.imageUrl = postDTO.getFeaturedImage().getSource();
            this.likes = postDTO.getFeaturedImage().getLikes();
        }
        this.title = postDTO.getTitle();
        this.slug = postDTO.getSlug();
        this.link = postDTO.getLink();
        this.excerpt = postDTO.getExcerpt();
        this.content = postDTO.getContent();
        this.categoryName = categoryName;
        this.dateGMT = postDTO.getDateGMT();
        // Derived from the same GMT date string through DateUtils, so dateGMT and timestamp
        // describe the same moment.
        this.timestamp = DateUtils.getUTCTimestamp(postDTO.getDateGMT());
        this.relatedPostIds = postDTO.getRelatedIds();
        if (postDTO.getMeta() != null) {
            this.source = postDTO.getMeta().getSource_name();
            this.sourceUrl = postDTO.getMeta().getSource_url();
        }
        // Tags are copied only when both the terms object and its health-tip tag list exist;
        // otherwise healthTipsTags stays null.
        if (postDTO.getTerms() != null && postDTO.getTerms().getHealth_tip_tags() != null) {
            this.healthTipsTags = postDTO.getTerms().getTipsTags();
        }
        this.type = postDTO.getType();

    }

    /**
     * Takes every stored field by position. isAdvertise is not among them and stays false.
     */
    public Post(Long ID, String imageUrl, String title, String slug, String link, String excerpt, String content, String categoryName, String dateGMT, Long timeStamp, String relatedPostIds, String source, String sourceUrl, String healthTipsTags, String type, Long likeCount) {
        this.ID = ID;
        this.imageUrl = imageUrl;
        this.title = title;
        this.slug = slug;
        this.link = link;
        this.excerpt = excerpt;
        this.content = content;
        this.categoryName = categoryName;
        this.dateGMT = dateGMT;
        this.timestamp = timeStamp;
        this.relatedPostIds = relatedPostIds;
        this.source = source;
        this.sourceUrl = sourceUrl;
        this.healthTipsTags = healthTipsTags;
        this.type = type;
        this.likes = likeCount;

    }

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isAdvertise() {
        return isAdvertise;
    }

    public void setIsAdvertise(boolean isAdvertise) {
        this.isAdvertise = isAdvertise;
    }

    public String getDateGMT() {
        return dateGMT;
    }

    public void setDateGMT(String dateGMT) {
        this.dateGMT = dateGMT;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }


    public String getRelatedPostIds() {
        return relatedPostIds;
    }

    public void setRelatedPostIds(String relatedPostIds) {
        this.relatedPostIds = relatedPostIds;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getHealthTipsTags() {
        return healthTipsTags;
    }

    public void setHealthTipsTags(String healthTipsTags) {
        this.healthTipsTags = healthTipsTags;
    }

    /**
     * Scans a snapshot of the cached favourites for an entry whose post id equals this ID,
     * stopping at the first match. If ID is null, every comparison throws inside the try, and the
     * catch counts that entry as a miss, so the result is false.
     */
    public boolean isFav() {
        boolean isFav = false;

        if (DataCache.getFavListCopy() != null) {
            for (FavoritesDTO favoritesDTO : DataCache.getFavListCopy()) {
                try {
                    // The right side is a primitive long, so the comparison is numeric whether
                    // getPostId returns long or Long.
                    if (favoritesDTO.getPostId() == this.ID.longValue()) {
                        isFav = true;
                        break;
                    }
                } catch (Exception e) {
                    isFav = false;
                }
            }
        }


        return isFav;
    }

    /**
     * Same scan as isFav, but over the cached likes. Here a failing entry is also printed before
     * being treated as a miss.
     */
    public boolean isLiked() {
        boolean isLiked = false;

        if (DataCache.getLikeListCopy() != null) {
            for (FavoritesDTO favoritesDTO : DataCache.getLikeListCopy()) {
                try {
                    if (favoritesDTO.getPostId() == this.ID.longValue()) {
                        isLiked = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isLiked = false;
                }
            }
        }
        return isLiked;
    }

    public String getType() {
        // Never returns null: an unset type reads as "".
        return type != null ? type : "";
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getLikes() {
        // A stored null reads as 0, so a post built with a null like count reports 0 likes.
        return likes == null ? 0 : likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }
}
