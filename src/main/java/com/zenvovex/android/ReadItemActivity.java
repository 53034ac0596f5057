/*
 * Shows one news item inside a WebView and records that it was read. onCreate raises a view
 * counter stored in SharedPreferences, then reads the Item from the launching intent. It either
 * renders an HTML page built from the item's fields or loads the item's URL directly. The counter
 * also decides the reader level shown in the title and when banner and interstitial ads load. The
 * thumb buttons post a rating through Retrofit and cache it in the MyProperties singleton.
 * sendStatistic fetches the stats list that the statistics menu entry needs. Favourites and the
 * last ten read items are kept as saved lists through Utils.
 */
package com.zenvovex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Item;
import com.zenvovex.android.model.Rank;
import com.zenvovex.android.model.Stat;
import com.zenvovex.android.retrofit.NewsAPI;
import com.zenvovex.android.tracker.MyApplication;
import com.zenvovex.android.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReadItemActivity extends AppCompatActivity implements View.OnTouchListener, Callback<ArrayList<Stat>> {

    private AdView mAdViewban;
    private Item item;

    /**
     * Total number of items opened on this install, saved under Utils.NB_VIEW_ITEM; drives ad
     * timing and the reader level labels.
     */
    private int nb_view_item;
    /**
     * Last rating direction chosen: true for thumb up, false for thumb down.
     */
    private boolean isUp;

    /**
     * Saved under the key "Mes articles"; membership is tested with Item.equals.
     */
    private ArrayList<Item> favorite;
    /**
     * Saved under the key "Historique" and capped at ten entries by addToHistory.
     */
    private ArrayList<Item> historique;

    ProgressBar loadingProgressBar;
    Toolbar toolbar;

    private InterstitialAd interstitial;

    /**
     * Static, so it is shared by every instance; each onCreate reassigns it before anything reads
     * it.
     */
    static SharedPreferences mPrefs;
    private WebView webView;

    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Per-install identifier cached by id(); sendStatistic and sendRank read this field right
     * after calling id().
     */
    private static String uniqueID = null;

    /**
     * Opacity applied to both rating buttons; the fade runnable in onCreate lowers it.
     */
    private float alpha = 1;
    private FloatingActionButton floatingActionButtonDown;
    private FloatingActionButton floatingActionButtonUp;

    /**
     * Holds the delayed hideViews call; onDestroy clears its queue.
     */
    Handler hideHandler;

    private MenuItem favoriteMenuItem;


    /**
     * Order matters here: the counter is raised and the favourites are loaded before loadItem,
     * because loadItem reads both. loadItem also assigns loadingProgressBar, which the
     * WebChromeClient set further down writes to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_item);
        webView = findViewById(R.id.webView);
        final Handler fadeHandler = new Handler();
        mPrefs = getSharedPreferences(Utils.FILE_SHARED_PREFERENCE, MODE_PRIVATE);
        this.nb_view_item = mPrefs.getInt(Utils.NB_VIEW_ITEM, 0);

        // Both branches give the stored value plus one, e.g. 0 becomes 1 and 7 becomes 8.
        if (nb_view_item == 0) {
            nb_view_item = 1;
        } else {
            nb_view_item = nb_view_item + 1;
        }
        // apply() writes in the background; the same count is also handed to MyApplication.
        mPrefs.edit().putInt(Utils.NB_VIEW_ITEM, nb_view_item).apply();
        ((MyApplication) this.getApplication()).setNbView(nb_view_item);
        toolbar = findViewById(R.id.toolbar);
        this.favorite = Utils.loadRSSItemsSaved("Mes articles", mPrefs);
        floatingActionButtonDown = findViewById(R.id.fbDown);
        floatingActionButtonUp = findViewById(R.id.fbUp);
        // Each thumb button records its direction, greys out the other icon and posts the rating
        // at once.
        floatingActionButtonUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUp = true;
                setFloatingButton();
                sendRank();

            }
        });

        floatingActionButtonDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUp = false;
                setFloatingButton();
                sendRank();
            }
        });
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReadItemActivity.this.onBackPressed();
            }
        });

        hideHandler = new Handler();
        // Runs hideViews five seconds after creation; onDestroy removes it if it is still pending.
        hideHandler.postDelayed(new Runnable() {
            public void run() {
                ReadItemActivity.this.hideViews();
            }
        }, 5000);


        // The Item sits in a nested Bundle under "bundleData", with the key "item"; the code after
        // loadItem reads item.getId() directly, so the intent is expected to carry one.
        this.item = (Item) getIntent().getExtras().getBundle("bundleData").get("item");

        if (this.item != null) {
            loadItem();
        }
        this.webView.setWebChromeClient(new WebChromeClient() {

            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                // indexOf returns -1 when the text is absent, so only a touch-icon URL that
                // contains "bit.ly" after its first character is opened in an outside viewer.
                if (url.indexOf("bit.ly") > 0) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    ReadItemActivity.this.startActivity(i);
                }

            }

            // The progress bar stays visible while loading and becomes invisible once progress
            // reaches 100.
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ReadItemActivity.this.loadingProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    ReadItemActivity.this.loadingProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    ReadItemActivity.this.loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        this.mAdViewban = findViewById(R.id.adViewBannier);

        // The banner appears only from the sixth view on. The interstitial loads on every fifth
        // view: view 5 gets only the interstitial, and view 10 gets both.
        if (this.nb_view_item > 5) {
            loadPubGoogle();
        } else {
            this.mAdViewban.setVisibility(View.GONE);
        }

        if (this.nb_view_item % 5 == 0) {
            loadAdsInterticielGoogle();
        }

        // The map is filled only by a successful sendRank, so a rating sent earlier in this
        // process restores the thumb state when the item is reopened.
        if (MyProperties.getInstance().getRankByItem().get(item.getId()) != null) {
            this.isUp = MyProperties.getInstance().getRankByItem().get(item.getId());
        }

        if (MyProperties.getInstance().getRankByItem().get(item.getId()) != null) {
            setFloatingButton();
        }


        sendStatistic();
        // Fades the rating buttons out step by step, then hides them
        final Runnable fadeOut = new Runnable() {
            public void run() {

                if (ReadItemActivity.this.alpha > 0) {
                    System.out.println("myHandler: here!");
                    // Starting from 1 and dropping 0.05 each second, it takes about twenty steps
                    // (roughly twenty seconds) before the else branch hides both buttons.
                    ReadItemActivity.this.alpha -= 0.05;

                    // The runnable re-posts itself, so the fade keeps going until alpha is no
                    // longer above zero.
                    fadeHandler.postDelayed(this, 1000);
                    floatingActionButtonDown.setAlpha(alpha);
                    floatingActionButtonUp.setAlpha(alpha);
                } else {
                    floatingActionButtonDown.setVisibility(View.GONE);
                    floatingActionButtonUp.setVisibility(View.GONE);
                }
            }
        };
        fadeHandler.postDelayed(fadeOut, 1000);

        // History is loaded after loadItem, and the current item is appended to it straight away.
        this.historique = Utils.loadRSSItemsSaved("Historique", mPrefs);
        this.mPrefs.edit().remove("item_id").apply();
        addToHistory(this.item);
    }

    /**
     * Adds the item only if it is not already there. On overflow it drops the oldest entry: with
     * 11 entries, subList(1, 11) keeps the last ten. The list is saved only when it changed.
     */
    private void addToHistory(Item item) {

        if (!this.historique.contains(item)) {
            this.historique.add(item);
            if (this.historique.size() > 10) {
                this.historique = new ArrayList<>(this.historique.subList(1, 11));
            }
            Utils.saveData(this.historique, "Historique", mPrefs);
        }
    }

    /**
     * Resets both icons to their active drawables, then greys out the one opposite isUp. With isUp
     * true, only the thumb-down icon looks disabled.
     */
    private void setFloatingButton() {
        floatingActionButtonDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_thumb_down_24));
        floatingActionButtonUp.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_thumb_up_24));
        if (this.isUp) {
            floatingActionButtonDown.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_thumb_down_24_disabled));
        } else {
            floatingActionButtonUp.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_thumb_up_24_disabled));
        }
    }

    private void loadItem() {

        // Level text sent to analytics: under 500 views is the default, 500 to 1499 gives the
        // intermediate string, and 1500 or more the confirmed one. For example, 600 views selects
        // the intermediate string.
        String level = getResources().getString(R.string.vous_etes_debutant);
         if (this.nb_view_item >= 500 && this.nb_view_item < 1500) {
             level = getResources().getString(R.string.vous_etes_intermediaire);
         }
         if(this.nb_view_item >= 1500) {
             level = getResources().getString(R.string.vous_etes_confirme);
         }

        // Marks the item as a favourite when the saved list already holds an equal Item, so the
        // menu icon starts in the right state.
        if (this.item != null && this.favorite.contains(this.item)) {
            this.item.setIsFavorite(true);
        }

        MyApplication.getInstance().trackEvent(  "ReadItem",
                "title", (this.item.getSiteFeed().getName() +" > "+ this.item.getTitle()));
        MyApplication.getInstance().trackEvent(  "stats",
                "nbVues", level);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // feed colour must be in a format Android accepts.
        this.toolbar.setBackgroundColor(Color.parseColor(this.item.getSiteFeed().getColor()));
        this.loadingProgressBar = findViewById(R.id.progressBar);
        WebSettings webSettings = this.webView.getSettings();
        // Zoom controls follow the "zoomCheckBox" setting in the default preferences, and are on
        // when the setting is unset.
        webSettings.setBuiltInZoomControls(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("zoomCheckBox", true));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Stays empty if the package lookup fails; it is only used as a parameter of the promo
        // URL.
        String packageName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A four-tier title, with bounds at 500, 1500 and 10000. Each later check overrides the
        // earlier one, so 12000 views lands on the last tier.
        String levelTitle = "\uD83D\uDC76 : Lecteur débutant";
        if (nb_view_item >= 500 && nb_view_item < 1500) {
            levelTitle = "\uD83D\uDC66 : Jeune lecteur";
        }

        if (nb_view_item >= 1500 && nb_view_item < 10000) {
            levelTitle = "\uD83E\uDD34 Grand lecteur (Expert)";
        }
        if (nb_view_item >= 10000) {
            levelTitle = "\uD83C\uDFC5 Ultra lecteur (Expert++)";
        }

        // pubDate is read as a GMT timestamp with milliseconds. A null or malformed value leaves
        // date null, and the page then shows an empty date.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRENCH);
        date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = date_format.parse(this.item.getPubDate());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRENCH);
        // The view count, an icon and the level title. The same text is set as the activity title,
        // the toolbar title and an analytics label.
        String titlePage = this.nb_view_item  + " \uD83D\uDC40" + " - " + levelTitle;
        setTitle(nb_view_item+ " \uD83D\uDC40" + " - " + levelTitle);
        MyApplication.getInstance().trackEvent(  "ReadItem",
                titlePage, "OpenItem");
        String datePub = date == null ? "" : dateformat.format(date);
        // The description goes into the page without escaping, so its HTML is rendered. Link,
        // title, source, image and video values pass through htmlText instead.
        String description = this.item.getDescription();
        String link = htmlText(this.item.getLink());
        String color = this.item.getSiteFeed().getColor();
        String title = htmlText(this.item.getTitle());
        String images = this.item.getImage();
        String source = htmlText(this.item.getSiteFeed().getName());
        String data;
        toolbar.setTitle(titlePage);
        String header = "";
        // The theme comes from the resource string R.string.mode. When it equals "Night", the body
        // gets class night plus the extra CSS; otherwise it gets class day and no extra rules.
        boolean isNight = getResources().getString(R.string.mode).equals("Night");
       if (isNight) {
           header = "class='night'";
           data = ".day   { background: #eee; color: black; }\n" +
                   ".night { background: #333; color: white; }\n" +
                   "\n" +
                   "@media (prefers-color-scheme: dark) {\n" +
                   "  .day.dark-scheme   { background:  #333; color: white; }\n" +
                   "  .night.dark-scheme { background: black; color:  #ddd; }\n" +
                   "}\n" +
                   "\n" +
                   "@media (prefers-color-scheme: light) {\n" +
                   "  .day.light-scheme   { background: white; color:  #555; }\n" +
                   "  .night.light-scheme { background:  #eee; color: black; }\n" +
                   "}\n" +
                   "\n" +
                   ".day, .night {\n" +
                   "  display: inline-block;\n" +
                   "  vertical-align: middle;\n" +
                   "}"
           ;


       }else{
           header = "class='day'";
            data = "";
        }

        // This block only matters when the HTML page is shown, yet a non-null video URL makes
        // loadItem load that URL directly instead.
        String videoBlock = "";
        if (this.item.getVideoUrl() != null) {
            videoBlock = "<iframe width='100%' scr='" + htmlText(this.item.getVideoUrl()) + "' /><hr>";
        }
        // Stats page shown in an iframe at the foot of the article. It carries the package name
        // and the isNight flag as query parameters.
        String linkPub = "https://www.promo.example/webservices/zenvovex/stats.php?app="+packageName+"&os=android&version=5.5.1&isDark="+isNight;
        Log.d("linkPubPromo", linkPub);
        // indexOf is greater than zero only when "placeholder" appears after the first character;
        // such an image is left out, and any other image is wrapped in an img tag between rules.
        if (images.indexOf("placeholder") > 0) {
            images = "";
        } else {
            images = "<hr><img src='" + htmlText(images) + "' /><hr>";
        }
        // The page is built from the CSS, a body classed day or night, a legend of reader levels,
        // the title, the image and video, source and date on one line, the description, a link to
        // the full article and the promo iframe.
        String content = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\" /> <style type='text/css'>"+data+" iframe {width:290px; height:auto;} " +
                "object {width:290px; height:auto;} blockquote {font-family:Arial;} " +
                "img{width:300px; height:auto; display: block; margin-left: auto; margin-right: auto} " +
                "p {font-family:Arial;} h1 {text-shadow:2px 2px 2px #D6D6D6; font-family:Arial;} h2 {font-family:Arial;} h3 {font-family:Arial;}" +
                " h4 {font-family:Arial;} h5 {font-family:Arial;} h6 {font-family:Arial;}" +
                " li {font-family:Arial;} b {font-family:Arial;}" +
                "$dark-color: #111;" +
                "$light-color:#eee;" +
                "body.dark-mode {" +
                "background-color: $dark-color;" +
                "color: $light-color;" +
                "a {color:$dark-color;}" +
                "}" +
                "body.light-mode{" +
                "background-color: $light-color;" +
                "color: $dark-color;" +
                "a {color: $dark-color;}" +
                "}" +
                " .alignleft { text-shadow:1px 1px 1px #D6D6D6; color:" + color + "; float: left;} .alignright { float: right;} " +
                "img{box-shadow: 8px 8px 12px #aaa;}</style></head><body " + header + ">" +
                (

                        "<br>Légende de ton profile de lecteur d'article <br>" +
                                " \uD83D\uDC76 : Lecteur débutant: \uD83D\uDC40 < 500 <br>" +
                                " \uD83D\uDC66 : Jeune lecteur : 500 <= \uD83D\uDC40 < 1500 <br>" +
                                " \uD83E\uDD34: Grand Lecteur : 1500 <= \uD83D\uDC40 < 10000  <br>" +
                                " \uD83C\uDFC5 : \uD83D\uDC40 > 10000  Ultra lecteur (Expert++)"


                ) +
                "<hr><h1>" + title +
                "</h1>" + images + videoBlock +
                "<div id='textbox'><p class='alignleft'>" + source + "</p><p class='alignright'>" + datePub + "</p>" +
                "</div><div style='clear: both;'></div><hr><p>" + description + "</p><br>" +
                "<b>" +
                "<div align='center'>" +
                "<a href='" + link + "' target='blank' >Consulter l'article complet</a></di><br><hr>" +
                "<div align='center'><iframe  frameBorder='0' src='"+linkPub+"'/>" +
                "</body>" +
                "</html>";
        Log.d("content", String.valueOf(this.item.getDescription()));
        // Picks what to show: a video URL is loaded as is, a non-empty description renders the
        // built page with an empty base URL, and otherwise the item's link is opened.
        if (this.item.getVideoUrl() != null) {
            this.webView.loadUrl(this.item.getVideoUrl());
        } else if (this.item.getDescription() != null && this.item.getDescription().length() != 0) {
            this.webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
        } else {
            goToLink();
        }
    }

    /**
     * Null passes through unchanged; any other value has its HTML special characters escaped by
     * TextUtils.htmlEncode.
     */
    private static String htmlText(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Does nothing when the item has no link.
     */
    private void goToLink() {
        if (this.item.getLink() != null) {
            this.webView.loadUrl(this.item.getLink());
        }
    }

    /**
     * Without "v=", returns the text after the last slash, so ".../abc123" gives "abc123", and a
     * string with no slash gives "". With "v=", it takes the text after the first "v=" and cuts it
     * at "&", so "watch?v=abc&t=5" gives "abc".
     */
    public static String extractYTId(String ytUrl) {
        if (!ytUrl.contains("v=")) {
            int pos = ytUrl.lastIndexOf("/");
            if (pos != -1) {
                return ytUrl.substring(pos + 1, ytUrl.length());
            }
            return "";
        }

        String videoId = ytUrl.split("v=")[1];

        int ampersandPosition = videoId.indexOf("&");
        if (ampersandPosition != -1) {
            videoId = videoId.substring(0, ampersandPosition);
        }
        return videoId;
    }

    /**
     * Logs an analytics event, then asks the banner view for an ad.
     */
    private void loadPubGoogle() {
        MyApplication.getInstance().trackEvent(  "Item",
                "open article", "Load Pub promo" );

        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdViewban.loadAd(adRequest);

    }

    /**
     * The interstitial is shown as soon as it finishes loading, through onAdLoaded calling
     * displayInterstitial.
     */
    private void loadAdsInterticielGoogle() {

        // Create the interstitial.
        this.interstitial = new InterstitialAd(this);
        this.interstitial.setAdUnitId(getString(R.string.intertitiel_ad_unit_id));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        this.interstitial.loadAd(adRequest);
        this.interstitial.setAdListener(new AdListener() {

            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }

            /**
             * Called when an ad request failed.
             */
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            /**
             * Called when the user is about to return to the application after clicking on an ad.
             */
            @Override
            public void onAdClosed() {

            }
        });

    }


    /**
     * show() is only called once the ad reports it has loaded.
     */
    public void displayInterstitial() {
        if (this.interstitial.isLoaded()) {
            this.interstitial.show();
        }
    }

    /**
     * Keeps the favourite menu item so that updateFavoriteIcon can switch its icon later;
     * updateFavoriteIcon relies on this having run.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.read_item, menu);
        this.favoriteMenuItem = menu.findItem(R.id.action_favoris);
        updateFavoriteIcon();
        return true;
    }

    public void updateFavoriteIcon() {
        // The "off" drawable stands for an item that is already a favourite, and "on" for one that
        // is not.
        if (this.item.isFavorite()) {
            this.favoriteMenuItem.setIcon(R.drawable.off);
        } else {
            this.favoriteMenuItem.setIcon(R.drawable.on);
        }
    }

    /**
     * Every branch falls through to the superclass, which still handles the toolbar's home entry.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Resources res = getResources();
        String application = Utils.getLinkTodowloadApplication(getApplicationContext());
        switch (menuItem.getItemId()) {
            case R.id.top_100_lecteurs:

                // Statistics exist only after sendStatistic's onResponse has stored a non-empty
                // list; until then a toast is shown instead.
                if(!MyProperties.getInstance().getStats().isEmpty()){
                    MyApplication.getInstance().trackEvent(  "Stats",
                            "open stat", "stats"
                    );
                    startActivity(new Intent(this, StatisticsActivity.class));
                }else{
                    Toast.makeText(this, getResources().getText(R.string.stat_indisponible), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.action_favoris:
                // Toggles membership, then saves the whole list again under "Mes articles" and
                // refreshes the menu icon.
                if (this.favorite.contains(this.item)) {
                    this.favorite.remove(this.item);
                    this.item.setIsFavorite(false);
                    Toast.makeText(this, res.getString(R.string.article_supprime), Toast.LENGTH_LONG).show();
                } else {
                    this.favorite.add(this.item);
                    this.item.setIsFavorite(true);
                    Toast.makeText(this, res.getString(R.string.article_sauvegarde), Toast.LENGTH_LONG).show();
                }
                Utils.saveData(this.favorite, "Mes articles", mPrefs);
                updateFavoriteIcon();
                break;
            case R.id.action_link:
                MyApplication.getInstance().trackEvent(  "GotoLink",
                        "open article", this.item.getLink()
                );
                goToLink();
                break;
            case R.id.menu_item_share:
                MyApplication.getInstance().trackEvent(  "Share App",
                        "share app", this.item.getLink()
                );
                // Shares the app's download link from Utils, not the article link; the article
                // link is only used as the analytics label.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, res.getString(R.string.extra_text_share, application));
                intent.putExtra(Intent.EXTRA_SUBJECT, application);
                startActivity(Intent.createChooser(intent, "Share using"));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void hideViews() {
    }

    private void showViews() {
    }

    /**
     * Returning false leaves the touch event for the view's own handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        showViews();
        return false;
    }

    /**
     * Hides the WebView and drops pending hide callbacks before destroying it.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.webView.setVisibility(View.GONE);
        this.hideHandler.removeCallbacksAndMessages(null);
        this.webView.destroy();
    }

    /**
     * The WebView is paused and resumed together with the activity lifecycle.
     */
    public void onPause() {
        this.webView.onPause();
        super.onPause();
    }

    public void onResume() {
        this.webView.onResume();
        super.onResume();
    }

    /**
     * Creates a random UUID on first use, stores it in its own preferences file and caches it in
     * the static field. synchronized stops two threads from each generating a different
     * identifier.
     */
    public synchronized static String id(Context context) {
        if (uniqueID == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * Sends the view count, the current country slug, the platform and the item id. The stored
     * "token" falls back to "tokenNull", and id() runs first so that uniqueID is set before it is
     * read.
     */
    private void sendStatistic() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://stats.example:8086/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        NewsAPI request = retrofit.create(NewsAPI.class);
        String token = this.mPrefs.getString("token", "tokenNull");
        id(getApplicationContext());

        Call<ArrayList<Stat>> call = request.sendStat(uniqueID, token, this.nb_view_item, MyProperties.getInstance().getCurrentCountry().getSlug(), "android", this.item.getId());
        // Runs asynchronously; the result reaches this activity's onResponse or onFailure below.
        call.enqueue(this);
    }
    /**
     * Posts the item id, its site id, the install identifier and isUp. Only a response with a body
     * caches the rating for this item in MyProperties and shows a confirmation toast.
     */
    private void sendRank() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://stats.example:8086/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        NewsAPI request = retrofit.create(NewsAPI.class);
        id(getApplicationContext());
        Call<Rank> call = request.sendRank(this.item.getId(),  this.item.getSiteId(), uniqueID, this.isUp);
        call.enqueue(new Callback<Rank>() {
            @Override
            public void onResponse(Call<Rank> call, Response<Rank> response) {
                if(response.body()!= null) {
                    Log.d("STAT", response.body() + " stats receive");
                    // The isUp field is read when the response arrives, so this stores whatever
                    // direction is set at that moment.
                    MyProperties.getInstance().getRankByItem().put(item.getId(), isUp);
                    Toast.makeText(getApplicationContext(), "Note envoyée avec succès. Elle servira pour le classement des meilleurs sites", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<Rank> call, Throwable t) {
                Log.d("STAT", t.getMessage() + " stats receive");
            }
        });
    }

    /**
     * Caches the stats list in MyProperties; this is what enables the statistics menu entry.
     */
    public void onResponse(Call<ArrayList<Stat>> call, Response<ArrayList<Stat>> response) {

        if (response.body() != null) {
            Log.d("STAT", response.body().size() + " stats receive");
            MyProperties.getInstance().setStats(response.body());
        }
    }

    public void onFailure(Call<ArrayList<Stat>> call, Throwable t) {
        Log.d("STAT_KO", "receive Stat HO");
    }

    /**
     * On API levels 21 through 24 it clears the night bits of the override uiMode before passing
     * it on, leaving other versions untouched.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            overrideConfiguration.uiMode &= ~Configuration.UI_MODE_NIGHT_MASK;
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
