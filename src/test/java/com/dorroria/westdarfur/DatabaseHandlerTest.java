/*
 * Robolectric tests of DatabaseHandler on the application context: each test makes the tables with
 * AccessPost, adds rows, then checks the order, shape and content of what the getters return.
 */
package com.dorroria.westdarfur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    private DatabaseHandler db;

    /**
     * Runs before each test; the last test shows that queries fail with SQLiteException until
     * AccessPost has made the tables.
     */
    @Before
    public void open() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.AccessPost();
    }

    @Test
    public void newsComeBackNewestFirstWithEachValueInItsPlace() {
        // AddNews takes title, content, date, photo, then the category id.
        db.AddNews("old", "<p>first</p>", "2020-01-01", "storage/a.png", "1");
        db.AddNews("new", "<p>second <b>body</b></p>", "2020-02-02", "storage/b.png", "2");

        // Rows added in order come back reversed, so "new" is at index 0 and "old" at index 1.
        ArrayList<NewsItem> news = db.getNews();
        assertEquals(2, news.size());
        NewsItem item = news.get(0);
        assertEquals("new", item.getTitle());
        assertEquals("<p>second <b>body</b></p>", item.getContent());
        assertEquals("2020-02-02", item.getDate());
        assertEquals("storage/b.png", item.getPhoto());
        assertEquals("old", news.get(1).getTitle());
    }

    @Test
    public void oneCategorysNewsComeAsPlainTextAndDeptsFollowTheNews() {
        db.AddNews("a", "<p>one</p>", "d1", "p1", "1");
        db.AddNews("b", "<p>two <b>bold</b></p>", "d2", "p2", "2");
        db.AddNews("c", "three", "d3", "p3", "1");

        ArrayList<NewsItem> dept = db.getNews("2");
        assertEquals(1, dept.size());
        assertEquals("b", dept.get(0).getTitle());
        // The per-category query strips the HTML, so "<p>two <b>bold</b></p>" returns as "two
        // bold", while the plain getNews keeps the markup.
        assertEquals("two bold", dept.get(0).getContent());
        // Category "1" holds "a" and "c"; "c" at index 0 shows this list is newest first too.
        assertEquals("c", db.getNews("1").get(0).getTitle());
        // Three rows in two categories give one entry per category.
        assertEquals(Arrays.asList("1", "2"), db.getDepts());
    }

    @Test
    public void photosUrlsAndTitlesComeNewestFirst() {
        db.AddPhotos("first", "storage/1.jpg");
        db.AddPhotos("second", "storage/2.jpg");

        assertEquals(Arrays.asList("storage/2.jpg", "storage/1.jpg"), db.getPhotosUrl());
        assertEquals(Arrays.asList("second", "first"), db.getPhotosTitle());
    }

    @Test
    public void jobsComeAsIdAndTitle() {
        db.Addjob("أخبار", "7");

        ArrayList<HashMap<String, String>> jobs = db.getjobs();
        assertEquals(1, jobs.size());
        // Each job is a map with the keys "id" and "title"; Addjob takes the title first.
        assertEquals("7", jobs.get(0).get("id"));
        assertEquals("أخبار", jobs.get(0).get("title"));
    }

    @Test
    public void deleteTitleDropsATableAccessPostMakesItAnewAndCloseEndsTheDatabase() {
        db.Addjob("x", "1");
        // Takes a table name and drops that table.
        db.deleteTitle("jobs");
        try {
            db.getjobs();
            fail("the jobs table was not dropped");
        } catch (SQLiteException expected) {
        }
        db.AccessPost();
        assertTrue(db.getjobs().isEmpty());

        db.closeDatabase();
        try {
            // After closeDatabase, any query throws IllegalStateException.
            db.getNews();
            fail("the database is still open");
        } catch (IllegalStateException expected) {
        }
    }
}
