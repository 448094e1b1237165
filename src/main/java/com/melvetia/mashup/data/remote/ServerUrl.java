package com.melvetia.mashup.data.remote;

import okhttp3.HttpUrl;

/**
 * The mashup server's base url: the Java system property mashup.server.url, else this machine.
 */
public final class ServerUrl {

    public static final String PROPERTY = "mashup.server.url";

    public static final String DEFAULT = "http://127.0.0.1:8080";

    private ServerUrl() {
    }

    public static String base() {
        // Read on every call, so setting the property later changes where new requests go.
        return System.getProperty(PROPERTY, DEFAULT);
    }

    /**
     * An absolute url as it is; a path or relative value against the base url.
     */
    public static String resolve(String value) {
        HttpUrl absolute = HttpUrl.parse(value);
        if (absolute != null) {
            return absolute.toString();
        }
        HttpUrl resolved = HttpUrl.parse(base() + "/").resolve(value);
        if (resolved == null) {
            throw new IllegalArgumentException("Not a url: " + value);
        }
        return resolved.toString();
    }
}
