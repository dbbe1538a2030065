/*
 * An unchanging record of one search result: its fields are set once in the constructor, have no
 * setters, and SongListAdapter reads title and uploader from it for each row.
 */
package com.TortaLin.edsheeranmusic;

/**
 * One track of the search result: its title, stream uri, artwork url and uploader.
 */
public class SongList {

    private String songTitle, songUri, artworkUrl, user;

    public SongList(String songTitle, String songUri, String artworkUrl, String user) {
        this.songTitle = songTitle;
        this.songUri = songUri;
        this.artworkUrl = artworkUrl;
        this.user = user;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongUri() {
        return songUri;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getUser() {
        return user;
    }
}
