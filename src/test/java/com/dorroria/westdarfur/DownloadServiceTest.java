package com.dorroria.westdarfur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private PortalStub portal;
    private DatabaseHandler db;

    @Before
    public void serveTheSample() throws Exception {
        // MySingleton's queue and MainActivity's lists are static: they would outlive the previous test
        Field instance = MySingleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity.typeList.clear();
        MainActivity.imageList.clear();
        portal = serve(new File("stubs/portal/sample"));
        db = new DatabaseHandler(app);
        db.AccessPost();
    }

    @After
    public void stop() {
        portal.stop();
        db.closeDatabase();
    }

    private PortalStub serve(File data) throws Exception {
        PortalStub stub = new PortalStub(data);
        // PORTAL is static and each stub takes a new port, so it is reset on every serve.
        DownloadService.PORTAL = stub.address();
        return stub;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void mainActivityStartsTheSync() {
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aSyncReplacesTheStoredNewsAndTellsOfNewOnesOnly() throws Exception {
        // The portal doesn't send this row; the count of three below shows a sync replaces rather
        // than adds.
        db.AddNews("stale", "c", "d", "p", "9");
        RunApp.sync(new Intent());

        ArrayList<NewsItem> news = db.getNews();
        assertEquals(3, news.size());
        // Newest first, so the sample's first post comes last.
        NewsItem first = news.get(2);
        assertEquals("افتتاح مدرسة جديدة", first.getTitle());
        assertEquals(" افتتحت اليوم  مدرسة", first.getContent());
        assertEquals("2026-11-01 09:00:00", first.getDate());
        // The stored photo is a full URL on PORTAL's address, so it moves with the portal.
        assertEquals(portal.address() + "/storage/posts/1.jpg", first.getPhoto());
        assertEquals(Arrays.asList("1", "2"), db.getDepts());

        // The news notification goes out under id 2, and tapping it opens NewsDept.
        Notification noti = shadowOf(notifications()).getNotification(2);
        assertEquals("خدمتي", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("توجد اخبار جديدة", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_launcher, noti.getSmallIcon().getResId());
        assertTrue((noti.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(noti.contentIntent).getSavedIntent();
        assertEquals(NewsDept.class.getName(), tap.getComponent().getClassName());

        // a later sync with fewer posts leaves only those, past a post that lacks a field, and tells of nothing
        notifications().cancelAll();
        portal.stop();
        File posts = folder.newFile("Post.json");
        // category_id arrives as a JSON number yet is queried back as the string "5".
        Files.write(posts.toPath(), ("{\"Post\":[{\"title_ar\":\"no body\"},{\"title_ar\":\"t\",\"body_ar\":\"b\","
                + "\"created_at\":\"c\",\"icon\":\"i.png\",\"category_id\":5}]}").getBytes("UTF-8"));
        // This folder holds only Post.json, so every other request gets a 404.
        portal = serve(folder.getRoot());
        RunApp.sync(new Intent());

        assertEquals(1, db.getNews().size());
        assertEquals("t", db.getNews("5").get(0).getTitle());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // a reply that is no JSON at all leaves the stored news
        Files.write(posts.toPath(), "<html>".getBytes("UTF-8"));
        RunApp.sync(new Intent());
        assertEquals("t", db.getNews().get(0).getTitle());
    }

    @Test
    public void theAlbumsReachThePhotoTableAndMainActivitysLists() throws Exception {
        RunApp.sync(new Intent());

        assertEquals(Arrays.asList("جبل مرة", "الجنينة"), db.getPhotosTitle());
        assertEquals(Arrays.asList(portal.address() + "/storage/studio/2a.jpg", portal.address() + "/storage/studio/1a.jpg"),
                db.getPhotosUrl());
        // typeList keeps the order the albums were fetched in, the reverse of the photo table's
        // newest first.
        assertEquals(Arrays.asList("الجنينة", "جبل مرة"), MainActivity.typeList);
        assertEquals(portal.address() + "/storage/studio/1a.jpg", MainActivity.imageList.get(0));
    }

    @Test
    public void aSecondSyncDuplicatesNoAlbumNorCategory() throws Exception {
        RunApp.sync(new Intent());
        RunApp.sync(new Intent());

        assertEquals(Arrays.asList("الجنينة", "جبل مرة"), MainActivity.typeList);
        assertEquals(2, MainActivity.imageList.size());
        // Counts rows straight from the handler's database file, named westdarfour.
        SQLiteDatabase raw = app.openOrCreateDatabase("westdarfour", Context.MODE_PRIVATE, null);
        assertEquals(2, DatabaseUtils.queryNumEntries(raw, "photo"));
        // Two photo rows and three categories after two syncs: repeats are not added again.
        assertEquals(3, DatabaseUtils.queryNumEntries(raw, "jobs"));
        raw.close();
    }

    @Test
    public void theCategoriesReachTheJobsTable() throws Exception {
        RunApp.sync(new Intent());

        ArrayList<HashMap<String, String>> jobs = db.getjobs();
        assertEquals(3, jobs.size());
        assertEquals("2", jobs.get(1).get("id"));
        assertEquals("بيئة", jobs.get(1).get("title"));
    }

    @Test
    public void offlineNothingIsFetchedAndTheStoredNewsStay() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is how the service sees being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        db.AddNews("kept", "c", "d", "p", "1");

        // Runs the service alone: with nothing requested there are no replies to wait for.
        Robolectric.buildIntentService(DownloadService.class, new Intent()).create().handleIntent();

        assertEquals("kept", db.getNews().get(0).getTitle());
        assertEquals(1, db.getNews().size());
        assertTrue(db.getjobs().isEmpty());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
