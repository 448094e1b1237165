package com.melvetia.mashup.data.remote;

import org.json.JSONTokener;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The raw-JSON ("staging") client: GETs a path of the mashup server and hands back the org.json
 * value it sends (a JSONArray or a JSONObject) on the main thread.
 */
public class StagingClient {

    private final OkHttpClient client;

    public StagingClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @SuppressWarnings("unchecked")
    public <T> Single<T> get(String path) {
        // The cast is unchecked; a T that does not match the server's JSON fails only where the
        // subscriber uses the value.
        return Single.fromCallable(() -> (T) fetch(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Object fetch(String path) throws Exception {
        Request request = new Request.Builder().url(ServerUrl.resolve(path)).get().build();
        try (Response response = client.newCall(request).execute()) {
            // nextValue gives a JSONObject or JSONArray, or a String, Number, Boolean or
            // JSONObject.NULL for a bare literal.
            return new JSONTokener(HttpErrors.bodyOf(response)).nextValue();
        }
    }
}
