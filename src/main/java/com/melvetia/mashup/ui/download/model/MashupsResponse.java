/*
 * Holds one mashup reply decoded from JSON by Gson. Each @SerializedName maps a JSON key to the
 * field below it, and the nested classes mirror the nested JSON objects. A reply carries ids, a
 * count, one main song and a list of other songs; each song has four stem files and a list of cue
 * points. Gson fills the fields directly, so the setters are not needed for decoding. A key
 * missing from the JSON leaves an int or float at zero and an object or list at null, so callers
 * must check before use.
 */
package com.melvetia.mashup.ui.download.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MashupsResponse {
    @SerializedName("mashup_id")
    int mashupId;

    @SerializedName("game_session_id")
    int gameSessionId;

    /**
     * Raw count from the reply; nothing here bounds it, so zero or a negative value passes through
     * unchanged.
     */
    @SerializedName("mixing_opportunities")
    int mixingOpportunities;

    @SerializedName("main_song")
    SongInfo mainSong;

    /**
     * Null when the key is absent and empty when the JSON array is empty. The getter hands back
     * this same list object, so changes made through it alter this response.
     */
    @SerializedName("other_songs")
    List<SongInfo> otherSongsList;

    public int getMashupId() {
        return mashupId;
    }

    public void setMashupId(int mashupId) {
        this.mashupId = mashupId;
    }

    public int getGameSessionId() {
        return gameSessionId;
    }

    public void setGameSessionId(int gameSessionId) {
        this.gameSessionId = gameSessionId;
    }

    public int getMixingOpportunities() {
        return mixingOpportunities;
    }

    public void setMixingOpportunities(int mixingOpportunities) {
        this.mixingOpportunities = mixingOpportunities;
    }

    public SongInfo getMainSong() {
        return mainSong;
    }

    public void setMainSong(SongInfo mainSong) {
        this.mainSong = mainSong;
    }

    public List<SongInfo> getOtherSongsList() {
        return otherSongsList;
    }

    public void setOtherSongsList(List<SongInfo> otherSongsList) {
        this.otherSongsList = otherSongsList;
    }

    /**
     * The concatenation calls toString on the nested song objects. SongInfo does not override it,
     * so each song appears as its class name and hash code, and a null song or list prints as
     * null.
     */
    @Override
    public String toString() {
        return "MashupsResponse{"
                + "mashupId=" + mashupId
                + ", gameSessionId=" + gameSessionId
                + ", mixingOpportunities=" + mixingOpportunities
                + ", mainSong=" + mainSong
                + ", otherSongsList=" + otherSongsList
                + '}';
    }

    /**
     * One track in the reply, used both for the main song and for each entry of the other list, so
     * the same keys are decoded in both places.
     */
    public static class SongInfo {
        @SerializedName("id")
        int id;

        @SerializedName("title")
        String title;

        @SerializedName("artist")
        String artist;

        @SerializedName("duration")
        int duration;

        /**
         * Declared float so a fractional JSON number decodes; the neighbouring int fields would
         * make the whole parse fail on one.
         */
        @SerializedName("bpm")
        float bpm;

        /**
         * Null when the reply has no files object, and any of its four stems may be null in turn.
         */
        @SerializedName("files")
        SongFiles files;

        @SerializedName("cue_points")
        List<CuePoint> cuePointsList;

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

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public float getBpm() {
            return bpm;
        }

        public void setBpm(float bpm) {
            this.bpm = bpm;
        }

        public SongFiles getFiles() {
            return files;
        }

        public void setFiles(SongFiles files) {
            this.files = files;
        }

        public List<CuePoint> getCuePointsList() {
            return cuePointsList;
        }

        public void setCuePointsList(List<CuePoint> cuePointsList) {
            this.cuePointsList = cuePointsList;
        }
    }

    /**
     * Groups the four stem files of a song under fixed JSON keys. A stem missing from the reply
     * stays null, so there is no guarantee that all four are present.
     */
    public static class SongFiles {
        @SerializedName("drums")
        File drums;

        @SerializedName("melody")
        File melody;

        @SerializedName("bass")
        File bass;

        @SerializedName("vocal")
        File vocal;

        public File getDrums() {
            return drums;
        }

        public void setDrums(File drums) {
            this.drums = drums;
        }

        public File getMelody() {
            return melody;
        }

        public void setMelody(File melody) {
            this.melody = melody;
        }

        public File getBass() {
            return bass;
        }

        public void setBass(File bass) {
            this.bass = bass;
        }

        public File getVocal() {
            return vocal;
        }

        public void setVocal(File vocal) {
            this.vocal = vocal;
        }
    }

    /**
     * Declared inside MashupsResponse, this File shadows java.io.File for all code in the class,
     * so SongFiles refers to this type. Any use of java.io.File in here needs the fully qualified
     * name.
     */
    public static class File {
        @SerializedName("file")
        String file;

        /**
         * A whole number read straight from the reply with its sign as given; a fractional value
         * in the JSON would make the parse fail.
         */
        @SerializedName("pitch_shift")
        int pitchShift;

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public int getPitchShift() {
            return pitchShift;
        }

        public void setPitchShift(int pitchShift) {
            this.pitchShift = pitchShift;
        }
    }

    /**
     * Pairs a start and end on the main song with a start and end on this song. The main_song_
     * keys and the unprefixed keys decode into separate fields, each in beats and in positions.
     * Gson fills this private class by reflection.
     */
    private static class CuePoint {

        @SerializedName("cue_point_id")
        int id;

        @SerializedName("main_song_beat_start")
        int mainSongBeatStart;

        @SerializedName("main_song_beat_end")
        int mainSongBeatEnd;

        @SerializedName("main_song_position_start")
        int mainSongPositionStart;

        @SerializedName("main_song_position_end")
        int mainSongPositionEnd;

        @SerializedName("beat_start")
        int beatStart;

        @SerializedName("beat_end")
        int beatEnd;

        @SerializedName("position_start")
        int positionStart;

        @SerializedName("position_end")
        int positionEnd;

        @SerializedName("track")
        String track;

        /**
         * The only floating-point field in a cue point; it is decoded as a double with no range
         * check.
         */
        @SerializedName("match_score")
        double matchScore;

        @SerializedName("pitch_shift")
        int pitchShift;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMainSongBeatStart() {
            return mainSongBeatStart;
        }

        public void setMainSongBeatStart(int mainSongBeatStart) {
            this.mainSongBeatStart = mainSongBeatStart;
        }

        public int getMainSongBeatEnd() {
            return mainSongBeatEnd;
        }

        public void setMainSongBeatEnd(int mainSongBeatEnd) {
            this.mainSongBeatEnd = mainSongBeatEnd;
        }

        public int getMainSongPositionStart() {
            return mainSongPositionStart;
        }

        public void setMainSongPositionStart(int mainSongPositionStart) {
            this.mainSongPositionStart = mainSongPositionStart;
        }

        public int getMainSongPositionEnd() {
            return mainSongPositionEnd;
        }

        public void setMainSongPositionEnd(int mainSongPositionEnd) {
            this.mainSongPositionEnd = mainSongPositionEnd;
        }

        public int getBeatStart() {
            return beatStart;
        }

        public void setBeatStart(int beatStart) {
            this.beatStart = beatStart;
        }

        public int getBeatEnd() {
            return beatEnd;
        }

        public void setBeatEnd(int beatEnd) {
            this.beatEnd = beatEnd;
        }

        public int getPositionStart() {
            return positionStart;
        }

        public void setPositionStart(int positionStart) {
            this.positionStart = positionStart;
        }

        public int getPositionEnd() {
            return positionEnd;
        }

        public void setPositionEnd(int positionEnd) {
            this.positionEnd = positionEnd;
        }

        public String getTrack() {
            return track;
        }

        public void setTrack(String track) {
            this.track = track;
        }

        public double getMatchScore() {
            return matchScore;
        }

        public void setMatchScore(double matchScore) {
            this.matchScore = matchScore;
        }

        public int getPitchShift() {
            return pitchShift;
        }

        public void setPitchShift(int pitchShift) {
            this.pitchShift = pitchShift;
        }
    }
}
