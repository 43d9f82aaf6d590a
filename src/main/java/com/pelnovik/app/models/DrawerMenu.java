/*
 * Serializable holder for one navigation drawer entry. It keeps a title, text-colour and icon
 * resource ids for both the default and the selected state, and a Tag that identifies the entry.
 */
package com.pelnovik.app.models;

import java.io.Serializable;

public class DrawerMenu implements Serializable{

    private String title;
    /**
     * The four resource ids are boxed Integers, so an entry made with the no-argument constructor
     * holds null in each of them until a setter runs.
     */
    private Integer defaultTextColorResId;
    private Integer selectedTextColorResId;
    private Integer defaultIconResId;
    private Integer selectedIconResId;
    private Tag tag;


    public DrawerMenu(){

    }

    /**
     * Takes all six fields in declaration order and stores them as given. None is checked for
     * null.
     */
    public DrawerMenu(String title, Integer defaultTextColorResId, Integer selectedTextColorResId, Integer defaultIconResId, Integer selectedIconResId, Tag tag){
        this.title = title;
        this.defaultTextColorResId = defaultTextColorResId;
        this.selectedTextColorResId = selectedTextColorResId;
        this.defaultIconResId = defaultIconResId;
        this.selectedIconResId = selectedIconResId;
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDefaultTextColorResId() {
        return defaultTextColorResId;
    }

    public void setDefaultTextColorResId(Integer defaultTextColorResId) {
        this.defaultTextColorResId = defaultTextColorResId;
    }

    public Integer getSelectedTextColorResId() {
        return selectedTextColorResId;
    }

    public void setSelectedTextColorResId(Integer selectedTextColorResId) {
        this.selectedTextColorResId = selectedTextColorResId;
    }

    public Integer getDefaultIconResId() {
        return defaultIconResId;
    }

    public void setDefaultIconResId(Integer defaultIconResId) {
        this.defaultIconResId = defaultIconResId;
    }

    public Integer getSelectedIconResId() {
        return selectedIconResId;
    }

    public void setSelectedIconResId(Integer selectedIconResId) {
        this.selectedIconResId = selectedIconResId;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * Tag gives each entry an identity that does not depend on its title text. The enum has eleven
     * constants, one per kind of drawer entry, and adding or reordering constants changes their
     * ordinal values.
     */
    public enum Tag{
        COMMON_FEEDS,
        NUTRITION_NEWS,
        HEALTH_BENEFITS,
        HOME_REMEDIES,
        HEALTH_TIPS,
        FAVOURITES,
        READ,
        NOTIFICATIONS,
        ABOUT_US,
        RATE_US,
        SHARE
    }
}
