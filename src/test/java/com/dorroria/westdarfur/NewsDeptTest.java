/*
 * Checks that NewsDept lists the stored titles newest first: the rows are written through a
 * separate DatabaseHandler before the activity is built, and the activity's adapter is then read
 * directly.
 */
package com.dorroria.westdarfur;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDeptTest {

    @Test
    public void listsTheStoredNewsNewestFirst() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.AccessPost();
        db.AddNews("old", "c1", "d1", "p1", "1");
        db.AddNews("new", "c2", "d2", "p2", "1");

        // setup() runs onCreate, which reads back the two rows added above.
        ListAdapter list = Robolectric.buildActivity(NewsDept.class).setup().get().getListAdapter();
        assertEquals(2, list.getCount());
        assertEquals("new", list.getItem(0));
        assertEquals("old", list.getItem(1));
    }
}
