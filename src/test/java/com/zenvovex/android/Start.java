package com.zenvovex.android;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileReader;
import java.io.Reader;

import stats.StatsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (see README): opens ReadItemActivity with the article of the JSON file
 * named by -Darticle, the stats stand-in running, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StatsServer server = Host.startStats();
        Item item;
        try (Reader reader = new FileReader(System.getProperty("article", "example/article.json"))) {
            item = new Gson().fromJson(reader, Item.class);
        }
        ReadItemActivity activity = Host.open(item);
        Host.waitFor(() -> !MyProperties.getInstance().getStats().isEmpty());
        server.stop();

        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        System.out.println("Toolbar: " + activity.toolbar.getTitle());
        System.out.println("Readers' top: " + MyProperties.getInstance().getStats().size() + " reader(s)");
        System.out.println("WebView: " + (page != null ? page.data : shadowOf(webView).getLastLoadedUrl()));
    }
}
