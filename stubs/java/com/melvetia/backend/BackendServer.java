/*
 * Stand-in for the mashup game's backend server (a game's server, which no registry serves).
 * A small HTTP server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, that answers the
 * app's routes from its own data files (classpath mashup-backend/: catalogue.json, versions.json,
 * placeholder stem audio, cover images and an update package), computing each answer from the
 * request, and logs every request it gets:
 *   GET  /songs                the catalogue
 *   GET  /songs/{id}/mixable   {"mixable_song_ids": [...]}: the other songs within the bpm range
 *   GET  /versions             the version list, urls made absolute against the request's host
 *   POST /mashups              a MashupsRequest -> the mashup of exactly those songs, with cue points
 *   GET  /files/stems/...      a stem file (the placeholder audio of its track)
 *   GET  /files/...apk         an update package named by the version list
 *   GET  /covers/{id}.png      a song's cover (a plain colour)
 * Unknown ids answer 404, malformed requests 400, each with {"error": "..."}.
 */
package com.melvetia.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final String DATA = "/mashup-backend/";
    private static final String[] TRACKS = {"vocal", "melody", "bass", "drums"};
    private static final Pattern MIXABLE = Pattern.compile("/songs/([^/]+)/mixable");
    private static final Pattern COVER = Pattern.compile("/covers/([^/]+)\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> songs = new LinkedHashMap<>();
    private final JsonArray versions;
    private final Map<String, Integer> mashupIds = new HashMap<>();
    private final AtomicInteger sessions = new AtomicInteger(1000);

    private BackendServer(int port) throws IOException {
        catalogue = new JsonParser().parse(text("catalogue.json")).getAsJsonObject();
        for (JsonElement song : catalogue.getAsJsonArray("songs")) {
            songs.put(song.getAsJsonObject().get("id").getAsInt(), song.getAsJsonObject());
        }
        versions = new JsonParser().parse(text("versions.json")).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on this port of 127.0.0.1 (0: a free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Mashup backend stand-in at " + backend.baseUrl());
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        try {
            Matcher mixable = MIXABLE.matcher(path);
            Matcher cover = COVER.matcher(path);
            if (method.equals("GET") && path.equals("/songs")) {
                sendJson(exchange, 200, songList(exchange));
            } else if (method.equals("GET") && mixable.matches()) {
                sendJson(exchange, 200, mixableSongs(exchange, song(mixable.group(1))));
            } else if (method.equals("GET") && path.equals("/versions")) {
                sendJson(exchange, 200, versionList(exchange));
            } else if (method.equals("POST") && path.equals("/mashups")) {
                JsonObject answer;
                try {
                    answer = mashup(readBody(exchange));
                } catch (IllegalStateException | UnsupportedOperationException | ClassCastException e) {
                    throw new HttpError(400, "Malformed mashup request");
                }
                sendJson(exchange, 200, answer);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                String file = fileOf(path.substring(1));
                send(exchange, 200, file.endsWith(".apk") ? "application/vnd.android.package-archive" : "audio/wav", bytes(file));
            } else if (method.equals("GET") && cover.matches()) {
                send(exchange, 200, "image/png", bytes(song(cover.group(1)).get("cover").getAsString()));
            } else {
                throw new HttpError(404, "No route for " + method + " " + path);
            }
        } catch (HttpError e) {
            code = e.code;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            sendJson(exchange, e.code, error);
        } catch (RuntimeException e) {
            code = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            sendJson(exchange, 500, error);
        } finally {
            exchange.close();
            System.out.println("[backend stand-in] " + method + " " + exchange.getRequestURI() + " -> " + code);
        }
    }

    // Answers

    private JsonArray songList(HttpExchange exchange) {
        JsonArray list = new JsonArray();
        for (JsonObject song : songs.values()) {
            list.add(songSummary(exchange, song));
        }
        return list;
    }

    /** A song as the lists show it: id, title and name, artist, album, cover url, bpm, duration, stems. */
    private JsonObject songSummary(HttpExchange exchange, JsonObject song) {
        JsonObject out = new JsonObject();
        out.add("id", song.get("id"));
        out.add("title", song.get("title"));
        out.add("name", song.get("title"));
        out.add("artist", song.get("artist"));
        out.add("album", song.get("album"));
        out.addProperty("album_cover", host(exchange) + "/covers/" + song.get("id").getAsInt() + ".png");
        out.add("bpm", song.get("bpm"));
        out.add("duration", song.get("duration"));
        out.add("files", files(song));
        return out;
    }

    /** The other songs whose bpm lies within the catalogue's range of this song's, closest first. */
    private JsonObject mixableSongs(HttpExchange exchange, JsonObject song) {
        double bpm = song.get("bpm").getAsDouble();
        double range = catalogue.get("mixable_bpm_range").getAsDouble();
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject other : songs.values()) {
            if (other != song && Math.abs(other.get("bpm").getAsDouble() - bpm) <= range) {
                matches.add(other);
            }
        }
        matches.sort((a, b) -> Double.compare(Math.abs(a.get("bpm").getAsDouble() - bpm), Math.abs(b.get("bpm").getAsDouble() - bpm)));
        JsonArray list = new JsonArray();
        for (JsonObject other : matches) {
            list.add(songSummary(exchange, other));
        }
        JsonObject out = new JsonObject();
        out.add("song_id", song.get("id"));
        out.add("mixable_song_ids", list);
        return out;
    }

    private JsonArray versionList(HttpExchange exchange) {
        JsonArray list = new JsonArray();
        for (JsonElement element : versions) {
            JsonObject version = element.getAsJsonObject().deepCopy();
            version.remove("file");
            version.addProperty("url", host(exchange) + version.get("url").getAsString());
            list.add(version);
        }
        return list;
    }

    /**
     * The mashup of the requested main song and three other songs. Cue windows follow the main
     * song's phrases after its lead-in, one deck at a time in turn, two tracks each (alternating
     * pairs so that neighbouring windows use different tracks); positions are in ms.
     */
    private JsonObject mashup(String body) throws HttpError {
        JsonObject ids;
        try {
            ids = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("mashup");
        } catch (RuntimeException e) {
            throw new HttpError(400, "Malformed mashup request");
        }
        if (ids == null || !ids.has("main_song_mid") || !ids.has("other_song_mids") || !ids.get("other_song_mids").isJsonArray()) {
            throw new HttpError(400, "A mashup request needs main_song_mid and other_song_mids");
        }
        JsonObject main = song(ids.get("main_song_mid").getAsString());
        List<JsonObject> others = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        seen.add(main.get("id").getAsInt());
        for (JsonElement id : ids.getAsJsonArray("other_song_mids")) {
            JsonObject other = song(id.getAsString());
            if (!seen.add(other.get("id").getAsInt())) {
                throw new HttpError(400, "Song " + other.get("id") + " is requested twice");
            }
            others.add(other);
        }
        if (others.size() != 3) {
            throw new HttpError(400, "A mashup needs three other songs, got " + others.size());
        }

        int mainBpm = main.get("bpm").getAsInt();
        int totalBeats = (int) (main.get("duration").getAsLong() * mainBpm / 60000);
        int leadIn = catalogue.get("lead_in_beats").getAsInt();
        int phrase = catalogue.get("phrase_beats").getAsInt();
        List<JsonArray> cuePoints = new ArrayList<>();
        for (int i = 0; i < others.size(); i++) {
            cuePoints.add(new JsonArray());
        }
        int windows = 0;
        for (int p = 0; leadIn + (p + 1) * phrase <= totalBeats; p++) {
            JsonObject other = others.get(p % others.size());
            int otherBpm = other.get("bpm").getAsInt();
            int otherBeats = (int) (other.get("duration").getAsLong() * otherBpm / 60000);
            int beatStart = leadIn + p * phrase;
            // The same beats of the other song, wrapped to whole phrases inside it.
            int span = Math.max(phrase, (otherBeats / phrase) * phrase - phrase);
            int otherStart = beatStart % span;
            for (String track : new String[]{TRACKS[p % 4], TRACKS[(p + 2) % 4]}) {
                JsonObject cue = new JsonObject();
                cue.addProperty("cue_point_id", main.get("id").getAsInt() * 10000 + p * 10 + trackNumber(track));
                cue.addProperty("track", track);
                cue.addProperty("main_song_beat_start", beatStart);
                cue.addProperty("main_song_beat_end", beatStart + phrase);
                cue.addProperty("main_song_position_start", beatStart * 60000L / mainBpm);
                cue.addProperty("main_song_position_end", (beatStart + phrase) * 60000L / mainBpm);
                cue.addProperty("beat_start", otherStart);
                cue.addProperty("beat_end", otherStart + phrase);
                cue.addProperty("position_start", otherStart * 60000L / otherBpm);
                cue.addProperty("position_end", (otherStart + phrase) * 60000L / otherBpm);
                int shift = track.equals("drums") ? 0 : keyShift(other, main);
                cue.addProperty("pitch_shift", shift);
                cue.addProperty("match_score", matchScore(main, other, shift));
                cuePoints.get(p % others.size()).add(cue);
            }
            windows++;
        }

        String key = main.get("id") + ":" + others.get(0).get("id") + "," + others.get(1).get("id") + "," + others.get(2).get("id");
        JsonObject out = new JsonObject();
        synchronized (mashupIds) {
            Integer mashupId = mashupIds.get(key);
            if (mashupId == null) {
                mashupId = mashupIds.size() + 1;
                mashupIds.put(key, mashupId);
            }
            out.addProperty("mashup_id", mashupId);
        }
        out.addProperty("game_session_id", sessions.incrementAndGet());
        out.addProperty("mixing_opportunities", windows);
        JsonObject mainSong = songInfo(main);
        mainSong.add("cue_points", new JsonArray());
        out.add("main_song", mainSong);
        JsonArray otherSongs = new JsonArray();
        for (int i = 0; i < others.size(); i++) {
            JsonObject info = songInfo(others.get(i));
            info.add("cue_points", cuePoints.get(i));
            otherSongs.add(info);
        }
        out.add("other_songs", otherSongs);
        return out;
    }

    private JsonObject songInfo(JsonObject song) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "title", "artist", "duration", "bpm"}) {
            out.add(key, song.get(key));
        }
        out.add("files", files(song));
        return out;
    }

    /** The song's stems with their "file" values as paths of this server. */
    private static JsonObject files(JsonObject song) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> stem : song.getAsJsonObject("stems").entrySet()) {
            JsonObject file = new JsonObject();
            file.addProperty("file", "/files/" + stem.getValue().getAsJsonObject().get("file").getAsString());
            file.add("pitch_shift", stem.getValue().getAsJsonObject().get("pitch_shift"));
            out.add(stem.getKey(), file);
        }
        return out;
    }

    /** Semitones that bring the other song's key to the main song's, between -5 and 6. */
    private static int keyShift(JsonObject other, JsonObject main) {
        int shift = Math.floorMod(main.get("key").getAsInt() - other.get("key").getAsInt(), 12);
        return shift > 6 ? shift - 12 : shift;
    }

    /** 1 to 5: the closer the tempo and the smaller the shift, the better the match. */
    private static double matchScore(JsonObject main, JsonObject other, int shift) {
        double score = 5.0 - Math.abs(main.get("bpm").getAsDouble() - other.get("bpm").getAsDouble()) / 4.0 - Math.abs(shift) / 3.0;
        return Math.round(Math.max(1.0, score) * 10.0) / 10.0;
    }

    private static int trackNumber(String track) {
        for (int i = 0; i < TRACKS.length; i++) {
            if (TRACKS[i].equals(track)) {
                return i;
            }
        }
        return -1;
    }

    // Lookups

    private JsonObject song(String id) throws HttpError {
        JsonObject song;
        try {
            song = songs.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a song id: " + id);
        }
        if (song == null) {
            throw new HttpError(404, "Unknown song id: " + id);
        }
        return song;
    }

    /** The data file behind a served path: a catalogue stem's audio or a listed update package. */
    private String fileOf(String path) throws HttpError {
        for (JsonObject song : songs.values()) {
            for (Map.Entry<String, JsonElement> stem : song.getAsJsonObject("stems").entrySet()) {
                if (path.equals("files/" + stem.getValue().getAsJsonObject().get("file").getAsString())) {
                    return "audio/" + stem.getKey() + ".wav";
                }
            }
        }
        for (JsonElement version : versions) {
            if (("/" + path).equals(version.getAsJsonObject().get("url").getAsString())) {
                return version.getAsJsonObject().get("file").getAsString();
            }
        }
        throw new HttpError(404, "Unknown file: /" + path);
    }

    // Plumbing

    private static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(String name) throws IOException {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream(DATA + name)) {
            if (in == null) {
                throw new IllegalStateException("Missing data file " + DATA + name);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
