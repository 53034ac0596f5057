package com.zenvovex.android.model;

/** The stats server's answer to a vote: the up and down votes of the site that the vote fed. */
public class Rank {

    private String siteId;
    private int up;
    private int down;

    @Override
    public String toString() {
        return siteId + ": " + up + " up, " + down + " down";
    }
}
