/*
 * Wraps the song list that Gson reads from the mixable_song_ids key. The field has no initial
 * value, so getMixableSongs returns null when that key is absent.
 */
package com.melvetia.mashup.ui.songselect.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MixableSongResponse {
    @SerializedName("mixable_song_ids")
    private List<MixableSong> mixableSongList;

    public List<MixableSong> getMixableSongs() {
        return mixableSongList;
    }

    @Override
    public String toString() {
        return "MixableSongResponse{" +
                "mixableSongList=" + mixableSongList +
                '}';
    }
}
