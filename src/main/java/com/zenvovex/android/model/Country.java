/*
 * Holds one country slug, set at construction, with its getter.
 */
package com.zenvovex.android.model;

public class Country {

    private String slug;

    public Country(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
