/*
 * Holds version data read by Gson, with each field taken from the JSON key named in its
 * annotation. Only getters are shown, so values come in through deserialization. A missing key
 * leaves a string field null and priority at 0.
 */
package com.melvetia.mashup.ui.update;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("build_type")
    private String buildType;
    @SerializedName("priority")
    private int priority;
    @SerializedName("min_version")
    private String minVersion;
    @SerializedName("url")
    private String url;

    @Override
    public String toString() {
        return "VersionInfo{" +
                "buildType='" + buildType + '\'' +
                ", priority=" + priority +
                ", minVersion='" + minVersion + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    public String getBuildType() {
        return buildType;
    }

    public int getPriority() {
        return priority;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getUrl() {
        return url;
    }
}
