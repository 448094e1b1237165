/*
 * Carries a reply holding one song and a list of songs; the list starts empty, and getSongs
 * returns that same list object, so callers can add to it in place.
 */
package com.melvetia.mashup.ui.songselect.model;

import java.util.ArrayList;
import java.util.List;

public class MashupResponse {
    private SongItem song;

    private List<SongItem> songs = new ArrayList<>();

    public SongItem getSong() {
        return song;
    }

    public void setSong(SongItem song) {
        this.song = song;
    }

    public List<SongItem> getSongs() {
        return songs;
    }
}
