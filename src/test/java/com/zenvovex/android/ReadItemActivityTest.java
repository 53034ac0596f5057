/*
 * Drives ReadItemActivity through Robolectric while a local stats server answers its network
 * calls. The tests check the toolbar, the HTML page built for the WebView, history and favourites
 * kept in shared preferences, votes, statistics, ad views and the reader id. Each test opens the
 * activity with an Item parsed from JSON by item(), and setUp clears process-wide state so one
 * test's results don't change another's. Network answers arrive on the main looper, so tests that
 * need them wait with Host.waitFor.
 */
package com.zenvovex.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Item;
import com.zenvovex.android.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;

import stats.StatsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadItemActivityTest {

    private StatsServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Fixing the default zone keeps date parsing and formatting in the page the same on every
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // MyProperties is a singleton that outlives one activity, so votes and stats from an
        // earlier test would otherwise still be there.
        MyProperties.getInstance().getRankByItem().clear();
        MyProperties.getInstance().setStats(new ArrayList<>());
        // uniqueID is a private static cache read by reflection; clearing it makes the next id()
        // call read or create the id again.
        ReflectionHelpers.setStaticField(ReadItemActivity.class, "uniqueID", null);
        // This is the same preferences file Utils uses, so tests can seed the view count and read
        // saved lists.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Utils.FILE_SHARED_PREFERENCE, 0);
        // Starting the server also points the JVM proxy at it, so the app's requests reach it;
        // tearDown stops it.
        server = Host.startStats();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gson accepts the single-quoted JSON. more is appended inside the object, and for a key
     * already present the later value wins, so ",'description':''" replaces the default text. The
     * siteFeed colour is given as text and so skips Site's constructor formatting.
     */
    static Item item(String id, String more) {
        return new Gson().fromJson("{'id':'" + id + "','siteId':'site1','siteFeed':{'name':'Le Soleil','color':'#1B5E20'},"
                + "'title':'Titre " + id + "','pubDate':'2026-12-17T08:30:00.000','description':'Le texte',"
                + "'link':'http://news.example/" + id + "','image':'http://news.example/" + id + ".jpg'" + more + "}", Item.class);
    }

    /**
     * The HTML given to the last loadDataWithBaseURL call; this is null when the activity only
     * loaded a URL.
     */
    private static String page(ReadItemActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The URL from the last loadUrl call, used when the activity shows a link or a video instead
     * of built HTML.
     */
    private static String loadedUrl(ReadItemActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * The resource id the ImageView's drawable was created from, so icons can be compared by id.
     */
    private static int drawable(ReadItemActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readingAnArticleCountsTheViewAndShowsItsPage() {
        ReadItemActivity activity = Host.open(item("1", ""));

        // One open counts one view, taking the stored count from 0 to 1, and the toolbar title
        // starts with that count followed by a reader level.
        assertEquals(1, prefs.getInt(Utils.NB_VIEW_ITEM, 0));
        assertEquals("1 \uD83D\uDC40 - \uD83D\uDC76 : Lecteur débutant", activity.toolbar.getTitle().toString());
        // The toolbar colour is the site's colour text parsed by Color.parseColor.
        assertEquals(Color.parseColor("#1B5E20"), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        String page = page(activity);
        assertTrue(page.contains("<body class='day'>"));
        assertTrue(page.contains("<h1>Titre 1</h1>"));
        assertTrue(page.contains("<img src='http://news.example/1.jpg' />"));
        // A pubDate in the pattern with milliseconds, read in the GMT zone set above, is shown as
        // day/month/year - hour:minute.
        assertTrue(page.contains("<p class='alignleft'>Le Soleil</p><p class='alignright'>17/12/2026 - 08:30</p>"));
        assertTrue(page.contains("<p>Le texte</p>"));
        assertTrue(page.contains("<a href='http://news.example/1' "));
    }

    @Test
    public void theReaderLevelFollowsTheViewCount() {
        // 499 seeded and one open gives 500, which shows the count is raised before the title is
        // built; 500 already falls in the second level, and 9999 becomes 10000, the top level.
        prefs.edit().putInt(Utils.NB_VIEW_ITEM, 499).commit();
        assertEquals("500 \uD83D\uDC40 - \uD83D\uDC66 : Jeune lecteur", Host.open(item("1", "")).toolbar.getTitle().toString());
        prefs.edit().putInt(Utils.NB_VIEW_ITEM, 9999).commit();
        assertEquals("10000 \uD83D\uDC40 - \uD83C\uDFC5 Ultra lecteur (Expert++)", Host.open(item("1", "")).toolbar.getTitle().toString());
    }

    @Test
    public void aVideoLoadsItsVideoAndAnEmptyDescriptionItsLink() {
        // A videoUrl wins over the built page, so the WebView loads the video; an empty or a null
        // description makes it load the article link instead.
        assertEquals("http://video.example/v1", loadedUrl(Host.open(item("1", ",'videoUrl':'http://video.example/v1'"))));
        assertEquals("http://news.example/2", loadedUrl(Host.open(item("2", ",'description':''"))));
        assertEquals("http://news.example/3", loadedUrl(Host.open(item("3", ",'description':null"))));
    }

    @Test
    public void aDateOffThePatternOrMissingIsLeftBlank() {
        // A date ending in Z does not match the expected pattern, and a null one is absent; both
        // leave the date paragraph empty instead of failing the page.
        assertTrue(page(Host.open(item("1", ",'pubDate':'2026-12-17T08:30:00Z'"))).contains("<p class='alignright'></p>"));
        assertTrue(page(Host.open(item("2", ",'pubDate':null"))).contains("<p class='alignright'></p>"));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeStylesThePageDark() {
        // The night qualifier switches resources to night mode, which the page follows in its body
        // class and style rule.
        String page = page(Host.open(item("1", "")));
        assertTrue(page.contains("<body class='night'>"));
        assertTrue(page.contains(".night { background: #333; color: white; }"));
    }

    @Test
    public void historyKeepsEachArticleOnceAndTheLastTen() {
        // Opening the same article twice keeps a single history entry.
        Host.open(item("1", ""));
        Host.open(item("1", ""));
        assertEquals(1, Utils.loadRSSItemsSaved("Historique", prefs).size());
        // Ten more opens make eleven distinct articles; the first, id 1, is dropped, and the ten
        // left run oldest first, from 2 to 11.
        for (int i = 2; i <= 11; i++) {
            Host.open(item(String.valueOf(i), ""));
        }
        ArrayList<Item> history = Utils.loadRSSItemsSaved("Historique", prefs);
        assertEquals(10, history.size());
        assertEquals("2", history.get(0).getId());
        assertEquals("11", history.get(9).getId());
    }

    @Test
    public void favouriteIsAddedKeptAndRemoved() {
        ReadItemActivity activity = Host.open(item("1", ""));
        shadowOf(activity).clickMenuItem(R.id.action_favoris);
        assertEquals(activity.getString(R.string.article_sauvegarde), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.off, favouriteIcon(activity));

        // The second open finds the article already saved, so its icon starts as it was just after
        // saving; clicking again removes it from the saved list and switches the icon.
        activity = Host.open(item("1", ""));
        assertEquals(R.drawable.off, favouriteIcon(activity));
        shadowOf(activity).clickMenuItem(R.id.action_favoris);
        assertEquals(activity.getString(R.string.article_supprime), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.on, favouriteIcon(activity));
        assertTrue(Utils.loadRSSItemsSaved("Mes articles", prefs).isEmpty());
    }

    private static int favouriteIcon(ReadItemActivity activity) {
        // favoriteMenuItem is a private field read by reflection, so renaming it breaks this
        // helper.
        MenuItem menu = ReflectionHelpers.getField(activity, "favoriteMenuItem");
        return shadowOf(menu.getIcon()).getCreatedFromResId();
    }

    @Test
    public void fullArticleLoadsTheLink() {
        ReadItemActivity activity = Host.open(item("1", ""));
        shadowOf(activity).clickMenuItem(R.id.action_link);
        assertEquals("http://news.example/1", loadedUrl(activity));
    }

    @Test
    public void shareOffersTheAppsDownloadLink() {
        ReadItemActivity activity = Host.open(item("1", ""));
        // The share action starts a chooser that wraps a send intent whose text carries the app's
        // download link built by Utils.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Actu Sénégal : http://links.example/app_sn"));
    }

    @Test
    public void readersStatisticsComeBackAndOpenTheTop() throws Exception {
        ReadItemActivity activity = Host.open(item("1", ""));
        // Opening sends the stat in the background, and the wait ends once the server's answer is
        // stored in MyProperties.
        assertTrue(Host.waitFor(() -> !MyProperties.getInstance().getStats().isEmpty()));
        // The server is fresh, so it knows only this reader, who therefore comes first.
        assertEquals(ReadItemActivity.id(activity), MyProperties.getInstance().getStats().get(0).getUniqueId());

        shadowOf(activity).clickMenuItem(R.id.top_100_lecteurs);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is built into a StatisticsActivity by hand, because Robolectric
        // records the start without launching it.
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        ListView list = statistics.findViewById(R.id.listStats);
        assertEquals(1, list.getAdapter().getCount());
        // One reader with one view and the country set at start-up gives exactly this line.
        assertEquals("1. " + ReadItemActivity.id(activity) + " : 1 \uD83D\uDC40 (senegal)", list.getAdapter().getItem(0));
    }

    @Test
    public void withTheServerDownThereAreNoStatistics() throws Exception {
        // Stopping the server first makes the stat request fail; the failure is logged under
        // STAT_KO, which is what the wait looks for.
        server.stop();
        ReadItemActivity activity = Host.open(item("1", ""));
        assertTrue(Host.waitFor(() -> !ShadowLog.getLogsForTag("STAT_KO").isEmpty()));
        shadowOf(activity).clickMenuItem(R.id.top_100_lecteurs);
        // Without stats, the menu opens nothing and a toast says statistics are unavailable.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.stat_indisponible), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVoteIsSentKeptAndShownOnReopening() throws Exception {
        ReadItemActivity activity = Host.open(item("1", ""));
        activity.findViewById(R.id.fbUp).performClick();
        // Voting up disables the down button at once; the stored vote appears only after the wait.
        assertEquals(R.drawable.ic_baseline_thumb_down_24_disabled, drawable(activity, R.id.fbDown));
        assertTrue(Host.waitFor(() -> MyProperties.getInstance().getRankByItem().containsKey("1")));
        assertTrue(MyProperties.getInstance().getRankByItem().get("1"));
        // The server counted one up vote for site1, keyed by article and reader.
        assertEquals(1, server.rankOf("site1").get("up"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Note envoyée"));

        // Reopening reads the stored vote, so up stays enabled and down disabled. Voting down then
        // disables up and turns the stored value to false; the server replaces the earlier vote
        // because the article and reader are the same.
        activity = Host.open(item("1", ""));
        assertEquals(R.drawable.ic_baseline_thumb_up_24, drawable(activity, R.id.fbUp));
        assertEquals(R.drawable.ic_baseline_thumb_down_24_disabled, drawable(activity, R.id.fbDown));
        activity.findViewById(R.id.fbDown).performClick();
        assertEquals(R.drawable.ic_baseline_thumb_up_24_disabled, drawable(activity, R.id.fbUp));
        assertTrue(Host.waitFor(() -> !MyProperties.getInstance().getRankByItem().get("1")));
    }

    @Test
    public void ratingButtonsFadeOut() {
        ReadItemActivity activity = Host.open(item("1", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fbUp).getVisibility());
        // Moving the main looper 30 s ahead runs the delayed hiding of both vote buttons.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, activity.findViewById(R.id.fbUp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fbDown).getVisibility());
    }

    @Test
    public void bannerShowsAfterFiveViewsAndAnInterstitialLoadsEveryFifth() {
        // With 4 stored views, this open is the fifth: there is no banner yet, but an interstitial
        // field is set. The sixth open shows the banner and sets no interstitial.
        prefs.edit().putInt(Utils.NB_VIEW_ITEM, 4).commit();
        ReadItemActivity fifth = Host.open(item("1", ""));
        assertEquals(View.GONE, fifth.findViewById(R.id.adViewBannier).getVisibility());
        // No ad ever loads here, so only whether the private field was set is checked.
        assertNotNull(ReflectionHelpers.getField(fifth, "interstitial"));
        ReadItemActivity sixth = Host.open(item("1", ""));
        assertEquals(View.VISIBLE, sixth.findViewById(R.id.adViewBannier).getVisibility());
        assertNull(ReflectionHelpers.getField(sixth, "interstitial"));
    }

    @Test
    public void theReaderIdIsMadeOnceAndKept() {
        // 36 characters is the length of UUID.toString; the id is stored under PREF_UNIQUE_ID in a
        // preferences file of the same name.
        String id = ReadItemActivity.id(RuntimeEnvironment.getApplication());
        assertEquals(36, id.length());
        assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences(ReadItemActivity.PREF_UNIQUE_ID, 0)
                .getString(ReadItemActivity.PREF_UNIQUE_ID, null));
        // With the cache cleared, the stored id comes back, so the id is made once and then kept.
        ReflectionHelpers.setStaticField(ReadItemActivity.class, "uniqueID", null);
        assertEquals(id, ReadItemActivity.id(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void extractYTIdReadsBothUrlForms() {
        // The v= query value is read up to the next &, and the youtu.be path segment is taken as
        // the id; a string in neither form gives an empty string, not null.
        assertEquals("abc123", ReadItemActivity.extractYTId("https://www.youtube.com/watch?v=abc123&t=42"));
        assertEquals("abc123", ReadItemActivity.extractYTId("https://youtu.be/abc123"));
        assertEquals("", ReadItemActivity.extractYTId("abc123"));
    }
}
