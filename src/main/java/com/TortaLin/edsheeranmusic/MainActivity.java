/*
 * Reads two string arrays, titles and lyrics, from resources and lists the titles. On a tap it
 * starts SongsActivity with the tapped title, the lyrics entry at the same index and the artist
 * string as extras.
 */
package com.TortaLin.edsheeranmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the bundled songs and opens the search screen for the one tapped.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The arrays are paired by index, so song_lyrics needs at least as many entries as
        // song_titles, or tapping a title beyond its end throws.
        final String[] titles = getResources().getStringArray(R.array.song_titles);
        final String[] lyrics = getResources().getStringArray(R.array.song_lyrics);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, SongsActivity.class);
                // MainActivityTest checks these exact key names, and the next screen receives its
                // values only under them.
                intent.putExtra("title_url", titles[position]);
                intent.putExtra("text_url", lyrics[position]);
                intent.putExtra("artis_url", getString(R.string.artis));
                startActivity(intent);
            }
        });
    }
}
