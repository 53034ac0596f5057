/*
 * Names a news site with its URL and keeps its colour as text.
 */
package com.zenvovex.android.model;

import java.io.Serializable;

public class Site implements Serializable {

    private String name;
    private String urlSite;
    private String color;

    public Site(String name, String urlSite, int color) {
        this.name = name;
        this.urlSite = urlSite;
        // %08X writes all 32 bits as eight upper-case hex digits, alpha first, so a negative int
        // such as Color.RED becomes "#FFFF0000".
        this.color = String.format("#%08X", color);
    }

    public String getName() {
        return name;
    }

    public String getUrlSite() {
        return urlSite;
    }

    /** The colour as text that Color.parseColor reads, e.g. "#FF1B5E20". */
    public String getColor() {
        return color;
    }
}
