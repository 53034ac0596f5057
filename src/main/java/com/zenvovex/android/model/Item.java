/*
 * A Serializable article record with text fields and its Site, filled by Gson in the tests and put
 * into a Bundle as a Serializable; only the favourite flag has a setter.
 */
package com.zenvovex.android.model;

import java.io.Serializable;
import java.util.Objects;

public class Item implements Serializable {

    private String id;
    private String siteId;
    private Site siteFeed;
    private String title;
    private String pubDate;
    private String description;
    private String link;
    private String image;
    private String videoUrl;
    private boolean isFavorite;

    public String getId() {
        return id;
    }

    public String getSiteId() {
        return siteId;
    }

    public Site getSiteFeed() {
        return siteFeed;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * Equality uses the id alone, and hashCode uses the same field, so two copies of an article
     * parsed separately compare equal, whatever their title or favourite flag; two null ids are
     * equal too.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Item && Objects.equals(id, ((Item) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
