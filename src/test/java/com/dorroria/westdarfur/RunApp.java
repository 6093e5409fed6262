package com.dorroria.westdarfur;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalStub;

/**
 * The start, not a test: runs the app as Android would, with Robolectric as its host, against the portal
 * stand-in serving stubs/portal/sample (or the folder named by -Dportal.data), then prints what the app holds.
 * Run it with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** The host's part of a sync: hands DownloadService its intent, then delivers Volley's replies on the main looper. */
    static void sync(Intent intent) throws Exception {
        // handleIntent runs on the test thread and only queues Volley requests; the replies come
        // later.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        Field queue = MySingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        // Reads the private queue of the same singleton the service filled.
        RequestQueue requests = (RequestQueue) queue.get(MySingleton.getInstance(RuntimeEnvironment.getApplication()));
        final int[] pending = new int[1];
        // A ten-second cap, so a portal that never answers ends the wait, not the run.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Volley's network threads are real; the pause lets them finish before the looper is
            // idled.
            Thread.sleep(20);
            // Replies are posted to the main looper, which Robolectric runs only when idle() is
            // called.
            shadowOf(Looper.getMainLooper()).idle();
            // Recounted from zero each round; the loop ends once no request is left.
            pending[0] = 0;
            requests.cancelAll(request -> ++pending[0] < 0); // counts the requests not yet finished, cancels none
        } while (pending[0] > 0 && System.currentTimeMillis() < end);
    }

    @Test
    public void start() throws Exception {
        PortalStub portal = new PortalStub(new File(System.getProperty("portal.data", "stubs/portal/sample")));
        DownloadService.PORTAL = portal.address();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The intent MainActivity started is handed over, as the system would deliver it.
        sync(shadowOf(app).getNextStartedService());
        portal.stop();

        DatabaseHandler db = new DatabaseHandler(app);
        System.out.println("news:");
        for (NewsItem item : db.getNews()) {
            System.out.println("  " + item.getTitle() + " | " + item.getDate() + " | " + item.getPhoto() + " | " + item.getContent());
        }
        System.out.println("news' categories: " + db.getDepts());
        System.out.println("photos: " + db.getPhotosTitle() + " " + db.getPhotosUrl());
        System.out.println("categories: " + db.getjobs());
        System.out.println("MainActivity.typeList: " + MainActivity.typeList);
        System.out.println("MainActivity.imageList: " + MainActivity.imageList);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", its tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        db.closeDatabase();
    }
}
