package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    static SongsActivity open(String title, String lyrics) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SongsActivity.class)
                .putExtra("title_url", title)
                .putExtra("text_url", lyrics)
                .putExtra("artis_url", context.getString(R.string.artis));
        return Robolectric.buildActivity(SongsActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutNetworkShowsHeaderAndNetworkPanel() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SongsActivity activity = open("Perfect", "lyrics/perfect.txt");
        View root = activity.getWindow().getDecorView();
        assertEquals("Perfect", text(root, R.id.textView2));
        assertEquals("Perfect", text(root, R.id.textView_title));
        assertEquals("Ed Sheeran", text(root, R.id.textView_user));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relative_proggres).getVisibility());
    }
}
