/*
 * Starts DownloadService as soon as the activity is created; it sets no layout of its own.
 */
package com.dorroria.westdarfur;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Static, so both lists outlive this activity and are shared across the process; nothing here
     * fills them.
     */
    public static ArrayList<String> typeList = new ArrayList<String>();
    public static ArrayList<String> imageList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, DownloadService.class));
    }
}
