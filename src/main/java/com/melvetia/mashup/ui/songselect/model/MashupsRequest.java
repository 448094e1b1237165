/*
 * Request body that Gson writes as JSON with the keys mashup and device_id, where mashup nests one
 * main song id and a list of other song ids. Callers fill it through the setters in any order.
 * Neither class has getters, so the values are read only by serialization and by toString.
 */
package com.melvetia.mashup.ui.songselect.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MashupsRequest {
    @SerializedName("mashup")
    private SongIds mashup;
    @SerializedName("device_id")
    private String deviceId;

    public void setMashup(SongIds mashup) {
        this.mashup = mashup;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "MashupsRequest{" +
                "mashup=" + mashup +
                ", device_id='" + deviceId + '\'' +
                '}';
    }

    /**
     * Object written under the mashup key. mainSongMid is an Integer rather than an int, so it
     * stays null until set, and Gson by default leaves null fields out of the JSON.
     */
    public static class SongIds {
        @SerializedName("main_song_mid")
        private Integer mainSongMid;

        @SerializedName("other_song_mids")
        private List<Integer> otherSongMids = new ArrayList<>();

        public void setMainSongMid(Integer mainSongMid) {
            this.mainSongMid = mainSongMid;
        }

        public void setOtherSongMids(List<Integer> otherSongMids) {
            // Replaces the initial empty list with the caller's list object itself, so later
            // changes to that list show up in this request.
            this.otherSongMids = otherSongMids;
        }

        @Override
        public String toString() {
            return "{" +
                    "main_song_mid=" + mainSongMid +
                    ", other_song_mids=" + otherSongMids +
                    '}';
        }
    }
}
