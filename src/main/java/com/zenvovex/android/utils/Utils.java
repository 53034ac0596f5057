/*
 * Helpers for an Android news app: they share articles to a chosen app, persist item lists and
 * sites, rebuild the side menu, and post notifications. Item and site lists are turned into JSON
 * with Gson and passed to saveObject. saveObject Java-serializes the string, Base64-encodes it and
 * stores it in SharedPreferences. restorObject reverses those steps and returns "{}" when nothing
 * usable is stored. Most list and site keys are lowercased and suffixed with the current country
 * slug, so each country keeps its own cache. Loaded item lists are also put into the in-memory map
 * held by MyProperties.
 */
package com.zenvovex.android.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.widget.ListView;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenvovex.android.R;
import com.zenvovex.android.dao.MyProperties;
import com.zenvovex.android.model.Item;
import com.zenvovex.android.model.Site;
import com.zenvovex.android.utils.adapters.AdapterListViewMenu;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Utils {

    public static final String TAG = "DATABASE_FIREBASE";
    public static final String HOST="http://news-server.example:8086/";
    /**
     * Preference key under which the last notification message is stored and read back by
     * findMessageFromNotification.
     */
    public static final String MESSAGE = "message";

    public static final String NB_VIEW_ITEM = "NB_VIEW_ITEM";
    public static final String NB_VIEW_TREND = "NB_VIEW_TRENDS";

    /**
     * Name of the private preferences file opened by findMessageFromNotification.
     */
    public static final String FILE_SHARED_PREFERENCE = "com.zenvovex.android.preferences";

    /**
     * Sends the image and URL only to apps whose package or activity name contains
     * shareApplication, which is matched against lowercased names. The first match becomes the
     * chooser's main intent and any others become extra initial intents.
     */
    public static void share(String shareApplication, String imagePath, Activity activity, String url) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            List<ResolveInfo> resInfo = activity.getPackageManager()
                    .queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo resolveInfo : resInfo) {
                    Intent targetedShare = new Intent(Intent.ACTION_SEND);
                    targetedShare.setType("image/jpeg"); // put here your mime type
                    // Each matching activity gets its own intent pinned to its package with
                    // setPackage, so the chooser lists only those apps.
                    if (resolveInfo.activityInfo.packageName.toLowerCase().contains(shareApplication) ||
                            resolveInfo.activityInfo.name.toLowerCase().contains(shareApplication)) {
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Actu Sénégal");
                        targetedShare.putExtra(Intent.EXTRA_TEXT, url);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));

                        targetedShare.setPackage(resolveInfo.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                // If no activity matched, remove(0) throws IndexOutOfBoundsException; the catch
                // below only logs it and no chooser opens.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Partagez avec...");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                activity.startActivity(chooserIntent);
            }

        } catch (Exception e) {
            Log.v("VM","Exception while sending image on" + shareApplication +  " " + e.getMessage());
        }
    }

    /**
     * Message notifications use the same serialize-and-Base64 storage as lists, but the key gets
     * no country suffix.
     */
    public static void saveMessageNotification(String message, String key, SharedPreferences pref) {
        Utils.saveObject(message, key, pref);
    }

    public static String loadMessageNotification(String key, SharedPreferences pref) {
        return Utils.restorObject(key, pref);
    }

    /**
     * The stored key becomes the lowercased key plus "_" plus the country slug; for example "Home"
     * with slug "sn" becomes "home_sn".
     */
    public static void saveData(ArrayList<Item> values, String key, SharedPreferences pref) {
        Gson gson = new Gson();
        key = key.toLowerCase()+"_"+MyProperties.getInstance().getCurrentCountry().getSlug();
        try {
            String hashMapString = gson.toJson(values);
            saveDataByKey(values, key, pref, hashMapString);
        }  catch(OutOfMemoryError outOfMemoryError) {
            System.gc();
            int limitmax = 100;
            String hashMapString;
            if(values.size()<100){
                limitmax = values.size();
            }
            hashMapString = gson.toJson(values.subList(0, limitmax));
            saveDataByKey(values, key, pref, hashMapString);
        }
    }

    /**
     * Writes the JSON to preferences and also caches the original list under the same suffixed
     * key, so later readers of MyProperties see it without parsing.
     */
    private static void saveDataByKey(ArrayList<Item> values, String key, SharedPreferences pref, String hashMapString) {
        Utils.saveObject(hashMapString, key, pref);
        MyProperties.getInstance().getItems().put(key, values);
    }

    /**
     * Wraps the single site in a list, so the stored JSON is an array, which is the shape
     * loadRSiteSaved parses.
     */
    public static void saveSite(Site site, String key, SharedPreferences pref) {
        ArrayList<Site> values = new ArrayList<>();
        values.add(site);
        Gson gson = new Gson();
        String hashMapString = gson.toJson(values);
        Utils.saveObject(hashMapString, key.toLowerCase()+"_"+MyProperties.getInstance().getCurrentCountry().getSlug(), pref);
    }

    /**
     * Returns the first stored site that has a non-null URL, or null when nothing is stored or no
     * site has one.
     */
    public static Site loadRSiteSaved(String name, SharedPreferences pref) {
        name = name.toLowerCase()+"_"+MyProperties.getInstance().getCurrentCountry().getSlug();
        List<Site> listSite = new ArrayList<>();
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        String hashMapString = Utils.restorObject(name, pref);
        // "{}" is the sentinel restorObject returns for a missing or unreadable entry, so the
        // parse is skipped.
        if(!"{}".equals(hashMapString)) {
            JsonArray object = parser.parse(hashMapString).getAsJsonArray();
            Site[] objectS = new Site[object.size()];
            int c = 0;
            for (Iterator<JsonElement> it = object.iterator(); it.hasNext(); c++) {
                objectS[c] = gson.fromJson(it.next(), Site.class);
                if(objectS[c].getUrlSite()!=null) {
                    listSite.add(objectS[c]);
                }
            }
        }
        if(listSite.isEmpty()) {
            return null;
        }else {
            return listSite.get(0);
        }
    }

    /**
     * Parses the stored array element by element, keeping only items with a non-null title. The
     * result also replaces the cached list for this key, but only when something was stored.
     */
    public static ArrayList<Item> loadRSSItemsSaved(String key, SharedPreferences pref) {
        key = key.toLowerCase()+"_"+MyProperties.getInstance().getCurrentCountry().getSlug();
        ArrayList<Item> list = new ArrayList<>();
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        String hashMapString = Utils.restorObject(key, pref);
        if(!"{}".equals(hashMapString)) {
            JsonArray object = parser.parse(hashMapString).getAsJsonArray();
            Item[] objectS = new Item[object.size()];
            int c = 0;
            for (Iterator<JsonElement> it = object.iterator(); it.hasNext(); c++) {
                // The try sits inside the loop, so one element Gson cannot map is logged and
                // skipped while the rest still load.
                try {
                    objectS[c] = gson.fromJson(it.next(), Item.class);
                    if(objectS[c].getTitle()!=null) {
                        list.add(objectS[c]);
                    }
                }catch (Exception e) {
                    Log.e(e.getClass().getName(),e.getMessage(),e.getCause());
                }
            }
            MyProperties.getInstance().getItems().put(key, list);
        }
        return list;

    }

    /**
     * Returns the decoded string, or "{}" when the key is absent, the read throws, or decoding
     * fails. The key is lowercased here just as saveObject does, so callers' casing does not
     * matter.
     */
    public static  String restorObject(String key, SharedPreferences pref) {
        String hashMapString = "{}";
        key = key.toLowerCase();
        String storedString = null;
        try {
            // If a non-string value sits under this key, getString throws; storedString stays null
            // and "{}" is returned.
            storedString = pref.getString(key, "{}");
        }catch (Exception e) {
        }
        // When nothing is stored, getString hands back the very same "{}" literal
        if(!(("{}")==(storedString))&& storedString!=null) {
            byte[] storedBytes= storedString.getBytes();
            if(storedBytes.length>0) {
                final ByteArrayInputStream bais = new ByteArrayInputStream(storedBytes);
                // Base64 decoding wraps the raw bytes, and ObjectInputStream then reads the
                // serialized String that saveObject wrote.
                final Base64InputStream base64InputStream = new  Base64InputStream(bais, Base64.DEFAULT);
                try {
                    ObjectInputStream ois = new ObjectInputStream(base64InputStream);
                    hashMapString = (String) ois.readObject();
                }  catch (StreamCorruptedException e) {
                    Log.e(e.getClass().getName(),e.getMessage(),e.getCause());
                }catch (IOException e) {
                    Log.e(e.getClass().getName(),e.getMessage(),e.getCause());
                }catch (ClassNotFoundException e) {
                    Log.e(e.getClass().getName(),e.getMessage(),e.getCause());
                }
            }
        }
        return hashMapString;
    }

    /**
     * Java-serializes the string, then Base64-encodes those bytes so they fit in a preference
     * string; restorObject undoes both steps in reverse order.
     */
    public static void saveObject(String object, String key, SharedPreferences pref) {
        key = key.toLowerCase();
        SharedPreferences.Editor editor = pref.edit();
        ByteArrayOutputStream baos =  new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
        oos.writeObject(object);
        byte[] bytes = baos.toByteArray();
        // The object stream is closed before the Base64 step, so the serialized bytes are
        // complete.
        oos.close();
        baos.close();
        ByteArrayOutputStream baos2 =  new ByteArrayOutputStream();
        Base64OutputStream b64os = new Base64OutputStream(baos2, Base64.DEFAULT);
        b64os.write(bytes);
        // Closing the Base64 stream flushes its final padded block; reading baos2 before this
        // would lose trailing bytes.
        b64os.close();
        baos2.close();
        editor.putString(key, new String(baos2 .toByteArray()));
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the list and rebuilds the fixed menu: four internal entries (URL "#", black), then
     * external links (white). When the senegal resource equals "senegal" there are seven entries
     * including Premium; otherwise there are six. It binds the adapter and stops the refresh
     * spinner when those views are given.
     */
    public static void loadJSONFromAsset(Context context, String message, ListView listView, ArrayList<Site> sites, SwipeRefreshLayout widget) {
        sites.clear();
        sites.add(0, new Site("Live", "#", Color.parseColor("#000000")));
        sites.add(1, new Site("Historique", "#", Color.parseColor("#000000")));
        sites.add(2, new Site("Videos", "#", Color.parseColor("#000000")));
        sites.add(3, new Site("Mes articles", "#", Color.parseColor("#000000")));
        sites.add(4, new Site("Autres Actus", "http://links.example/other_apps", Color.parseColor("#ffffff")));
        Site premiumSite = new Site("Premium Sans Pub", "http://links.example/premium_app", Color.parseColor("#ffffff"));
        Site contactSite = new Site("Contact", "http://links.example/contact", Color.parseColor("#ffffff"));
        if("senegal".equals(context.getString(R.string.senegal))){
            sites.add(5, premiumSite);
            sites.add(6, contactSite);
        } else {
            sites.add(5, contactSite);
        }

        Log.d(Utils.TAG, "sites database site:" + sites.size());
        AdapterListViewMenu adapter = new AdapterListViewMenu(context, sites);
        if (listView != null) {

            listView.setAdapter(adapter);
        }
        if(widget!=null) {
            widget.setRefreshing(false);
        }

    }

    /**
     * Returns the first item whose title occurs anywhere inside the message, or null if none does.
     * countMatches returns 0 for a null or empty title, so such items never match.
     */
    public static Item findItemByMessageNotification(String messageNotification, ArrayList<Item> items) {
        Item item = null;
        for(Item it: items) {
            if(StringUtils.countMatches(messageNotification, it.getTitle())>0) {
                item = it;
                break;
            }
        }
        return item;
    }


    /**
     * Builds share text of the form "<app label> : <link>".
     */
    public static String getLinkTodowloadApplication(Context context) {
        String applicationName = context.getString(context.getApplicationInfo().labelRes);
        String appPrefix = null ;
        try {
            // The link is chosen by comparing the package name against the values below. A
            // NameNotFoundException or any other value falls back to the generic link.
            appPrefix = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appPrefix ="";
        }
        String link = "http://links.example/other_apps";
        switch (appPrefix) {
            case "com.actumali.android":
                link = "http://links.example/app_ml";
                break;
            case "com.zenvovex.android.premium":
                link = "http://links.example/premium_app";
                break;
            case "com.zenvovex.android":
                link = "http://links.example/app_sn";
                break;
            case "com.actunigiria.android":
                link = "http://links.example/app_ng";
                break;
            case "com.actuburkina.android":
                link = "http://links.example/app_bf";
                break;
            case "com.actuguinee.android":
                link = "http://links.example/app_gn";
                break;
            default: link = "http://links.example/other_apps";
                break;
        }
        return applicationName+" : "+link;
    }

    public static String findMessageFromNotification(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Utils.FILE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return Utils.loadMessageNotification(Utils.MESSAGE, pref);
    }

    /**
     * Builds a high-priority, auto-cancelling notification on the channel from
     * createNotificationChannel. Below Android O that channel id is null and PRIORITY_HIGH applies
     * instead.
     */
    public static void showNotification(Intent intent, Context context, String title, String message, int drawable, int color)  {
        NotificationManager mNotificationManager;
        String id = createNotificationChannel(context);
        NotificationCompat.Builder mBuilder = 
                new NotificationCompat.Builder(context, id)
                        .setContentTitle(title)
                        .setColor(color)
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setSmallIcon(drawable)
                        .setVibrate(new long[] { 1000, 1000}).setNumber(1)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setPriority(android.app.Notification.PRIORITY_HIGH)
                        .setAutoCancel(true);
        if(intent!=null) {
            // CLEAR_TOP makes the tap reuse an existing instance of the target activity and close
            // any activities stacked above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code follows the post time, so each notification keeps its own extras
            // (FLAG_UPDATE_CURRENT refreshes them when two posts share it); the tap fires at most once.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
        }
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager!=null) {
            // The notification id is the current time in seconds modulo Integer.MAX_VALUE, so
            // posts in different seconds show side by side. A second post within the same second
            // replaces the first, for example two posts at 1,700,000,000 s.
            mNotificationManager.notify((int) ((System.currentTimeMillis() / 1000L ) % Integer.MAX_VALUE), mBuilder.build());
        }

    }

    /**
     * Registers one fixed channel id on Android O and later and returns it; below O it returns
     * null. Registering an existing id again keeps the settings the user has changed for it.
     */
    public static String createNotificationChannel(Context context) {

        // Notification channels only exist from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.app_name);
            String description = "Application_name Alert";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String id = "Channel_idsenegal";

            NotificationChannel channel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            channel.setDescription(description);

            channel.enableVibration(true);

            // Public visibility shows the full notification content on the lock screen.
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            return id;
        }
        return null;
    }
}
