package com.zenvovex.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zenvovex.android.model.Item;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stats.StatsServer;

import static org.robolectric.Shadows.shadowOf;

/** The app's host: starts ReadItemActivity as Android would, and the stats stand-in it talks to. */
final class Host {

    static ReadItemActivity open(Item item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadItemActivity.class)
                .putExtra("bundleData", bundle);
        return Robolectric.buildActivity(ReadItemActivity.class, intent).setup().get();
    }

    /** Starts the stats stand-in; the JVM's proxy settings send the app's requests to it. */
    static StatsServer startStats() throws IOException {
        StatsServer server = new StatsServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Runs the main looper until done holds (Retrofit hands its answers to it), for 10 s at most. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }
}
