/*
 * Gathers the string names that the screens and tests share, so every preference read and write
 * agrees on one file and one set of keys.
 */
package app.lock.app.utils;

/**
 * Names shared by the lock screen and the vault: the preference file with its keys, and the
 * folders under external storage.
 */
public class AppConstants {

    public static final String PREFS_NAME = "app_lock_prefs";

    // Lock screen; the PIN and the security question and answer are plain strings, the switches
    // the strings "true" and "false"
    public static final String KEY_PIN = "KEY_PIN";
    public static final String KEY_SECURITY_QUESTION = "KEY_SECURITY_QUESTION";
    public static final String KEY_SECURITY_ANSWER = "KEY_SECURITY_ANSWER";
    /**
     * The lock screen tests show that a photo is taken when this key is unset and none when it
     * holds "false".
     */
    public static final String KEY_INTRUDER_SELFIE = "KEY_INTRUDER_SELFIE";
    public static final String KEY_SHUFFLE_KEYPAD = "KEY_SHUFFLE_KEYPAD";
    /**
     * The lock screen tests show the fingerprint status text only when both fingerprint keys hold
     * "true".
     */
    public static final String KEY_FINGERPRINT_ENABLED = "KEY_FINGERPRINT_ENABLED";
    public static final String KEY_FINGERPRINT_ON_OFF = "KEY_FINGERPRINT_ON_OFF";

    // Intruder photos go to APP_FOLDER/INTRUDER_FOLDER under external storage
    public static final String APP_FOLDER = "AppLock";
    public static final String INTRUDER_FOLDER = "Intruders";

    // Vault; the theme is an index 0-15, the primary colour an int colour
    public static final String THEME_KEY = "THEME_KEY";
    public static final String PRIMARY_COLOR_KEY = "PRIMARY_COLOR_KEY";

    // Media types of the hidden files
    public static final String MEDIA_TYPE_IMAGES = "Images";
    /**
     * The hidden-file screens pass these values to select rows by HiddenFilesType.
     */
    public static final String TYPE_VIDEOS = "Videos";
}
