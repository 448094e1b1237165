package com.melvetia.mashup.data.remote;

import org.json.JSONObject;

/**
 * The message of a failed answer: the server's {"error": "..."} text when it sends one.
 */
final class HttpErrors {

    private HttpErrors() {
    }

    static String message(int code, String body) {
        String text = body;
        try {
            text = new JSONObject(body).optString("error", body);
        } catch (Exception e) {
            // Not JSON: the body as it is.
        }
        return "HTTP " + code + (text == null || text.isEmpty() ? "" : ": " + text);
    }
}
