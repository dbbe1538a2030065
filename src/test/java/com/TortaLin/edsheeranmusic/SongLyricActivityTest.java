package com.TortaLin.edsheeranmusic;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SongLyricActivityTest {

    static ActivityController<SongLyricActivity> open(String uri, String thumb) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, SongLyricActivity.class)
                .putExtra("title_song", "Perfect (live)")
                .putExtra("titleAPP_song", "Perfect")
                .putExtra("MP3_song", uri)
                .putExtra("lyric_song", "lyrics/perfect.txt")
                .putExtra("artis_song", "Ed Sheeran")
                .putExtra("thumb_song", thumb)
                .putExtra("user_song", "uploader");
        return Robolectric.buildActivity(SongLyricActivity.class, intent).setup();
    }

    @Test
    public void showsSearchedSongAndUploader() {
        SongLyricActivity activity = open("http://127.0.0.1:1/tracks/1", null).get();
        assertEquals("Perfect", SongsActivityTest.text(activity.getWindow().getDecorView(), R.id.textView_title));
        assertEquals("Ed Sheeran", SongsActivityTest.text(activity.getWindow().getDecorView(), R.id.textView_artis));
        assertEquals("uploader", SongsActivityTest.text(activity.getWindow().getDecorView(), R.id.textView_user));
    }
}
