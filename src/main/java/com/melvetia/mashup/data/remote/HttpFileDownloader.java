package com.melvetia.mashup.data.remote;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * FileDownloadSource over OkHttp. A stem's "file" value or a path resolves against the server's
 * base url; an absolute url is fetched as it is.
 */
public class HttpFileDownloader implements FileDownloadSource {

    private final OkHttpClient client;

    public HttpFileDownloader() {
        // Reads time out after 60 s here, against 30 s in MashupApiClient.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public Response download(String url) throws IOException {
        Request request;
        try {
            request = new Request.Builder().url(ServerUrl.resolve(url)).get().build();
        } catch (IllegalArgumentException e) {
            // Keeps the contract of throwing only IOException, also for an unparsable url.
            throw new IOException(e.getMessage(), e);
        }
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            // The body is read for the message and the response closed, so a caller never has to
            // close a failed one.
            String body = response.body().string();
            response.close();
            throw new IOException(HttpErrors.message(response.code(), body));
        }
        // Still open: the caller reads and closes it.
        return response;
    }
}
