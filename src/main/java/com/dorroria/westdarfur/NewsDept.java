/*
 * Shows the titles of all stored news in one plain list, read once from DatabaseHandler in
 * onCreate, in the order getNews returns them.
 */
package com.dorroria.westdarfur;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class NewsDept extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHandler db = new DatabaseHandler(this);
        db.AccessPost();
        ArrayList<String> titles = new ArrayList<String>();
        for (NewsItem item : db.getNews()) {
            titles.add(item.getTitle());
        }
        // The titles are copied into plain strings first, so the database can be closed before the
        // adapter is set.
        db.closeDatabase();
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
