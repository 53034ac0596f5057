/*
 * Shows Site objects in the side menu, using the platform's one-line row layout.
 */
package com.zenvovex.android.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvovex.android.model.Site;

import java.util.ArrayList;

/** The side menu's rows: each shows its site's name. */
public class AdapterListViewMenu extends ArrayAdapter<Site> {

    public AdapterListViewMenu(Context context, ArrayList<Site> sites) {
        super(context, android.R.layout.simple_list_item_1, sites);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses a TextView row and fills it with the Site's
        // toString; the site name is then written over that text.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
