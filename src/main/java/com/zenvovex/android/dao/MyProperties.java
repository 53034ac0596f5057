package com.zenvovex.android.dao;

import com.zenvovex.android.model.Country;
import com.zenvovex.android.model.Item;
import com.zenvovex.android.model.Stat;

import java.util.ArrayList;
import java.util.HashMap;

/** The app's in-memory state, shared by its screens. */
public class MyProperties {

    private static MyProperties instance;

    private final HashMap<String, Boolean> rankByItem = new HashMap<>();
    private final HashMap<String, ArrayList<Item>> items = new HashMap<>();
    private ArrayList<Stat> stats = new ArrayList<>();
    private Country currentCountry;

    public static synchronized MyProperties getInstance() {
        if (instance == null) {
            instance = new MyProperties();
        }
        return instance;
    }

    /** The reader's vote by article id: true for thumbs up. */
    public HashMap<String, Boolean> getRankByItem() {
        return rankByItem;
    }

    /** Article lists by their key, as Utils saves and loads them. */
    public HashMap<String, ArrayList<Item>> getItems() {
        return items;
    }

    public ArrayList<Stat> getStats() {
        return stats;
    }

    public void setStats(ArrayList<Stat> stats) {
        this.stats = stats;
    }

    public Country getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(Country currentCountry) {
        this.currentCountry = currentCountry;
    }
}
