/*
 * Streams one song through a single MediaPlayer, with play, skip and seek controls, and shows the
 * song's lyrics from a bundled asset. onCreate reads the song fields from the intent extras,
 * disables every control and starts playMp3_a. Each playMp3 task resets the shared player, builds
 * a stream address from songMP3 and its own client-id string resource, and prepares the player off
 * the UI thread. On an IOException it shows the error layout and starts the next task in the chain
 * a, b, c, d; on success it enables the controls. Once a prepare call returns, mUpdateTimeTask
 * keeps the time labels and seek bar in step with the player until a drag or onDestroy removes it.
 */
package com.TortaLin.edsheeranmusic;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The activity is its own seek bar listener, so drags reach onStartTrackingTouch and
 * onStopTrackingTouch below.
 */
public class SongLyricActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * songMP3 is the base of the stream address, and "/stream?client_id=" plus API_SC is appended
     * to it; API_SC is overwritten by the onPreExecute of whichever playMp3 task runs.
     */
    public String songTitle,songMP3,songLyrics,songThumb,songUsers,songArtis,songAPPTitle,API_SC;
    private TextView textViewLyrics,textViewSongCurrentTime,textViewSongTotalTime;
    private ImageButton mPlayBtn, mFowardBtn, mBackwardBtn;
    private SeekBar seekBarProgress;
    private MediaPlayer mediaPlayer;
    /**
     * Created while the activity is constructed on the UI thread, so work posted from a worker
     * thread through this handler runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    private boolean destroyed;
    private Utilities utils;
    /**
     * The forward and backward buttons jump by these amounts, clamped to the start and end of the
     * song.
     */
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds

    private AdView mAdView;

    /**
     * Static, so one value is shared by every instance; onCreate sets it back to 0 each time.
     */
    public static int loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar; changeStatusBarColor then makes that bar
        // transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        setContentView(R.layout.activity_song_lyric);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        loaded=0;




        // Any key that is absent leaves its field null, and the views below are filled from these
        // fields.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            songTitle = extras.getString("title_song");
            songAPPTitle = extras.getString("titleAPP_song");
            songMP3 = extras.getString("MP3_song");
            songLyrics = extras.getString("lyric_song");
            songThumb = extras.getString("thumb_song");
            songUsers = extras.getString("user_song");
            songArtis = extras.getString("artis_song");
        }

        ImageView circleImageView = (ImageView) findViewById(R.id.imageView_circle);

        // DiskCacheStrategy.NONE keeps the thumbnail out of the disk cache, and the icon drawable
        // is shown if loading fails.
        Glide.with(getApplicationContext())
                .load(songThumb)
                .error(R.drawable.icon)
                .bitmapTransform(new GlideCircleTransformation(getApplicationContext()))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(circleImageView);

        // Starts in the same state that each task's onPreExecute sets: error layout hidden,
        // progress layout shown.
        RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
        error_layout.setVisibility(View.GONE);

        RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
        progress_layout.setVisibility(View.VISIBLE);

        Button button_error = (Button) findViewById(R.id.btn_error);
        // The retry button restarts the whole chain at playMp3_a, that is, from the first client
        // id.
        button_error.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick (View v){
                new playMp3_a().execute();
            }
        });

        TextView song_title = (TextView) findViewById(R.id.textView_title);
        song_title.setText(songAPPTitle);

        TextView song_artis = (TextView) findViewById(R.id.textView_artis);
        song_artis.setText(songArtis);

        TextView song_user = (TextView) findViewById(R.id.textView_user);
        song_user.setText(songUsers);

        textViewLyrics = (TextView) findViewById(R.id.textView_lyrics);
        // All player buttons
        mPlayBtn = (ImageButton) findViewById(R.id.play_btn);
        mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        mFowardBtn = (ImageButton) findViewById(R.id.forward_btn);
        mBackwardBtn = (ImageButton) findViewById(R.id.backward_btn);

        // The controls stay disabled until a task's onPostExecute finds the player prepared.
        mPlayBtn.setEnabled(false);
        mBackwardBtn.setEnabled(false);
        mFowardBtn.setEnabled(false);

        seekBarProgress = (SeekBar) findViewById(R.id.seekBar);
        seekBarProgress.setProgress(0);
        // The seek bar runs from 0 to 100; mUpdateTimeTask fills it from getProgressPercentage and
        // onStopTrackingTouch maps it back to milliseconds with progressToTimer.
        seekBarProgress.setMax(100);
        seekBarProgress.setEnabled(false);

        textViewSongCurrentTime = (TextView) findViewById(R.id.songCurrentTime);
        textViewSongTotalTime = (TextView) findViewById(R.id.songTotalTime);
        // Mediaplayer
        mediaPlayer = new MediaPlayer();
        utils = new Utilities();
        // Listeners
        seekBarProgress.setOnSeekBarChangeListener(this);
        // Play button click event
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon always shows the action the next tap will take, so pausing shows play
                // and starting shows pause.
                if (mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        // Changing button image to play button
                        mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                        // Changing button image to pause button
                        mPlayBtn.setImageResource(R.drawable.ic_pause_black_24dp);
                    }
                }
            }
        });
        // For example, at 58000 ms in a 60000 ms song, 58000 + 5000 = 63000 is past the end, so
        // the player seeks to 60000.
        mFowardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // get current song position
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seeking forward stays within the song duration
                if (currentPosition + seekForwardTime <= mediaPlayer.getDuration()) {
                    // forward song
                    mediaPlayer.seekTo(currentPosition + seekForwardTime);
                } else {
                    // forward to end position
                    mediaPlayer.seekTo(mediaPlayer.getDuration());
                }
            }
        });
        // Backward button click event
        // Backward song to given seconds
        mBackwardBtn.setOnClickListener(new View.OnClickListener() {

            // For example, at 3000 ms, 3000 - 5000 is below zero, so the player seeks to 0.
            @Override
            public void onClick(View view) {
                // get current song position
                int currentPosition = mediaPlayer.getCurrentPosition();
                // check if seeking backward stays at or after 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // rewind song
                    mediaPlayer.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    mediaPlayer.seekTo(0);
                }
            }
        });


        // The task prepares the stream in the background while the lyrics are read from assets on
        // the UI thread.
        new playMp3_a().execute();
        ShowLyrics();
        changeStatusBarColor();
        }

    /**
     * Called from the playMp3 workers after prepare and from onStopTrackingTouch; the first
     * refresh runs 100 ms later on the UI thread.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and the seek bar, then reposts itself every 100 ms. It keeps
     * running until removeCallbacks is called, either during a drag or in onDestroy, and does
     * nothing once the activity is destroyed.
     */
    private Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            // A worker whose prepare() finishes after onDestroy still posts this task. The task and
            // onDestroy both run on the UI thread, so the flag keeps it off the released player.
            if (destroyed) {
                return;
            }
            // Both values are read straight from the player on every tick, so seeks from the
            // buttons show up within about 100 ms.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            // Displaying Total Duration time
            textViewSongTotalTime.setText("" + utils.milliSecondsToTimer(totalDuration));
            // Displaying time completed playing

            textViewSongCurrentTime.setText("" + utils.milliSecondsToTimer(currentDuration));
            // Updating progress bar
            int progress = utils.getProgressPercentage(currentDuration, totalDuration);
            seekBarProgress.setProgress(progress);
            // Running this task again after 100 milliseconds
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the periodic refresh so it does not move the thumb while the user is dragging it.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // The drop position is turned back into milliseconds against the current duration before
        // seeking, and only after that is the refresh restarted.
        int totalDuration = mediaPlayer.getDuration();
        int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);
        // update timer progress again
        updateProgressBar();
    }


    /**
     * Runs only on Lollipop and later, where the system bar background can be drawn by the window
     * and set transparent.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        }
        }

    /**
     * songLyrics is used as a path inside the app's assets. The file is read with one read call
     * into a buffer sized by available() and decoded with the platform default charset. On
     * IOException the lyrics view keeps whatever text it had.
     */
    public void ShowLyrics(){
        try{
            InputStream is = getAssets().open(songLyrics);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String text = new String(buffer);
            textViewLyrics.setText(text);
        } catch(IOException e){

        }
        }

    /**
     * The ad view is paused before the activity's own pause, and resumed after it in onResume.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update task is removed and marked destroyed before the player is released, so no
        // queued run, nor one posted later by a worker still in prepare(), reads a released player.
        destroyed = true;
        mHandler.removeCallbacks(mUpdateTimeTask);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // reset returns the player to its idle state before release frees it.
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        if (mAdView != null) {
            // The ad view is destroyed only after the player has been released.
            mAdView.destroy();
        }
        }

    /**
     * First of four tasks that differ only in the client-id string resource they use and the task
     * they start on failure.
     */
    public class playMp3_a extends AsyncTask<Void,Void,Void> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's write
         * visible to the UI thread.
         */
        int err = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
            error_layout.setVisibility(View.GONE);
            RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress_layout.setVisibility(View.VISIBLE);
            // Set on the UI thread before doInBackground reads it to build the address.
            API_SC = getString(R.string.api_a);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // reset puts the player back to idle, so setDataSource is allowed even after an
                // earlier task left it prepared or in an error state.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(songMP3+"/stream?client_id="+API_SC);
                // prepare blocks until the stream is ready, which is why it runs in doInBackground
                // rather than on the UI thread.
                mediaPlayer.prepare();
                // Posted from the worker but run on the UI thread through mHandler.
                updateProgressBar();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                err = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The error layout shows only until the next task's onPreExecute hides it again.
            if (err == 1) {
                RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
                error_layout.setVisibility(View.VISIBLE);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

                new playMp3_b().execute();


            } else {
                // The player is prepared but not started, so the button shows play and the user's
                // first tap starts playback.
                mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                mPlayBtn.setEnabled(true);
                mBackwardBtn.setEnabled(true);
                mFowardBtn.setEnabled(true);
                seekBarProgress.setEnabled(true);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Second task in the chain; it uses the api_b string and hands over to playMp3_c on failure.
     */
    public class playMp3_b extends AsyncTask<Void,Void,Void> {
        int err = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
            error_layout.setVisibility(View.GONE);
            RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress_layout.setVisibility(View.VISIBLE);
            // Replaces the client id left by playMp3_a before this task builds its stream address.
            API_SC = getString(R.string.api_b);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(songMP3+"/stream?client_id="+API_SC);
                mediaPlayer.prepare();
                updateProgressBar();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Marks the failure so that onPostExecute hands over to playMp3_c.
                err = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (err == 1) {
                RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
                error_layout.setVisibility(View.VISIBLE);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

                // Starts the third attempt from this task's onPostExecute, on the UI thread.
                new playMp3_c().execute();


            } else {
                mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                mPlayBtn.setEnabled(true);
                mBackwardBtn.setEnabled(true);
                mFowardBtn.setEnabled(true);
                seekBarProgress.setEnabled(true);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Third task in the chain; it uses the api_c string and hands over to playMp3_d on failure.
     */
    public class playMp3_c extends AsyncTask<Void,Void,Void> {
        int err = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
            error_layout.setVisibility(View.GONE);
            RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress_layout.setVisibility(View.VISIBLE);
            API_SC = getString(R.string.api_c);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mediaPlayer.reset();
                // Same address form as the other tasks; only API_SC differs.
                mediaPlayer.setDataSource(songMP3+"/stream?client_id="+API_SC);
                mediaPlayer.prepare();
                updateProgressBar();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                err = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (err == 1) {
                RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
                error_layout.setVisibility(View.VISIBLE);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

                // Starts the last attempt.
                new playMp3_d().execute();


            } else {
                mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                mPlayBtn.setEnabled(true);
                mBackwardBtn.setEnabled(true);
                mFowardBtn.setEnabled(true);
                seekBarProgress.setEnabled(true);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Last task in the chain; it uses the api_d string and starts no further task.
     */
    public class playMp3_d extends AsyncTask<Void,Void,Void> {
        int err = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
            error_layout.setVisibility(View.GONE);
            RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress_layout.setVisibility(View.VISIBLE);
            API_SC = getString(R.string.api_d);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                mediaPlayer.reset();
                // Built with the client id set by this task's onPreExecute.
                mediaPlayer.setDataSource(songMP3+"/stream?client_id="+API_SC);
                mediaPlayer.prepare();
                updateProgressBar();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                err = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no further task, the error layout stays visible, and its retry button starts
            // again from playMp3_a.
            if (err == 1) {
                RelativeLayout error_layout = (RelativeLayout) findViewById(R.id.relative_error);
                error_layout.setVisibility(View.VISIBLE);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);

            } else {
                // Same success state as in the other three tasks: controls enabled and progress
                // layout hidden.
                mPlayBtn.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                mPlayBtn.setEnabled(true);
                mBackwardBtn.setEnabled(true);
                mFowardBtn.setEnabled(true);
                seekBarProgress.setEnabled(true);
                RelativeLayout progress_layout = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress_layout.setVisibility(View.GONE);
            }

        }
    }
}
