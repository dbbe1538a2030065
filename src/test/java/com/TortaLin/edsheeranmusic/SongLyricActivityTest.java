/*
 * Opens SongLyricActivity with the intent a tap on a search row really produces, against a local
 * SearchServer started for each test. ShadowMediaPlayer returns registered media info or an
 * IOException for each stream URL, and the create listener captures the activity's player. The
 * cases cover the header and circular thumbnail, falling back through the client keys api_a to
 * api_d, play and pause, five-second skips, progress text and seeking, and release on teardown.
 * Native graphics mode makes drawing real, so icons and thumbnails are checked by pixel.
 */
package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import searchstub.SearchServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SongLyricActivityTest {

    /**
     * Centre-pixel colours that the play button's icon must show when stopped and when playing;
     * playIcon samples that pixel.
     */
    static final int GREEN_PLAY = Color.rgb(30, 150, 60), ORANGE_PAUSE = Color.rgb(230, 120, 20);
    SearchServer server;
    /**
     * Filled by the create listener with the most recently constructed MediaPlayer, which is the
     * activity's once it creates one.
     */
    MediaPlayer player;

    @Before
    public void startSearch() throws IOException {
        // Port 0 lets the system pick a free port, and baseUrl reports the one bound.
        server = new SearchServer(0);
        System.setProperty("api_url", server.baseUrl());
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    @After
    public void stopSearch() {
        server.stop();
    }

    /** The stream of the stand-in's first Perfect track with the client key of that string. */
    DataSource stream(int key) {
        // ShadowMediaPlayer matches info and exceptions by DataSource, so this string must equal,
        // character for character, the URL the activity hands to setDataSource.
        return DataSource.toDataSource(server.baseUrl() + "/tracks/1/stream?client_id="
                + RuntimeEnvironment.getApplication().getString(key));
    }

    /** Opens the player on the track of that search row, as the search screen hands it on. */
    static ActivityController<SongLyricActivity> open(int row) throws InterruptedException {
        // setup() runs create, start and resume, and the intent comes from pickTrack, so its
        // extras are those a real tap sends.
        return Robolectric.buildActivity(SongLyricActivity.class, SongsActivityTest.pickTrack(row)).setup();
    }

    /** Opens the player with a stream of durationMs behind api_a and waits for its controls. */
    ActivityController<SongLyricActivity> ready(int durationMs) throws InterruptedException {
        ShadowMediaPlayer.addMediaInfo(stream(R.string.api_a), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ActivityController<SongLyricActivity> controller = open(0);
        // An enabled play button marks the end of preparation, which finishes off the main thread
        // and is posted back.
        SongsActivityTest.waitFor(() -> controller.get().findViewById(R.id.play_btn).isEnabled());
        return controller;
    }

    static int pixel(Drawable drawable, int x, int y) {
        // A fixed 48x48 canvas makes the sample independent of the view's laid-out size; (24,24)
        // is the centre and (1,1) a corner.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 48, 48);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    static int playIcon(SongLyricActivity activity) {
        return pixel(((ImageView) activity.findViewById(R.id.play_btn)).getDrawable(), 24, 24);
    }

    @Test
    public void showsSearchedSongLyricsAndRoundThumbnail() throws InterruptedException {
        SongLyricActivity activity = open(2).get();
        View root = activity.getWindow().getDecorView();
        assertEquals("Perfect", SongsActivityTest.text(root, R.id.textView_title));
        assertEquals("Ed Sheeran", SongsActivityTest.text(root, R.id.textView_artis));
        assertEquals("Piano Covers", SongsActivityTest.text(root, R.id.textView_user));
        assertTrue(SongsActivityTest.text(root, R.id.textView_lyrics).startsWith(SongsActivityTest.LYRICS));
        ImageView thumb = activity.findViewById(R.id.imageView_circle);
        SongsActivityTest.waitFor(() -> thumb.getDrawable() != null);
        // The centre keeps the image's colour, while the corner at (1,1) lies outside the circle
        // and must be transparent.
        assertEquals(Color.rgb(200, 40, 160), pixel(thumb.getDrawable(), 24, 24));
        assertEquals(Color.TRANSPARENT, pixel(thumb.getDrawable(), 1, 1));

        SongLyricActivity missing = Robolectric.buildActivity(SongLyricActivity.class,
                SongsActivityTest.pickTrack(0).putExtra("thumb_song", server.baseUrl() + "/missing.png")).setup().get();
        ImageView icon = missing.findViewById(R.id.imageView_circle);
        SongsActivityTest.waitFor(() -> icon.getDrawable() != null);
        assertEquals(Color.rgb(33, 100, 200), pixel(icon.getDrawable(), 24, 24));
    }

    @Test
    public void streamFallsBackThroughKeysAndErrorButtonRestarts() throws InterruptedException {
        // Keys are expected to be tried in order: a and b refuse and c has media, so c's stream
        // must be the one finally set.
        ShadowMediaPlayer.addException(stream(R.string.api_a), new IOException("refused"));
        ShadowMediaPlayer.addException(stream(R.string.api_b), new IOException("refused"));
        ShadowMediaPlayer.addMediaInfo(stream(R.string.api_c), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        SongLyricActivity activity = open(0).get();
        SongsActivityTest.waitFor(() -> activity.findViewById(R.id.play_btn).isEnabled());
        assertTrue(activity.findViewById(R.id.seekBar).isEnabled());
        assertEquals(stream(R.string.api_c), shadowOf(player).getDataSource());

        ShadowMediaPlayer.addException(stream(R.string.api_c), new IOException("refused"));
        ShadowMediaPlayer.addException(stream(R.string.api_d), new IOException("refused"));
        SongLyricActivity failing = open(0).get();
        SongsActivityTest.waitFor(() -> SongsActivityTest.shows(failing, R.id.relative_error));
        assertFalse(failing.findViewById(R.id.play_btn).isEnabled());
        assertFalse(failing.findViewById(R.id.forward_btn).isEnabled());
        failing.findViewById(R.id.btn_error).performClick();
        // The error button must reset API_SC to the first key before retrying.
        assertEquals(failing.getString(R.string.api_a), failing.API_SC);
        // The panel hides at once and returns when the retried keys fail again, as all four still
        // do.
        assertFalse(SongsActivityTest.shows(failing, R.id.relative_error));
        SongsActivityTest.waitFor(() -> SongsActivityTest.shows(failing, R.id.relative_error));
    }

    @Test
    public void playButtonTogglesPlayingAndIcon() throws InterruptedException {
        SongLyricActivity activity = ready(60_000).get();
        assertEquals(GREEN_PLAY, playIcon(activity));
        tap(activity, R.id.play_btn);
        assertTrue(player.isPlaying());
        assertEquals(ORANGE_PAUSE, playIcon(activity));
        tap(activity, R.id.play_btn);
        assertFalse(player.isPlaying());
        assertEquals(GREEN_PLAY, playIcon(activity));
    }

    /** Taps a control, then lets the player finish what the tap asked (a seek completes on the looper). */
    static void tap(SongLyricActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void skipMovesFiveSecondsWithinTheTrack() throws InterruptedException {
        SongLyricActivity activity = ready(12_000).get();
        // Backward at 0 stays at 0 and two forwards reach 10,000. A third forward would give
        // 15,000 but stops at the 12,000 duration, and backward then gives 7,000.
        tap(activity, R.id.backward_btn);
        assertEquals(0, player.getCurrentPosition());
        tap(activity, R.id.forward_btn);
        tap(activity, R.id.forward_btn);
        assertEquals(10_000, player.getCurrentPosition());
        tap(activity, R.id.forward_btn);
        assertEquals(12_000, player.getCurrentPosition());
        tap(activity, R.id.backward_btn);
        assertEquals(7_000, player.getCurrentPosition());
    }

    @Test
    public void progressShowsTimesAndDragSeeks() throws InterruptedException {
        SongLyricActivity activity = ready(80_000).get();
        activity.findViewById(R.id.play_btn).performClick();
        // After 4,500 ms of play the label truncates to 0:04, and the bar shows 4,500 × 100 /
        // 80,000 = 5.625, truncated to 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_500));
        View root = activity.getWindow().getDecorView();
        assertEquals("0:04", SongsActivityTest.text(root, R.id.songCurrentTime));
        assertEquals("1:20", SongsActivityTest.text(root, R.id.songTotalTime));
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(5, seekBar.getProgress());
        // The listener callbacks are called directly around setProgress, as a drag would call
        // them; 50 percent of 80,000 ms is 40,000.
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40_000, player.getCurrentPosition());
    }

    @Test
    public void leavingStopsUpdatesAndReleasesPlayer() throws InterruptedException {
        ActivityController<SongLyricActivity> controller = ready(60_000);
        controller.get().findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_500));
        View root = controller.get().getWindow().getDecorView();
        // EMULATE makes the shadow answer calls in an invalid state as a real player does, instead
        // of silently ignoring them.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // A worker whose prepare() finishes only now still posts the update.
        controller.get().updateProgressBar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The label still reads 0:02, the value from 2,500 ms of play, so the late update neither
        // advances it nor fails on the released player.
        assertEquals("0:02", SongsActivityTest.text(root, R.id.songCurrentTime));
    }
}
