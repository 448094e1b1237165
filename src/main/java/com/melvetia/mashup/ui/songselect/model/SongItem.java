/*
 * Song model that Gson fills from JSON and that Android can pass between screens as a Parcelable.
 * writeToParcel writes id, title, artist, album and cover in that order, and the Parcel
 * constructor reads them back in the same order, so the two must change together. CREATOR rebuilds
 * items through that constructor.
 */
package com.melvetia.mashup.ui.songselect.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SongItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("artist")
    private String artist;

    @SerializedName("album")
    private String album;

    @SerializedName("album_cover")
    private String albumCover;

    /**
     * Empty constructor for Gson and for callers that build an item through the setters.
     */
    public SongItem() {
    }

    /**
     * Reads one int followed by four strings. A read order that differs from writeToParcel would
     * put values into the wrong fields without any error.
     */
    public SongItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumCover = in.readString();
    }

    /**
     * Android finds this static field by its name to rebuild SongItem objects, and arrays of them,
     * from a Parcel.
     */
    public static final Creator<SongItem> CREATOR = new Creator<SongItem>() {
        @Override
        public SongItem createFromParcel(Parcel in) {
            return new SongItem(in);
        }

        @Override
        public SongItem[] newArray(int size) {
            return new SongItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(String albumCover) {
        this.albumCover = albumCover;
    }

    @Override
    public String toString() {
        return "Song{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", album_cover='" + albumCover + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the item holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here sets the read order for the Parcel constructor, and a field added
        // to the class has to be added to both.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(albumCover);
    }
}
