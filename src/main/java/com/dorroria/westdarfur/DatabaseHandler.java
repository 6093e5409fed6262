/*
 * Keeps a private SQLite database of news posts, photo entries and category rows (stored in the
 * "jobs" table), and offers insert and query helpers over one open handle. The constructor opens
 * the database, and AccessPost must run before any other call so the tables exist. It must run
 * again after deleteTitle drops a table. Each query reads with DISTINCT, copies the cursor into a
 * new list and closes the cursor. Photo and job writes first delete any row with the same key, so
 * adding the same entry again replaces it rather than duplicating it.
 */
package com.dorroria.westdarfur;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;

public class DatabaseHandler {

    /**
     * Every method uses this one connection. It stays open from the constructor until
     * closeDatabase, and calls made on it after that fail.
     */
    private SQLiteDatabase db;
    private String DBName = "westdarfour";
    private Context context;

    private static final String TableNews = "news";
    private static final String TablePhoto = "photo";
    private static final String TableJobs = "jobs";
    private static final String TableServices = "services";
    private static final String TableAds = "ads";
	
	private static final String TAG_ID= "id";
	private static final String TAG_CONTENT = "content";
    private static final String TAG_PHOTO = "photo";
    private static final String TAG_DATE = "date";
    private static final String TAG_TITLE = "title";
	private static final String TAG_DEPT= "dept";

    public DatabaseHandler(Context context) {
        this.context = context;
        AccessDatabase();
    }
	
	public void AccessDatabase() {
        // Opens the database file named by DBName in app-private storage, creating an empty one on
        // first run. No tables exist until AccessPost runs.
        db = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
    }

    public void AccessPost() {
        // news.id is INTEGER PRIMARY KEY and AddNews never sets it, so SQLite assigns increasing
        // ids in insert order. The "id DESC" sorts rely on this to list the latest insert first.
        db.execSQL("CREATE TABLE IF NOT EXISTS news(id INTEGER PRIMARY KEY, title TEXT, dept TEXT, date TEXT, photo TEXT, content TEXT)");
        // jobs.id is plain TEXT with no key, so each id stays unique only because Addjob deletes
        // before it inserts.
        db.execSQL("CREATE TABLE IF NOT EXISTS jobs(id TEXT, title TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS photo(id INTEGER PRIMARY KEY, title TEXT, photo TEXT)");
    }
	
	public void deleteTitle(String table) {
        // The table name is joined straight into the SQL. After the drop, AccessPost must run
        // again before that table is read or written.
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }
	
	
	public void closeDatabase() {
        db.close();
    }

    /**
     * Returns all news rows with the latest insert first and content left as stored. The distinct
     * flag merges rows whose four selected columns are all equal.
     */
    public ArrayList<NewsItem> getNews() {
        ArrayList<NewsItem> postCat = new ArrayList<NewsItem>();
        Cursor cursor = db.query(true, TableNews,
                new String[]{
                        TAG_CONTENT,  //0
                        TAG_DATE,      //1
                        TAG_TITLE,     //2
                        TAG_PHOTO    //3

                },
                null, null, null, null, TAG_ID + " DESC", null);

        if (cursor.moveToFirst()) {

            do {
                // Columns are read by their position in the projection, so NewsItem receives
                // content, title, date and photo from indexes 0, 2, 1 and 3.
                postCat.add(new NewsItem(
                        cursor.getString(0),
                        cursor.getString(2),
                        cursor.getString(1),
                        cursor.getString(3)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return postCat;
    }
	
	    /**
	     * Works like getNews() but keeps only one department, passed as a bound parameter. It also
	     * reduces content to plain text: Jsoup drops the tags, so "<b>Hi</b> there" becomes "Hi
	     * there".
	     */
	    public ArrayList<NewsItem> getNews(String dept) {
        ArrayList<NewsItem> postCat = new ArrayList<NewsItem>();
        Cursor cursor = db.query(true, TableNews,
                new String[]{
                        TAG_CONTENT,  //0
                        TAG_DATE,      //1
                        TAG_TITLE,      //2
                        TAG_PHOTO     //3

                },
                TAG_DEPT + " =?", new String[]{dept}, null, null, TAG_ID + " DESC", null);

        if (cursor.moveToFirst()) {

            do {
				String content = Jsoup.parse(cursor.getString(0)).text();
                postCat.add(new NewsItem(
                        content,
                        cursor.getString(2),
                        cursor.getString(1),
                        cursor.getString(3)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return postCat;
    }
	
	 /**
	  * Returns each category as a map with the keys "id" and "title". No order is given, so rows
	  * come back in whatever order SQLite reads them.
	  */
	 public ArrayList<HashMap<String, String>> getjobs() {
     ArrayList<HashMap<String, String>> postCat = new ArrayList<HashMap<String, String>>();
     Cursor cursor = db.query(true, TableJobs,
             new String[]{
					TAG_ID,     //0
                    TAG_TITLE   //1
             },
             null, null, null, null,null, null);

     if (cursor.moveToFirst()) {

         do {
                HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(0));
				map.put("title", cursor.getString(1));
				postCat.add(map);
         } while (cursor.moveToNext());
     }

     cursor.close();
     return postCat;
 }
	/**
	 * No id is passed, so each call adds a new row even if the same post is already stored.
	 * DownloadService avoids duplicates by dropping and recreating the table before it inserts.
	 */
	public void AddNews(String title, String content, String date, String img, String dept)
	{
		ContentValues values=new ContentValues();
		values.put(TAG_TITLE, title);
		values.put(TAG_CONTENT, content);
		values.put(TAG_DATE, date);
		values.put(TAG_PHOTO, img);
		values.put(TAG_DEPT, dept);
		db.insert(TableNews,null,values);
	}
	
	public void AddPhotos(String title, String img)
	{
		ContentValues values=new ContentValues();
		values.put(TAG_TITLE, title);
		values.put(TAG_PHOTO, img);
		// Deleting by URL first keeps one row per image. A re-added image gets a new, higher id
		// and so moves to the front of getPhotosUrl and getPhotosTitle.
		db.delete(TablePhoto, TAG_PHOTO + " =?", new String[]{img});
		db.insert(TablePhoto,null,values);
	}

	/**
	 * Returns image URLs with the newest row first. URLs are unique through AddPhotos, so DISTINCT
	 * removes nothing here.
	 */
	public ArrayList<String> getPhotosUrl() {
        ArrayList<String> postDetails = new ArrayList<String>();
        Cursor cursor = db.query(true, TablePhoto, new String[]{
                TAG_PHOTO //0

        }, null, null, null, null, TAG_ID + " DESC", null);

        if (cursor.moveToFirst()) {

            do {
                postDetails.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return postDetails;
    }
	
	public ArrayList<String> getPhotosTitle() {
        ArrayList<String> postDetails = new ArrayList<String>();
        // DISTINCT on a single title column merges equal titles. This list can therefore be
        // shorter than getPhotosUrl when two images share a title.
        Cursor cursor = db.query(true, TablePhoto, new String[]{
                TAG_TITLE //0

        }, null, null, null, null, TAG_ID + " DESC", null);

        if (cursor.moveToFirst()) {

            do {
                postDetails.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return postDetails;
    }
	
	
	
	/**
	 * Lists the department value of each stored post. With DISTINCT, each department appears once.
	 */
	public ArrayList<String> getDepts() {
        ArrayList<String> postDetails = new ArrayList<String>();
        Cursor cursor = db.query(true, TableNews, new String[]{
                TAG_DEPT //0

        }, null, null, null, null, TAG_ID + " DESC", null);

        if (cursor.moveToFirst()) {

            do {
                postDetails.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return postDetails;
    }
	
	public void Addjob(String title, String id)
	{
		ContentValues values=new ContentValues();
		values.put(TAG_TITLE, title);
		values.put(TAG_ID, id);
		// Example: Addjob("A","5") followed by Addjob("B","5") leaves one row, with id "5" and
		// title "B".
		db.delete(TableJobs, TAG_ID + " =?", new String[]{id});
		db.insert(TableJobs,null,values);
	}
 
}
