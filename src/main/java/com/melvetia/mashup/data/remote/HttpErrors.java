package com.melvetia.mashup.data.remote;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Response;

/**
 * The message of a failed answer: the server's {"error": "..."} text when it sends one.
 */
final class HttpErrors {

    private HttpErrors() {
    }

    /** The body of a successful answer; a failed one throws an IOException with its message. */
    static String bodyOf(Response response) throws IOException {
        // Read before the status check so a failure can carry the server's text.
        String body = response.body().string();
        if (!response.isSuccessful()) {
            throw new IOException(message(response.code(), body));
        }
        return body;
    }

    static String message(int code, String body) {
        String text = body;
        try {
            // A JSON body without "error" keeps the whole body as the text; a non-object body is
            // taken as it is.
            text = new JSONObject(body).optString("error", body);
        } catch (Exception e) {
            // Not JSON: the body as it is.
        }
        // An empty body gives just "HTTP 500".
        return "HTTP " + code + (text == null || text.isEmpty() ? "" : ": " + text);
    }
}
