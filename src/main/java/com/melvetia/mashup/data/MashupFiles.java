package com.melvetia.mashup.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Where downloaded stems live: the app's files directory, one file per "file" value, named by
 * that value with every character other than letters, digits, dot, dash and underscore made "_".
 */
public class MashupFiles {

    private static final String DIRECTORY = "mashups";

    private static File directory(Context context) {
        return new File(context.getFilesDir(), DIRECTORY);
    }

    /**
     * Different values can share one file: "a/b.mp3" and "a_b.mp3" both become "a_b.mp3".
     */
    private static String fileName(String path) {
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static boolean hasFile(Context context, String path) {
        return findFile(context, path).exists();
    }

    /**
     * The place of this path's file, whether or not it was downloaded yet.
     */
    public static File findFile(Context context, String path) {
        return new File(directory(context), fileName(path));
    }

    /**
     * The file for this path, made empty if it did not exist, or null if it cannot be made.
     */
    public static File createFile(Context context, String path) {
        File file = findFile(context, path);
        try {
            // The result of mkdirs is not checked; a missing directory makes createNewFile throw,
            // which gives null.
            file.getParentFile().mkdirs();
            // An existing file is returned with its content kept.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    public static boolean deleteFile(File file) {
        // False for null, and for a file that is already gone.
        return file != null && file.delete();
    }
}
