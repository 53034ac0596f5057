package com.zenvovex.android.model;

/** One line of the readers' ranking, as the stats server answers it. */
public class Stat {

    private String uniqueId;
    private long nbView;
    private String country;

    public String getUniqueId() {
        return uniqueId;
    }

    public long getNbView() {
        return nbView;
    }

    public String getCountry() {
        return country;
    }
}
