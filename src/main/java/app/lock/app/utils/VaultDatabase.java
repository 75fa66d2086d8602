/*
 * Wraps one SQLite file that holds four tables: intruder records, image folders, video folders and
 * hidden files. Folder rows are addressed by their numeric id, passed in as a string. Hidden files
 * point at a folder by its name text and media type, so a folder rename only reaches its files
 * through moveFolderFiles. SQLiteOpenHelper opens the database on first use and keeps it, and
 * query methods return open cursors that the caller must close.
 */
package app.lock.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: intruder records of the lock screen, the vault's image and video folders,
 * and the hidden files, each filed under its folder's name and its media type.
 */
public class VaultDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "vault.db";
    private static final int DATABASE_VERSION = 1;

    private static final String INTRUDERS = "Intruders";
    private static final String FOLDERS_IMAGES = "FoldersTableImages";
    private static final String FOLDERS_VIDEOS = "FoldersTableVideos";
    private static final String HIDDEN_FILES = "HiddenFiles";

    public VaultDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. The tables have no unique or foreign
     * keys, so duplicate folder names are accepted, and so are files filed under a folder that
     * does not exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + INTRUDERS + " (IntrudersColumnID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " IntrudersAppName TEXT, IntrudersTime TEXT, IntrudersPath TEXT)");
        db.execSQL("CREATE TABLE " + FOLDERS_IMAGES + " (FoldersTableImagesColumnID INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, FoldersTableImagesName TEXT)");
        db.execSQL("CREATE TABLE " + FOLDERS_VIDEOS + " (FoldersTableVideosColumnID INTEGER PRIMARY KEY"
                + " AUTOINCREMENT, FoldersTableVideosName TEXT)");
        db.execSQL("CREATE TABLE " + HIDDEN_FILES + " (HiddenFilesColumnID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " HiddenFilesNewName TEXT, HiddenFilesFolderName TEXT, HiddenFilesType TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the three strings as given, with no format check.
     */
    public void addIntruderRecord(String appName, String time, String path) {
        ContentValues values = new ContentValues();
        values.put("IntrudersAppName", appName);
        values.put("IntrudersTime", time);
        values.put("IntrudersPath", path);
        getWritableDatabase().insert(INTRUDERS, null, values);
    }

    /**
     * Rows come in id order, which under AUTOINCREMENT is insertion order; the cursor stays open
     * for the caller to close.
     */
    public Cursor getImageFolders() {
        return getReadableDatabase().query(FOLDERS_IMAGES, null, null, null, null, null,
                "FoldersTableImagesColumnID");
    }

    public Cursor getVideoFolders() {
        return getReadableDatabase().query(FOLDERS_VIDEOS, null, null, null, null, null,
                "FoldersTableVideosColumnID");
    }

    /**
     * This method does not check for an existing name; folderExists answers that before inserting
     * when duplicates must be avoided.
     */
    public void addImageFolder(String name) {
        ContentValues values = new ContentValues();
        values.put("FoldersTableImagesName", name);
        getWritableDatabase().insert(FOLDERS_IMAGES, null, values);
    }

    public void addVideoFolder(String name) {
        ContentValues values = new ContentValues();
        values.put("FoldersTableVideosName", name);
        getWritableDatabase().insert(FOLDERS_VIDEOS, null, values);
    }

    /**
     * Changes only the folder row; hidden files filed under the old name keep it until
     * moveFolderFiles carries them over. An id with no row updates nothing.
     */
    public void renameImageFolder(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("FoldersTableImagesName", name);
        getWritableDatabase().update(FOLDERS_IMAGES, values, "FoldersTableImagesColumnID = ?",
                new String[]{id});
    }

    public void renameVideoFolder(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("FoldersTableVideosName", name);
        getWritableDatabase().update(FOLDERS_VIDEOS, values, "FoldersTableVideosColumnID = ?",
                new String[]{id});
    }

    /**
     * Removes only the folder row; hidden-file rows filed under its name are left as they are.
     */
    public void deleteImageFolder(String id) {
        getWritableDatabase().delete(FOLDERS_IMAGES, "FoldersTableImagesColumnID = ?", new String[]{id});
    }

    public void deleteVideoFolder(String id) {
        getWritableDatabase().delete(FOLDERS_VIDEOS, "FoldersTableVideosColumnID = ?", new String[]{id});
    }

    /**
     * Looks only at image folders. The match is on the exact stored text, and SQLite's default
     * comparison is case-sensitive, so "Trip" and "trip" count as different names.
     */
    public boolean folderExists(String name) {
        return exists(FOLDERS_IMAGES, "FoldersTableImagesName", name);
    }

    public boolean videoFolderExists(String name) {
        return exists(FOLDERS_VIDEOS, "FoldersTableVideosName", name);
    }

    /**
     * Fetches the matching rows only to count them, then closes the cursor before returning.
     */
    private boolean exists(String table, String column, String name) {
        Cursor cursor = getReadableDatabase().query(table, null, column + " = ?", new String[]{name},
                null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * The files of one folder and media type, oldest first; HiddenFilesNewName is each file's path.
     */
    public Cursor getHiddenFiles(String folderName, String type) {
        return getReadableDatabase().query(HIDDEN_FILES, null,
                "HiddenFilesFolderName = ? AND HiddenFilesType = ?", new String[]{folderName, type},
                null, null, "HiddenFilesColumnID");
    }

    /**
     * Deletes every row with that exact path; the file on storage is not touched here.
     */
    public void deleteHiddenFile(String path) {
        getWritableDatabase().delete(HIDDEN_FILES, "HiddenFilesNewName = ?", new String[]{path});
    }

    /**
     * Files one folder's files of the given media type under another folder's name.
     */
    public void moveFolderFiles(String fromFolder, String toFolder, String type) {
        ContentValues values = new ContentValues();
        values.put("HiddenFilesFolderName", toFolder);
        getWritableDatabase().update(HIDDEN_FILES, values,
                "HiddenFilesFolderName = ? AND HiddenFilesType = ?", new String[]{fromFolder, type});
    }
}
