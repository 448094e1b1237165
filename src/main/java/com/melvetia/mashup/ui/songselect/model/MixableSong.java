/*
 * Holds one song read from JSON by Gson, with each key in @SerializedName matched to a field. A
 * field whose key is missing keeps its Java default: 0 for id, 0.0 for bpm and null for the
 * strings. Getters cover only id, name, artist, album and cover, so createdAt, updatedAt and bpm
 * are visible only through toString.
 */
package com.melvetia.mashup.ui.songselect.model;

import com.google.gson.annotations.SerializedName;

public class MixableSong {
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("artist")
    private String artist;

    @SerializedName("album")
    private String album;

    @SerializedName("album_cover")
    private String albumCover;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * Read as a float, so a JSON value such as 128.5 keeps its fraction.
     */
    @SerializedName("bpm")
    private float bpm;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    /**
     * Prints all eight fields, including the three that have no getter, which makes it the only
     * way to inspect them.
     */
    @Override
    public String toString() {
        return "MixableSong{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", album_cover='" + albumCover + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", updated_at='" + updatedAt + '\'' +
                ", bpm=" + bpm +
                '}';
    }
}
