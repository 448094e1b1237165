package com.melvetia.mashup.data.remote;

import java.io.IOException;

import okhttp3.Response;

/**
 * Fetches a file by its url or by a path of the mashup server.
 */
public interface FileDownloadSource {

    /**
     * Blocking GET; the caller reads and closes the response. A failed answer throws.
     */
    Response download(String url) throws IOException;
}
