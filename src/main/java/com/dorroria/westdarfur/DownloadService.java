/*
 * Refreshes the app's cached content from the portal in the background: onHandleIntent runs on the
 * IntentService worker thread and does nothing while offline. When online, it queues two
 * asynchronous Volley requests whose callbacks write photo entries, the shared
 * MainActivity.typeList and imageList, and categories. It then downloads posts synchronously over
 * HttpURLConnection, replaces the news table with them, and posts a notification when the count
 * grew. downloadNews chains the request, stream reading and parseNews. Any failure in the
 * synchronous path ends in the outer catch with no error shown to the user.
 */
package com.dorroria.westdarfur;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends IntentService {
	
	private static final String TAG_ID = "id";
	private static final String TAG_CONTENT = "content";
	private static final String TAG_TITLE = "title";
	public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    private static final String TAG = "DownloadService";
    /**
     * A new handler is created on each intent and shared with the Volley callbacks, which may run
     * after onHandleIntent has returned.
     */
    private DatabaseHandler db;
	private RequestQueue queue;
	/**
	 * Base for every endpoint and for the "/storage/" prefix added to image file names.
	 */
	static String PORTAL = "https://portal.example";
    
    public DownloadService() {
        super(DownloadService.class.getName());
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
		
		db = new DatabaseHandler(this);
		// Creates the tables so that getNews below has a news table to count on first run.
		db.AccessPost();
        try {
			// This stored count is taken before the refresh and compared at the end to decide
			// whether to notify.
			int countnews =db.getNews().size();
			if(isOnline()){
				JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, PORTAL + "/public/api/studio", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray posts = response.getJSONArray("studio");
                                    // The shared lists are cleared before the loop. A
                                    // JSONException partway through leaves them holding only the
                                    // entries read so far, and those entries are already in the
                                    // database.
                                    MainActivity.typeList.clear();
                                    MainActivity.imageList.clear();
                                    for (int i = 0; i < posts.length(); i++) {
							JSONObject c = posts.optJSONObject(i);
							if (c != null) {
								String  title = c.getString("title_ar");
								JSONArray jArray = c.getJSONArray("photos");
								// Only the first element of "photos" is kept. An empty array
								// throws JSONException, which ends the whole loop.
								String images = PORTAL + "/storage/" + jArray.get(0);
								MainActivity.typeList.add(title);
								MainActivity.imageList.add(images);
								// AddPhotos replaces any row with the same URL, so repeated
								// refreshes don't pile up duplicates.
								db.AddPhotos(title, images);
							}

							}

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
				
				JsonObjectRequest req1 = new JsonObjectRequest(Request.Method.GET, PORTAL + "/public/api/cat", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray res = response.getJSONArray("cat");
									for (int i = 0; i < res.length(); i++) {
                                    JSONObject json = res.getJSONObject(i);
									int id = json.getInt("id");
                                    String name = json.getString("title_ar");
									// The numeric id is stored as text to match the TEXT id
									// column. Addjob replaces any earlier row with the same id.
									db.Addjob(name,id+"");									
									}
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }


                        });
				
				
				

// Both requests are only queued here. Their responses arrive independently of the synchronous news
// download below, so their timing relative to it is not fixed.
MySingleton.getInstance(this).addToRequestQueue(req);
				MySingleton.getInstance(this).addToRequestQueue(req1);
				// Runs on this worker thread. A non-200 status or I/O error throws before the drop
				// below, so the stored news stay unchanged when the download fails.
				ArrayList<HashMap<String, String>> news = downloadNews(PORTAL + "/public/api/Post");
				
				// replace the stored news with the freshly downloaded list
				db.deleteTitle("news");
				// Recreates the news table dropped just above, so the inserts have a table to go
				// into and ids start again in server order. The last list item therefore becomes
				// the first row in getNews.
				db.AccessPost();
				for(int i=0; i<news.size(); i++)
				{
					db.AddNews(news.get(i).get("title"), news.get(i).get("content"), news.get(i).get("date"), news.get(i).get("img"), news.get(i).get("dept"));
				}
				
				// Example: 10 stored and 12 downloaded posts a notification, while 12 and 12 does
				// not, even if the posts differ, because only the counts are compared.
				if (countnews<news.size()){
				
				 NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                 

                  Notification noti = new Notification.Builder(getApplicationContext())
                         .setContentTitle("خدمتي")
                        .setContentText("توجد اخبار جديدة").setSmallIcon(R.drawable.ic_launcher)
                          .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                               (int) System.currentTimeMillis(), new Intent(getApplicationContext(), NewsDept.class), 0)).getNotification();

                   noti.flags |= Notification.FLAG_AUTO_CANCEL;
				   // The fixed id 2 makes each new notification replace the previous one rather
				   // than stacking. FLAG_AUTO_CANCEL above removes it once tapped.
				   nm.notify(2, noti);
				   }
				downloadNews(PORTAL + "/public/api/studio");
	
			}
        } catch (Exception e) {

        }    
    }
    
	
	/**
	 * Blocking GET that accepts only HTTP 200 and turns the body into the list that parseNews
	 * builds. Any other status throws DownloadException.
	 */
	private ArrayList<HashMap<String, String>> downloadNews(String requestUrl) throws IOException, DownloadException {
        URL url = new URL(requestUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("GET");
        int statusCode = urlConnection.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            String response = convertInputStreamToString(inputStream);
            return parseNews(response);
        } else {
            throw new DownloadException("Failed to fetch data!!");
        }
    }
	
	 /**
	  * Follows the same request and parsing path as downloadNews, including parseNews on the body.
	  */
	 private ArrayList<HashMap<String, String>> downloadPhotos(String requestUrl) throws IOException, DownloadException {
        URL url = new URL(requestUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestMethod("GET");
        int statusCode = urlConnection.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            String response = convertInputStreamToString(inputStream);
            return parseNews(response);
        } else {
            throw new DownloadException("Failed to fetch data!!");
        }
    }
	
    
    /**
     * readLine strips line breaks and the lines are joined with no separator, which JSON parsing
     * does not need.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
		
        /* Close Stream */
        if (null != inputStream) {
			
            inputStream.close();
        }
        return result;
    }
	
	 /**
	  * Returns one map per post with the keys img, title, date, dept and content. A post missing
	  * any of the five source fields is skipped without error.
	  */
	 private ArrayList<HashMap<String, String>> parseNews(String result) throws DownloadException {
        ArrayList<HashMap<String, String>> blogTitles = new ArrayList<HashMap<String, String>>();
        try {
			
            JSONObject jsonResponse = new JSONObject(result);
            JSONArray posts = jsonResponse.optJSONArray("Post");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject c = posts.optJSONObject(i);
                if (c != null && c.has("title_ar") && c.has("body_ar") && c.has("created_at") && c.has("icon") && c.has("category_id")) {
                    String title = c.getString("title_ar");
					String content = c.getString("body_ar");
					String date = c.getString("created_at");
                    String img = c.getString("icon");
					String dept = c.getString("category_id");
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Example: the icon "a.png" becomes PORTAL + "/storage/a.png".
                    map.put("img", PORTAL + "/storage/"+img);
                    map.put("title", title);
                    map.put("date", date);
					map.put("dept", dept);
					// Only these three exact tags become spaces, so "<p>Hi</p>" turns into " Hi ".
					// Other markup stays here, and getNews(dept) removes it with Jsoup on read.
					map.put("content", content.replace("<p>", " ").replace("</p>", " ").replace("<br/>", " "));
                    blogTitles.add(map);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
			// Wraps parse errors so that callers see only DownloadException.
			throw new DownloadException("Failed to parse data!!", e);
        }
        return blogTitles;
    }
	
	 /**
	  * Writes each studio entry straight to the database through AddPhotos. The returned list is
	  * never filled, so it is always empty.
	  */
	 private ArrayList<HashMap<String, String>> parsePhotos(String result) {
        ArrayList<HashMap<String, String>> blogTitles = new ArrayList<HashMap<String, String>>();
        try {
			
            JSONObject jsonResponse = new JSONObject(result);
            JSONArray posts = jsonResponse.optJSONArray("studio");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject c = posts.optJSONObject(i);
                if (c != null) {
                    String title = c.getString("title_ar");
					JSONArray jArray = c.getJSONArray("photos");
					String  images = PORTAL + "/storage/"+jArray.get(0);
                    db.AddPhotos(title, images);
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
			
        }
        return blogTitles;
    }
	
	public class DownloadException extends Exception {
        public DownloadException(String message) {
            super(message);
        }

        public DownloadException(String message, Throwable cause) {
            super(message, cause);
        }
    }
	
	boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        // Returns false when no network is active, which makes onHandleIntent skip the whole
        // refresh.
        return (netInfo != null && netInfo.isConnected());
    }
}
