// Stand-in for Android's MediaStore content provider (authority "media"), for runs and tests only, never in the
// manifest: audio, video and album tables in an in-memory SQLite database, with the columns the app queries.
package com.ixvodex.media.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] TABLES = {"audio", "video", "album"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // match codes: 2 * table index for the table, + 1 for one row
        MATCHER.addURI("media", "external/audio/media", 0);
        MATCHER.addURI("media", "external/audio/media/#", 1);
        MATCHER.addURI("media", "external/video/media", 2);
        MATCHER.addURI("media", "external/video/media/#", 3);
        MATCHER.addURI("media", "external/audio/albums", 4);
        MATCHER.addURI("media", "external/audio/albums/#", 5);
    }

    private static MediaStoreProvider registered;
    private SQLiteOpenHelper helper;

    /** Registers a new, empty provider under Robolectric, closing the database of the one before. */
    public static MediaStoreProvider register() {
        if (registered != null) {
            registered.shutdown();
        }
        registered = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return registered;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    /** Writes a WAV tone of durationMs to file and adds it as a song. */
    public static Uri addAudio(Context context, File file, String title, String artist, String album, long durationMs) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        return add(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, values, durationMs);
    }

    /**
     * Adds a video row. No video can be generated here, so the file holds a WAV tone: under
     * Robolectric the players only need a file and its duration.
     */
    public static Uri addVideo(Context context, File file, String title, long durationMs) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, title);
        return add(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, values, durationMs);
    }

    private static Uri add(Context context, Uri uri, File file, ContentValues values, long durationMs) throws IOException {
        writeWav(file, durationMs);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        return context.getContentResolver().insert(uri, values);
    }

    /** 8 kHz mono 8-bit PCM, a 440 Hz tone. */
    private static void writeWav(File file, long durationMs) throws IOException {
        int samples = (int) (durationMs * 8);
        byte[] wav = new byte[44 + samples];
        putAscii(wav, 0, "RIFF");
        putInt(wav, 4, 36 + samples, 4);
        putAscii(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16, 4);
        putInt(wav, 20, 1, 2);
        putInt(wav, 22, 1, 2);
        putInt(wav, 24, 8000, 4);
        putInt(wav, 28, 8000, 4);
        putInt(wav, 32, 1, 2);
        putInt(wav, 34, 8, 2);
        putAscii(wav, 36, "data");
        putInt(wav, 40, samples, 4);
        for (int i = 0; i < samples; i++) {
            wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(wav);
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String media = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, _display_name TEXT, "
                        + "date_added INTEGER, _size INTEGER, duration INTEGER, album TEXT, artist TEXT, mime_type TEXT";
                db.execSQL("CREATE TABLE audio (" + media + ", album_id INTEGER, artist_id INTEGER, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE video (" + media + ")");
                db.execSQL("CREATE TABLE album (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT, album_art TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String where(Uri uri, String selection) {
        return match(uri) % 2 == 1 ? DatabaseUtils.concatenateWhere("_id = ?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return match(uri) % 2 == 1
                ? DatabaseUtils.appendSelectionArgs(new String[]{uri.getLastPathSegment()},
                selectionArgs == null ? new String[0] : selectionArgs) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLES[match(uri) / 2], projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    /** Fills what the platform fills: date added, size and name from the file, and for songs the album and artist ids. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = TABLES[match(uri) / 2];
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (row.containsKey(MediaStore.MediaColumns.DATA)) {
            File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
            putIfAbsent(row, MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            putIfAbsent(row, MediaStore.MediaColumns.SIZE, file.length());
            if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            }
        }
        if (table.equals("audio")) {
            String album = row.getAsString(MediaStore.Audio.Media.ALBUM);
            String artist = row.getAsString(MediaStore.Audio.Media.ARTIST);
            putIfAbsent(row, MediaStore.Audio.Media.ALBUM_ID, albumId(db, album, artist));
            putIfAbsent(row, MediaStore.Audio.Media.ARTIST_ID, artist == null ? 0 : artist.hashCode() & Integer.MAX_VALUE);
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    private static void putIfAbsent(ContentValues row, String key, long value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    private static long albumId(SQLiteDatabase db, String album, String artist) {
        if (album == null) {
            return 0;
        }
        try (Cursor cursor = db.query("album", new String[]{"_id"}, "album = ?", new String[]{album}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Albums.ALBUM, album);
        values.put(MediaStore.Audio.Albums.ARTIST, artist);
        return db.insert("album", null, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLES[match(uri) / 2], values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLES[match(uri) / 2], where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
