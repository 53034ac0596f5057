/*
 * Shows the readers' ranking held in MyProperties as a plain text list, with one numbered line for
 * each Stat in stored order.
 */
package com.zenvovex.android;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Stat;

import java.util.ArrayList;

/** The top readers, as the stats server last answered them. */
public class StatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        ArrayList<String> lines = new ArrayList<>();
        // The shared stats list is read once, at creation, so stats stored later appear only when
        // the screen is created again; an empty list gives an empty screen.
        for (Stat stat : MyProperties.getInstance().getStats()) {
            // The rank is the list size before the add, so the first Stat gets 1, e.g. "1. <id> :
            // 1 … (senegal)".
            lines.add((lines.size() + 1) + ". " + stat.getUniqueId() + " : " + stat.getNbView()
                    + " \uD83D\uDC40 (" + stat.getCountry() + ")");
        }
        ListView listView = findViewById(R.id.listStats);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
