/*
 * Carries one post as read from JSON. Fields such as date_gmt and featured_image match their keys
 * directly, type is read from the appcat key, and an advertise flag defaults to false.
 * getRelatedIds flattens the related list into one comma-separated id string, and isFav and isLike
 * check this post's ID against the favorites and likes lists held in DataCache.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;
import com.pelnovik.app.utils.DataCache;

import java.io.Serializable;
import java.util.ArrayList;

public class PostDTO implements Serializable {

    /**
     * Boxed, so it can be null; isFav and isLike then throw on ID.longValue() inside their try
     * block and treat that entry as a non-match.
     */
    private Long ID;
    private String title;
    private String slug;
    private String link;
    private String excerpt;
    private String content;
    private String date_gmt;
    private String status;
    private TermsDTO terms;
    private MetaDTO meta;
    private FeaturedImageDTO featured_image;
    @SerializedName("appcat")
    private String type;
    private ArrayList<RelatedDTO> related;

    //Custom Attribute
    private boolean advertise = false;

    public Long getID() {
        return ID;
    }

    public void setID(Long ID) {
        this.ID = ID;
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

    public String getDateGMT() {
        return date_gmt;
    }

    public void setDateGMT(String date_gmt) {
        this.date_gmt = date_gmt;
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

    public MetaDTO getMeta() {
        return meta;
    }

    public void setMeta(MetaDTO meta) {
        this.meta = meta;
    }

    public TermsDTO getTerms() {
        return terms;
    }

    public void setTerms(TermsDTO terms) {
        this.terms = terms;
    }

    public FeaturedImageDTO getFeaturedImage() {
        return featured_image;
    }

    public void setFeaturedImage(FeaturedImageDTO featured_image) {
        this.featured_image = featured_image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<RelatedDTO> getRelated() {
        return related;
    }

    /**
     * Appends each related id followed by ", " and then cuts the last two characters: ids 12 and
     * 40 give "12, 40, " and then "12, 40", and an empty list gives "". Expects related to be set
     * before it is called.
     */
    public String getRelatedIds() {
        StringBuilder builder = new StringBuilder();
        for(RelatedDTO dto : related){
            builder.append(dto.getID());
            builder.append(", ");
        }

        String ids = builder.toString();

        return ids.isEmpty() ? "" : ids.substring(0, ids.length()-2);
    }

    public void setRelated(ArrayList<RelatedDTO> related) {
        this.related = related;
    }

    public boolean isAdvertise() {
        return advertise;
    }

    public void setAdvertise(boolean advertise) {
        this.advertise = advertise;
    }


    /**
     * Scans the cached favorites for an entry whose post id equals this post's ID. The copy is
     * fetched twice, once for the null check and once to iterate. A null cache or no match gives
     * false, and an exception from any entry only skips that entry.
     */
    public boolean isFav(){
        if(DataCache.getFavListCopy() != null) {
            for (FavoritesDTO fav : DataCache.getFavListCopy()) {
                try {
                    if (fav.getPostId() == ID.longValue())
                        return true;
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

    /**
     * Same scan as isFav, but over the cached likes, whose entries are also FavoritesDTO objects.
     */
    public boolean isLike(){
        if(DataCache.getLikeListCopy() != null) {
            for (FavoritesDTO fav : DataCache.getLikeListCopy()) {
                try {
                    if (fav.getPostId() == ID.longValue())
                        return true;
                } catch (Exception e) {

                }
            }
        }
        return false;
    }

}
