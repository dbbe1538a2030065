/*
 * Runs SongsActivity from the intent MainActivity sends for the first bundled song, against a
 * local SearchServer that records every q it receives. waitFor lets the search thread finish and
 * flushes what it posted. SongLyricActivityTest reuses searchPerfect and pickTrack to reach the
 * player. The cases cover the result list, the extras handed to the player, no network and no
 * results, with the last two both falling back to the lyrics.
 */
package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import searchstub.SearchServer;

@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    /**
     * Checks use startsWith, so only this opening of the first song's lyrics is fixed.
     */
    static final String LYRICS = "Placeholder lyrics for Perfect.";
    SearchServer server;

    @Before
    public void startSearch() throws IOException {
        server = new SearchServer(0);
        System.setProperty("api_url", server.baseUrl());
    }

    @After
    public void stopSearch() {
        server.stop();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, as the background tasks post their results to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after ten seconds. Each pass sleeps 10 ms so the background thread can
        // progress, then runs whatever it posted to the main looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static SongsActivity open(Intent intent) {
        return Robolectric.buildActivity(SongsActivity.class, intent).setup().get();
    }

    static RecyclerView searchPerfect() throws InterruptedException {
        // tapSong(0) is the first bundled song, Perfect; rows appear only after the background
        // search posts its result.
        RecyclerView list = open(MainActivityTest.tapSong(0)).findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void searchListsMatchingTracksUnderHeader() throws InterruptedException {
        RecyclerView list = searchPerfect();
        View root = list.getRootView();
        assertEquals("Perfect", text(root, R.id.textView2));
        assertEquals("Ed Sheeran", text(root, R.id.textView_user));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.textView_song_title) + " / " + text(row, R.id.textView_song_user));
        }
        assertEquals(Arrays.asList("Perfect / Ed Sheeran", "Perfect (Acoustic) / Ed Sheeran",
                "Perfect - Ed Sheeran piano cover / Piano Covers"), rows);
        // Exactly one search is sent, with title and artist joined by spaces and form-encoded so
        // spaces become +; the server records q raw, before decoding.
        assertEquals(Collections.singletonList("Perfect+Ed+Sheeran"), server.queries);
    }

    /** Searches the first bundled song, taps the row and returns the intent it started. */
    static Intent pickTrack(int row) throws InterruptedException {
        RecyclerView list = searchPerfect();
        list.getChildAt(row).performClick();
        // The row's click starts the player, and the shadow keeps that intent instead of launching
        // it.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void tapOnRowOpensPlayerWithTrackAndSearchedSong() throws InterruptedException {
        Intent intent = pickTrack(2);
        assertEquals(SongLyricActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Perfect - Ed Sheeran piano cover", intent.getStringExtra("title_song"));
        // MP3_song is the track's uri from the result, not a stream URL; SongLyricActivityTest
        // expects the player to add the stream path and client key.
        assertEquals(server.baseUrl() + "/tracks/3", intent.getStringExtra("MP3_song"));
        assertEquals(server.baseUrl() + "/artwork.png", intent.getStringExtra("thumb_song"));
        assertEquals("Piano Covers", intent.getStringExtra("user_song"));
        assertEquals("Perfect", intent.getStringExtra("titleAPP_song"));
        assertEquals("Ed Sheeran", intent.getStringExtra("artis_song"));
        assertEquals("lyrics/perfect.txt", intent.getStringExtra("lyric_song"));
    }

    @Test
    public void withoutNetworkNoSearchRunsAndNetworkButtonShowsLyrics() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how the shadow reports being offline, and the activity must
        // then start no search.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SongsActivity activity = open(MainActivityTest.tapSong(0));
        assertTrue(shows(activity, R.id.relative_network));
        assertEquals(View.GONE, activity.findViewById(R.id.relative_proggres).getVisibility());
        activity.findViewById(R.id.btn_network).performClick();
        assertTrue(shows(activity, R.id.scrollView));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textView_lyrics).startsWith(LYRICS));
        // The pause gives any search thread time to reach the server, so an empty list really
        // means none was sent.
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), server.queries);
    }

    @Test
    public void nothingFoundShowsErrorPanelAndErrorButtonShowsLyrics() throws InterruptedException {
        // The accented title must arrive as Cancion, so the accent is stripped before encoding;
        // with nothing matching, the error panel appears.
        SongsActivity activity = open(MainActivityTest.tapSong(0).putExtra("title_url", "Canción perdida"));
        waitFor(() -> shows(activity, R.id.relative_error));
        assertEquals(Collections.singletonList("Cancion+perdida+Ed+Sheeran"), server.queries);
        activity.findViewById(R.id.btn_error).performClick();
        assertTrue(text(activity.getWindow().getDecorView(), R.id.textView_lyrics).startsWith(LYRICS));
    }
}
