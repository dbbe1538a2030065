/*
 * Looks up tracks on the SoundCloud search API for one song and, as a fallback, shows that song's
 * lyrics from a text file in the app's assets. onCreate reads the title, artist and lyrics asset
 * path from the launching Intent and builds a search string. If a network is active, it runs
 * ShowListSong; otherwise it shows the network panel. ShowListSong fills slLists on a worker
 * thread and then, on the UI thread, binds the list to a RecyclerView whose item clicks open
 * SongLyricActivity. The retry and network buttons call ShowLyrics. The progress, error, network
 * and lyrics panels are toggled by whichever step runs last.
 */
package com.TortaLin.edsheeranmusic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsActivity extends AppCompatActivity {

    private AdView mAdView;

    SongListAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Filled by ShowListSong on its worker thread and then read by the adapter and the click
     * handler, so a row position maps straight to an index here.
     */
    public List<SongList> slLists = new ArrayList<>();
    String url_search, artist, artistss, TITLEsong, mp3S, titleS, thumbS, usrS;
    /**
     * Client id for the search request, picked in onPreExecute so it is set before doInBackground
     * puts it in the URL.
     */
    private String API_SC;

    /**
     * Holds the same "text_url" extra as LRKurl, used here as a path inside the app's assets by
     * ShowLyrics.
     */
    private String songLyrics;
    private TextView textViewLyrics;
    /**
     * Not read here, only forwarded to SongLyricActivity as "lyric_song".
     */
    String LRKurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Full Screen App
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_songs);


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        // "text_url" is read twice, into LRKurl and songLyrics, so both fields hold one value.
        Bundle extras = getIntent().getExtras();
        if (extras != null){

            TITLEsong = extras.getString("title_url");
            LRKurl = extras.getString("text_url");
            songLyrics = extras.getString("text_url");
            artist = extras.getString("artis_url");

        }


        artistss = getString(R.string.artis);

        textViewLyrics = (TextView) findViewById(R.id.textView_lyrics);

        // Spaces become '+' and the listed accented letters become plain ASCII before the query is
        // sent. For example "Canción Ed Sheeran" becomes "Cancion+Ed+Sheeran", and both "Ñ" and
        // "ñ" become lowercase "n".
        url_search = (TITLEsong + " " + artist)
                .replaceAll(" ", "+")
                .replaceAll("á", "a")
                .replaceAll("í", "i")
                .replaceAll("Ú", "U")
                .replaceAll("ú", "u")
                .replaceAll("é", "e")
                .replaceAll("ó", "o")
                .replaceAll("Ñ", "n")
                .replaceAll("ñ", "n");

        // Start state: only the progress panel is visible, and the results or lyrics views stay
        // hidden until a later step shows them.
        RelativeLayout Error = (RelativeLayout) findViewById(R.id.relative_error);
        Error.setVisibility(View.GONE);

        RelativeLayout progress = (RelativeLayout) findViewById(R.id.relative_proggres);
        progress.setVisibility(View.VISIBLE);

        RelativeLayout Network = (RelativeLayout) findViewById(R.id.relative_network);
        Network.setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setVisibility(View.GONE);

        TextView songTitle = (TextView) findViewById(R.id.textView2);
        songTitle.setText(TITLEsong);

        TextView Artis = (TextView) findViewById(R.id.textView_user);
        Artis.setText(artist);

        TextView Title = (TextView) findViewById(R.id.textView_title);
        Title.setText(TITLEsong);

        Button btnRetry = (Button) findViewById(R.id.btn_error);
        // Retry does not run the search again. It switches to the lyrics bundled in assets.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLyrics();
            }
        });

        Button btn_network = (Button) findViewById(R.id.btn_network);
        btn_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLyrics();
            }
        });


        changeStatusBarColor();

        // With no active or connecting network the search task is never started, so the network
        // panel replaces the progress panel and its button offers the offline lyrics.
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnectedOrConnecting()){

            new ShowListSong().execute();

        }else{

            RelativeLayout Network_se = (RelativeLayout) findViewById(R.id.relative_network);
            Network_se.setVisibility(View.VISIBLE);

            RelativeLayout progress_se = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress_se.setVisibility(View.GONE);

        }




    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread, so only the first and last touch views.
     */
    private class ShowListSong extends AsyncTask<Void,Void,Void>{


        String data ="", slTitle, slUri, slArtwork, slUser;

        /**
         * Holds the last parsed track and stays null unless at least one item is parsed.
         * onPostExecute uses this to choose between the results and the error panel.
         */
        SongList songList;


        protected void onPreExecute() {
            super.onPreExecute();

            RelativeLayout Error = (RelativeLayout) findViewById(R.id.relative_error);
            Error.setVisibility(View.GONE);

            RelativeLayout progress = (RelativeLayout) findViewById(R.id.relative_proggres);
            progress.setVisibility(View.VISIBLE);



            // API_KEY is built fresh each run from string resources, and one entry is copied into
            // the activity field API_SC.
            String[] API_KEY = new String[] {getString(R.string.api_a),getString(R.string.api_b), getString(R.string.api_c), getString(R.string.api_d)};

            double randomDouble = Math.random();
            randomDouble = randomDouble * 3;
            int randomInt = (int) randomDouble;

            API_SC = API_KEY[randomInt];




        }

        @Override
        protected Void doInBackground(Void... arg0) {


            // The list is cleared at the start of each run, so results from an earlier search do
            // not mix with new ones.
            slLists.clear();


            HttpURLConnection httpURLConnection = null;
            try{

                // url_search already has '+' for spaces; any other character that a URL would
                // read as syntax, or that is not ASCII, is percent-encoded.
                URL url = new URL(System.getProperty("api_url", "https://api-v2.soundcloud.com") + "/search/tracks?q=" + Uri.encode(url_search, "+") + "&client_id="+ API_SC +"&limit=100");
                httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // Lines are joined without separators, which is enough for JSON because newlines
                // between tokens are not significant.
                while (line != null){
                    line = bufferedReader.readLine();
                    data = data + line;
                }

                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray jsonArray = object.getJSONArray("collection");

                    // The JSONException catch sits outside this loop, so if one item lacks a
                    // field, parsing stops there. Tracks already added stay in slLists, and
                    // songList keeps the last good one.
                    for (int i = 0 ; i < jsonArray.length(); i++){

                        slTitle = jsonArray.getJSONObject(i).getString("title");
                        slArtwork = jsonArray.getJSONObject(i).getString("artwork_url");
                        slUri = jsonArray.getJSONObject(i).getString("uri");
                        // The username is nested in a "user" object, not at the top level of the
                        // track.
                        slUser = jsonArray.getJSONObject(i).getJSONObject("user").getString("username");

                        songList = new SongList(slTitle,slUri,slArtwork,slUser);
                        slLists.add(songList);


                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream and frees the socket whether the search succeeded or failed.
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Both a failed request and an empty "collection" leave songList null. In either case
            // the error panel is shown instead of the list.
            if (songList != null){
                RelativeLayout progress = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress.setVisibility(View.GONE);

                mAdapter = new SongListAdapter(SongsActivity.this,slLists);
                recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(SongsActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mAdapter);

                mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // slLists is the same list given to the adapter, so the clicked position
                        // indexes the row that was bound.
                        final SongList cList = slLists.get(position);
                        titleS = cList.getSongTitle();
                        mp3S  =cList.getSongUri();
                        thumbS = cList.getArtworkUrl();
                        usrS = cList.getUser();

                        // The chosen track's title, uri, artwork and uploader are sent together
                        // with the title, artist and lyrics path this activity was opened with.
                        Intent intent = new Intent(SongsActivity.this, SongLyricActivity.class);
                        intent.putExtra("title_song", titleS);
                        intent.putExtra("titleAPP_song", TITLEsong);
                        intent.putExtra("MP3_song", mp3S);
                        intent.putExtra("lyric_song", LRKurl);
                        intent.putExtra("artis_song", artist);
                        intent.putExtra("thumb_song", thumbS);
                        intent.putExtra("user_song", usrS);
                        startActivity(intent);


                    }
                });



            }else{

                RelativeLayout Error = (RelativeLayout) findViewById(R.id.relative_error);
                Error.setVisibility(View.VISIBLE);

                RelativeLayout progress = (RelativeLayout) findViewById(R.id.relative_proggres);
                progress.setVisibility(View.GONE);

            }



        }
    }


    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Shows the lyrics view and hides every other panel, then reads the whole asset named by
     * songLyrics into the TextView. If the asset cannot be opened or read, the method returns with
     * the lyrics view shown but its text unchanged.
     */
    public void ShowLyrics(){

        RelativeLayout Error = (RelativeLayout) findViewById(R.id.relative_error);
        Error.setVisibility(View.GONE);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setVisibility(View.VISIBLE);

        RelativeLayout progress = (RelativeLayout) findViewById(R.id.relative_proggres);
        progress.setVisibility(View.GONE);

        RelativeLayout Network = (RelativeLayout) findViewById(R.id.relative_network);
        Network.setVisibility(View.GONE);

        try {
            InputStream is = getAssets().open(songLyrics);
            // available() is used as the full file size, so the buffer is sized to that many bytes
            // and filled in one read.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            textViewLyrics.setText(new String(buffer));

        } catch (IOException e) {
            return;
        }

    }


    /**
     * The ad is paused before the activity's own pause runs. onResume reverses this order,
     * resuming the ad only after super.onResume.
     */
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


    /**
     * mAdView is released after super.onDestroy, and the null check covers a destroy that happens
     * before onCreate assigned it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }




}
