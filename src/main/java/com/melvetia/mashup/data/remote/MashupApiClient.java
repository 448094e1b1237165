package com.melvetia.mashup.data.remote;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvetia.mashup.ui.download.model.MashupsResponse;
import com.melvetia.mashup.ui.songselect.model.MashupsRequest;
import com.melvetia.mashup.ui.songselect.model.MixableSongResponse;
import com.melvetia.mashup.ui.songselect.model.SongItem;
import com.melvetia.mashup.ui.update.VersionInfo;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * MashupApi over OkHttp, with Gson reading and writing the models by their @SerializedName keys.
 * A failed answer becomes an IOException whose message is the HTTP code and the server's error.
 */
public class MashupApiClient implements MashupApi {

    /**
     * The charset sets how RequestBody.create encodes the Gson string.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;

    /**
     * Gson is thread-safe, so one instance serves all concurrent calls.
     */
    private final Gson gson = new Gson();

    public MashupApiClient() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public Single<List<SongItem>> getSongs() {
        // The anonymous TypeToken keeps the List's element type, which List.class would lose.
        return call(() -> get("/songs"), new TypeToken<List<SongItem>>() {}.getType());
    }

    @Override
    public Single<MixableSongResponse> getMixableSongs(int songId) {
        return call(() -> get("/songs/" + songId + "/mixable"), MixableSongResponse.class);
    }

    @Override
    public Single<List<VersionInfo>> getVersionInfos() {
        return call(() -> get("/versions"), new TypeToken<List<VersionInfo>>() {}.getType());
    }

    @Override
    public Single<MashupsResponse> postMashups(MashupsRequest request) {
        // The body is serialized at subscription, so changes to request made before subscribing
        // are what gets sent.
        return call(() -> new Request.Builder()
                .url(ServerUrl.resolve("/mashups"))
                .post(RequestBody.create(JSON, gson.toJson(request)))
                .build(), MashupsResponse.class);
    }

    private static Request get(String path) {
        return new Request.Builder().url(ServerUrl.resolve(path)).get().build();
    }

    /**
     * The request is built and sent when the Single is subscribed; disposing cancels it, and a
     * failure after that is dropped instead of reaching the global error handler.
     */
    private <T> Single<T> call(Callable<Request> request, Type type) {
        return Single.create(emitter -> {
            // An unresolvable path throws here, outside the try; Single.create turns that into an
            // error of the Single.
            Call call = client.newCall(request.call());
            // Set before execute, so disposing during the blocking call cancels it.
            emitter.setCancellable(call::cancel);
            // try-with-resources closes the response on success and failure alike.
            try (Response response = call.execute()) {
                // An empty body gives null from Gson, and a null onSuccess fails the Single with a
                // NullPointerException.
                emitter.onSuccess(gson.<T>fromJson(HttpErrors.bodyOf(response), type));
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }
}
