/*
 * Builds MainActivity with Robolectric through its full setup, clicks a list row and reads the
 * Intent the shadow activity recorded instead of launching it. The test checks the target class
 * and extras for the second bundled song, and the other tests reuse tapSong to enter the search
 * screen.
 */
package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches the app's start, taps the song at position and returns the intent it started. */
    static Intent tapSong(int position) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        // performItemClick calls the item listener with this position even if getChildAt returns
        // null for a row not laid out; MainActivity's listener never uses the view.
        listView.performItemClick(listView.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapOnSongStartsSearchWithItsExtras() {
        Intent intent = tapSong(1);
        assertEquals(SongsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Shape of You", intent.getStringExtra("title_url"));
        assertEquals("lyrics/shape_of_you.txt", intent.getStringExtra("text_url"));
        assertEquals("Ed Sheeran", intent.getStringExtra("artis_url"));
    }
}
