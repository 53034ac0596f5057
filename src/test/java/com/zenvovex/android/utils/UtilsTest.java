/*
 * Checks that Utils keeps article lists and sites in shared preferences under keys made per
 * country. It also covers the notification message helpers, notification posting on the app's
 * channel, filling the side menu from an asset, sharing aimed at one app, and the download link.
 * State lives both in preferences and in the MyProperties singleton, so a test that changes the
 * current country puts it back.
 */
package com.zenvovex.android.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenvovex.android.R;
import com.zenvovex.android.StatisticsActivity;
import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Country;
import com.zenvovex.android.model.Item;
import com.zenvovex.android.model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(Utils.FILE_SHARED_PREFERENCE, Context.MODE_PRIVATE);

    /**
     * Only id and title are set, and Item equality compares ids, so list assertions need nothing
     * more.
     */
    private static Item item(String id) {
        return new Gson().fromJson("{'id':'" + id + "','title':'Titre " + id + "'}", Item.class);
    }

    @Test
    public void listsAndSitesAreKeptPerCountry() {
        // Saving under "Sport" writes preferences and also fills the in-memory map under the
        // lower-cased name joined to the country slug, here sport_senegal.
        Utils.saveData(new ArrayList<>(Arrays.asList(item("1"), item("2"))), "Sport", prefs);
        assertEquals(2, MyProperties.getInstance().getItems().get("sport_senegal").size());
        // Clearing the in-memory map makes the next load read preferences, and the load puts the
        // list back into the map.
        MyProperties.getInstance().getItems().clear();
        // "sport" finds the list saved as "Sport" because the key is lower-cased.
        ArrayList<Item> sport = Utils.loadRSSItemsSaved("sport", prefs);
        assertEquals(Arrays.asList(item("1"), item("2")), sport);
        assertEquals(sport, MyProperties.getInstance().getItems().get("sport_senegal"));
        // A name never saved loads as an empty list, not null.
        assertTrue(Utils.loadRSSItemsSaved("Politique", prefs).isEmpty());

        // Color.RED goes through Site's hex formatting and parses back to the same int.
        Utils.saveSite(new Site("Le Soleil", "http://lesoleil.example/", Color.RED), "Source", prefs);
        Site site = Utils.loadRSiteSaved("Source", prefs);
        assertEquals("http://lesoleil.example/", site.getUrlSite());
        assertEquals(Color.RED, Color.parseColor(site.getColor()));

        // A new country changes every key, so the same names now find an empty list and a null
        // site. The finally restores senegal because MyProperties is shared by all tests.
        MyProperties.getInstance().setCurrentCountry(new Country("mali"));
        try {
            assertTrue(Utils.loadRSSItemsSaved("Sport", prefs).isEmpty());
            assertNull(Utils.loadRSiteSaved("Source", prefs));
        } finally {
            MyProperties.getInstance().setCurrentCountry(new Country("senegal"));
        }
    }

    @Test
    public void aNotificationMessageIsKeptAndNamesItsArticle() {
        // With no message saved, the lookup returns "{}" rather than null or an empty string.
        assertEquals("{}", Utils.findMessageFromNotification(context));
        Utils.saveMessageNotification("Nouveau : Titre 2 à lire", Utils.MESSAGE, prefs);
        String message = Utils.findMessageFromNotification(context);
        assertEquals("Nouveau : Titre 2 à lire", message);

        ArrayList<Item> items = new ArrayList<>(Arrays.asList(item("1"), item("2")));
        // Item 2 is found because its title "Titre 2" appears in the message; a message that holds
        // no title gives null.
        assertEquals("2", Utils.findItemByMessageNotification(message, items).getId());
        assertNull(Utils.findItemByMessageNotification("Rien de neuf", items));
    }

    @Test
    public void showNotificationPostsOnTheAppsChannel() {
        // Posting creates a channel whose id is the prefix joined to the country slug and whose
        // name is the app name.
        Utils.showNotification(new Intent(context, StatisticsActivity.class), context, "Titre", "Message", R.drawable.on, Color.RED);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("Channel_idsenegal", notification.getChannelId());
        assertEquals(context.getString(R.string.app_name), manager.getNotificationChannel("Channel_idsenegal").getName());
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent carries the extras of the intent passed in, here id 2.
        Utils.showNotification(new Intent(context, StatisticsActivity.class).putExtra("id", "2"), context, "Titre", "Suite", R.drawable.on, Color.RED);
        notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("2", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void loadJSONFromAssetFillsTheSideMenu() {
        ListView listView = new ListView(context);
        SwipeRefreshLayout refresh = new SwipeRefreshLayout(context);
        refresh.setRefreshing(true);
        // The asset is read into seven Site rows in the order listed below, and the refresh
        // indicator is stopped once the list is filled.
        Utils.loadJSONFromAsset(context, "", listView, new ArrayList<>(), refresh);

        String[] names = {"Live", "Historique", "Videos", "Mes articles", "Autres Actus", "Premium Sans Pub", "Contact"};
        assertEquals(names.length, listView.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Site) listView.getAdapter().getItem(i)).getName());
        }
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void shareAimsAtTheAppWhoseNameMatches() {
        // Two apps are registered as able to receive an image send, and only the one whose package
        // contains the given word should be aimed at.
        for (String app : new String[]{"com.whatsapp", "com.other.mail"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
        }
        // share needs an Activity to start the chooser from, and StatisticsActivity serves as a
        // plain host.
        Activity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

        Utils.share("whatsapp", "/tmp/une.jpg", activity, "http://links.example/app_sn");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's main intent is pinned to the matching package and carries the link as
        // text, and no other apps are added as initial choices.
        assertEquals("com.whatsapp", target.getPackage());
        assertEquals("http://links.example/app_sn", target.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        // No registered app matches this word, so nothing is started.
        Utils.share("telegram", "/tmp/une.jpg", activity, "http://links.example/app_sn");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theDownloadLinkIsTheApps() {
        // The text joins the app's display name and the link with " : ".
        assertEquals("Actu Sénégal : http://links.example/app_sn", Utils.getLinkTodowloadApplication(context));
    }
}
