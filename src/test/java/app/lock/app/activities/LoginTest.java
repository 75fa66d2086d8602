/*
 * Drives the lock screen and the screens around it under Robolectric, one flow per test, through
 * the user's own actions: tapping keypad keys found by their labels, filling fields and pressing
 * buttons. The tests then read toasts, started intents and preference values. Each test seeds the
 * shared preference file first, and lockScreen always stores PIN 1234, so an unlock or a refusal
 * follows from the keys typed. Started screens are not launched automatically; each test builds
 * the next one from the intent the previous one started.
 */
package app.lock.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.lock.app.ServiceWindowChangeDetecting;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import com.google.android.gms.ads.AdView;

import net.image.vault.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * KEYS, LABELS and LETTERS run in parallel: index i pairs a tappable key with the text views
     * that show its digit and its letters. Unshuffled, label i shows (i + 1) % 10, so index 9 is
     * zero.
     */
    private static final int[] KEYS = {R.id.layOne, R.id.layTwo, R.id.layThree, R.id.layFour, R.id.layFive,
            R.id.laySix, R.id.laySeven, R.id.layEight, R.id.layNine, R.id.layZero};
    private static final int[] LABELS = {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04,
            R.id.Button05, R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10};
    private static final int[] LETTERS = {R.id.Button01A, R.id.Button02A, R.id.Button03A, R.id.Button04A,
            R.id.Button05A, R.id.Button06A, R.id.Button07A, R.id.Button08A, R.id.Button09A, R.id.Button10A};
    // a phone keypad's letters, indexed by digit
    private static final String[] DIGIT_LETTERS = {"+", "    ", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS",
            "TUV", "WXYZ"};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Stores the PIN and the given preference pairs, then opens the lock screen with the intent. */
    private Activity_Login lockScreen(Intent intent, String... preferences) {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(AppConstants.PREFS_NAME, 0)
                .edit().putString(AppConstants.KEY_PIN, "1234");
        for (int i = 0; i < preferences.length; i += 2) {
            editor.putString(preferences[i], preferences[i + 1]);
        }
        editor.commit();
        return Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the screen is ready for
     * clicks.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the keys whose labels show the digits. */
    private static void type(Activity login, String digits) {
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < KEYS.length; i++) {
                if (text(login, LABELS[i]).equals(String.valueOf(digit))) {
                    login.findViewById(KEYS[i]).performClick();
                }
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Each call consumes one started intent, so a second call returns the following start or null.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * When nothing was started, started returns null and this throws a NullPointerException.
     */
    private static void assertOpens(Class<?> screen, Activity activity) {
        assertEquals(screen.getName(), started(activity).getComponent().getClassName());
    }

    /**
     * Unset keys read as "", which the blank-question check at the end of
     * setupScreensRefuseBlankFields relies on.
     */
    private String pref(String key) {
        return app.getSharedPreferences(AppConstants.PREFS_NAME, 0).getString(key, "");
    }

    @Test
    public void firstStartSetsPinAndTheLockScreenThenAsksForIt() {
        // With no PIN stored, the lock screen finishes at once and starts PIN setup. The new PIN
        // is then asked for, and typing it finishes the second lock screen.
        Activity_Login login = open(Activity_Login.class, new Intent());
        assertTrue(login.isFinishing());
        Activity_PIN_Setup setup = open(Activity_PIN_Setup.class, started(login));
        fill(setup, R.id.editTextPin, "2580");
        setup.findViewById(R.id.buttonSave).performClick();

        assertEquals("2580", pref(AppConstants.KEY_PIN));
        Activity_Login asking = open(Activity_Login.class, started(setup));
        assertFalse(asking.isFinishing());
        type(asking, "2580");
        assertTrue(asking.isFinishing());
    }

    @Test
    public void rightPinOpensQuestionSetupUntilOneIsStoredThenMain() {
        Activity_Login login = lockScreen(new Intent());
        type(login, "1234");
        assertTrue(login.isFinishing());
        Activity_Security_Question_Setup question = open(Activity_Security_Question_Setup.class, started(login));
        fill(question, R.id.editTextQuestion, "First pet?");
        fill(question, R.id.editTextAnswer, "Rex");
        question.findViewById(R.id.buttonSave).performClick();
        assertEquals("First pet?", pref(AppConstants.KEY_SECURITY_QUESTION));
        assertOpens(MainActivity.class, question);

        // The stored question and answer persist in the same preference file, so this second
        // unlock goes straight to MainActivity.
        login = lockScreen(new Intent());
        type(login, "1234");
        assertOpens(MainActivity.class, login);
    }

    @Test
    public void fullLengthWrongPinShakesThenClearsAfterHalfASecondWhilePartialDoesNothing() {
        // Typing two digits leaves no animation, but completing four wrong digits starts the shake
        // and disables the keys. The field keeps "1235" for 499 ms and clears exactly at 500 ms,
        // when the wrong-PIN label appears and the keys work again. Intruder photos are off, so no
        // camera is needed.
        Activity_Login login = lockScreen(new Intent(), AppConstants.KEY_INTRUDER_SELFIE, "false");
        View pin = login.findViewById(R.id.textView1);
        View wrong = login.findViewById(R.id.textView1WrongPIN);
        type(login, "12");
        assertEquals("12", text(login, R.id.textView1));
        assertNull(pin.getAnimation());

        type(login, "35");
        assertNotNull(pin.getAnimation());
        assertFalse(login.findViewById(R.id.layOne).isClickable());
        // The paused main looper runs only tasks due within the given time, so 499 ms plus 1 ms
        // pins the clearing to the 500 ms mark.
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertEquals("1235", text(login, R.id.textView1));
        assertEquals(View.GONE, wrong.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals("", text(login, R.id.textView1));
        assertEquals(View.VISIBLE, wrong.getVisibility());
        assertEquals("Wrong PIN", text(login, R.id.textView1WrongPIN));
        assertTrue(login.findViewById(R.id.layOne).isClickable());
        assertFalse(login.isFinishing());
    }

    /**
     * Opens the lock screen with a front camera, its preview surface made as the host would, types
     * a wrong PIN and lets the photo tasks run; returns the app names of the intruder records.
     */
    private List<String> intruderRecords(Intent intent, String... preferences) {
        // Camera id 0 is registered as front-facing so that the lock screen finds a front camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // AsyncTask work is held in this executor until runAll(), so the test decides when the
        // photo tasks run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Activity_Login login = lockScreen(intent, preferences);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) login.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // No real surface exists under the host, so the surface callbacks are fired by hand,
        // followed by a 1280 x 720 size change, as a device would send after inflation.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1280, 720);

        type(login, "9999");
        // Background and main-thread work alternate until a pass of runAll runs nothing, since
        // each side can queue more work for the other.
        while (background.runAll() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        Cursor records = new VaultDatabase(app).getReadableDatabase()
                .query("Intruders", null, null, null, null, null, null);
        while (records.moveToNext()) {
            names.add(records.getString(records.getColumnIndex("IntrudersAppName")));
            File photo = new File(records.getString(records.getColumnIndex("IntrudersPath")));
            assertTrue(photo.isFile());
            // Each photo's file name is a dot followed by the stored time string; for example,
            // time "X" gives ".X".
            assertEquals("." + records.getString(records.getColumnIndex("IntrudersTime")), photo.getName());
        }
        records.close();
        return names;
    }

    @Test
    public void wrongPinSavesAFrontCameraPhotoWithItsRecord() {
        // A plain launch records one photo under the name "APP Lock".
        assertEquals(Arrays.asList("APP Lock"), intruderRecords(new Intent()));
    }

    @Test
    public void intruderPhotoOffTakesNone() {
        // With KEY_INTRUDER_SELFIE set to "false", the table stays empty even after a wrong PIN.
        assertEquals(Arrays.asList(), intruderRecords(new Intent(), AppConstants.KEY_INTRUDER_SELFIE, "false"));
    }

    @Test
    public void serviceLaunchFilesRecordsUnderItsAppNameOrAppLock() {
        // From a service launch, the APP_NAME extra becomes the record's app name.
        Intent named = new Intent().putExtra("DATA", "from_service").putExtra("APP_NAME", "Gallery");
        assertEquals(Arrays.asList("Gallery"), intruderRecords(named));
    }

    @Test
    public void serviceLaunchWithoutAppNameFilesRecordsUnderAppLock() {
        // Without APP_NAME, a service launch records "APP Lock", just as a plain launch does.
        assertEquals(Arrays.asList("APP Lock"), intruderRecords(new Intent().putExtra("DATA", "from_service")));
    }

    @Test
    public void backRemovesTheLastDigitAndNothingOnAnEmptyEntry() {
        Activity_Login login = lockScreen(new Intent());
        ArrayList<View> found = new ArrayList<>();
        // The back key is found by its "Delete" text rather than by an id, and the first matching
        // view is used.
        login.getWindow().getDecorView().findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        View back = found.get(0);
        type(login, "12");
        back.performClick();
        assertEquals("1", text(login, R.id.textView1));
        // Three presses on two digits: the extra press on an empty entry leaves it empty, which
        // the full 1234 unlock afterwards confirms.
        back.performClick();
        back.performClick();
        assertEquals("", text(login, R.id.textView1));
        type(login, "1234");
        assertTrue(login.isFinishing());
    }

    @Test
    public void shuffledKeypadShowsTenDigitsWithTheirOwnLettersAndTypingFollowsTheLabels() {
        Activity_Login login = lockScreen(new Intent());
        // Unshuffled, key i shows (i + 1) % 10; for example, i = 0 shows 1 and i = 9 shows 0.
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(String.valueOf((i + 1) % 10), text(login, LABELS[i]));
        }

        login = lockScreen(new Intent(), AppConstants.KEY_SHUFFLE_KEYPAD, "true");
        HashSet<String> digits = new HashSet<>();
        // Shuffled, the ten labels must still be ten distinct digits, and each key's letters must
        // follow its digit; for example, a key labelled 7 shows "PQRS".
        for (int i = 0; i < KEYS.length; i++) {
            String digit = text(login, LABELS[i]);
            digits.add(digit);
            assertEquals(DIGIT_LETTERS[Integer.parseInt(digit)], text(login, LETTERS[i]));
        }
        assertEquals(10, digits.size());
        type(login, "1234");
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordAsksTheQuestionAndTheRightAnswerLeadsToANewPin() {
        // The question is stored before the lock screen opens. Tapping TextView01 opens a popup
        // list whose first item leads to the forget screen.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit()
                .putString(AppConstants.KEY_SECURITY_QUESTION, "First pet?")
                .putString(AppConstants.KEY_SECURITY_ANSWER, "Rex").commit();
        Activity_Login login = lockScreen(new Intent());
        login.findViewById(R.id.TextView01).performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);

        Activity_Security_Question_Forget forget = open(Activity_Security_Question_Forget.class, started(login));
        assertEquals("First pet?", text(forget, R.id.textViewQuestion));
        // An empty answer and a wrong one both give the same toast and start nothing.
        for (String refused : new String[]{"", "Max"}) {
            fill(forget, R.id.editTextAnswer, refused);
            forget.findViewById(R.id.buttonSave).performClick();
            assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
            assertNull(started(forget));
        }
        fill(forget, R.id.editTextAnswer, "Rex");
        forget.findViewById(R.id.buttonSave).performClick();
        // Saving in PIN setup replaces KEY_PIN, so 1234 becomes 9876.
        Activity_PIN_Setup setup = open(Activity_PIN_Setup.class, started(forget));
        fill(setup, R.id.editTextPin, "9876");
        setup.findViewById(R.id.buttonSave).performClick();
        assertEquals("9876", pref(AppConstants.KEY_PIN));
    }

    @Test
    public void setupScreensRefuseBlankFields() {
        // A new PIN setup screen has an empty field, so saving at once is refused.
        Activity_PIN_Setup pin = open(Activity_PIN_Setup.class, new Intent());
        pin.findViewById(R.id.buttonSave).performClick();
        assertEquals("PIN can not be blank", ShadowToast.getTextOfLatestToast());
        assertNull(started(pin));

        Activity_Security_Question_Setup question = open(Activity_Security_Question_Setup.class, new Intent());
        // Each field is blanked in turn while the other is filled, and nothing reaches the
        // preferences.
        for (String[] fields : new String[][]{{"", "Rex"}, {"First pet?", ""}}) {
            fill(question, R.id.editTextQuestion, fields[0]);
            fill(question, R.id.editTextAnswer, fields[1]);
            question.findViewById(R.id.buttonSave).performClick();
            assertEquals("Question and answer can not be blank", ShadowToast.getTextOfLatestToast());
            assertNull(started(question));
        }
        assertEquals("", pref(AppConstants.KEY_SECURITY_QUESTION));
    }

    @Test
    public void serviceLaunchUnlocksBySettingTheFlagAndFinishing() {
        // The flag is reset first so that the check cannot pass on a value an earlier test left in
        // the static field.
        ServiceWindowChangeDetecting.appUnlocked = false;
        Activity_Login login = lockScreen(new Intent().putExtra("DATA", "from_service")
                .putExtra("APP_NAME", "Gallery").putExtra("APP_PACKAGE_NAME", "com.example.gallery"));
        type(login, "1234");
        assertTrue(ServiceWindowChangeDetecting.appUnlocked);
        assertTrue(login.isFinishing());
        // A service launch finishes without starting another screen.
        assertNull(started(login));
    }

    @Test
    public void fingerprintCallbacksShowTheirTextsAndARecognisedFingerUnlocks() {
        // With fingerprint enabled, each call to the lock screen's a overloads is followed by a
        // check of the status line at textView2. The calls with 0 and 30000 leave the "not
        // recognised" text in place, and the final call leads to question setup, since no question
        // is stored.
        Activity_Login login = lockScreen(new Intent(), AppConstants.KEY_FINGERPRINT_ENABLED, "true");
        login.a(true, 0L);
        assertEquals("Use fingerprint or enter PIN", text(login, R.id.textView2));
        login.a(false, 0L);
        assertEquals("Fingerprint not recognised", text(login, R.id.textView2));
        login.a(true, 0L);
        login.a(true, 30000L);
        assertEquals("Fingerprint not recognised", text(login, R.id.textView2));
        login.a(false, 208, "Too many attempts");
        assertEquals("Too many attempts", text(login, R.id.textView2));
        assertFalse(login.isFinishing());
        login.a(true, 0, null);
        assertOpens(Activity_Security_Question_Setup.class, login);
    }

    @Test
    public void fingerprintPreferencesTurnItOff() {
        // The status line changes from "Enter PIN to unlock" to "App Lock" only when both
        // fingerprint keys are "true".
        String off = "Enter PIN to unlock";
        assertEquals(off, text(lockScreen(new Intent()), R.id.textView2));
        assertEquals(off, text(lockScreen(new Intent(), AppConstants.KEY_FINGERPRINT_ENABLED, "true",
                AppConstants.KEY_FINGERPRINT_ON_OFF, "false"), R.id.textView2));
        assertEquals("App Lock", text(lockScreen(new Intent(), AppConstants.KEY_FINGERPRINT_ENABLED, "true",
                AppConstants.KEY_FINGERPRINT_ON_OFF, "true"), R.id.textView2));
    }

    @Test
    public void backLeavesToHomeWithWallpaperAndAdSlotShown() {
        // The background image and the ad view are checked as shown before back is pressed.
        Activity_Login login = lockScreen(new Intent());
        ImageView wallpaper = login.findViewById(R.id.ImageViewBackground);
        assertEquals(View.VISIBLE, wallpaper.getVisibility());
        assertTrue(login.findViewById(R.id.adView) instanceof AdView);
        assertTrue(login.findViewById(R.id.adView).isShown());

        login.onBackPressed();
        // Back sends a MAIN intent in the HOME category and finishes the lock screen.
        Intent home = started(login);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(login.isFinishing());
    }
}
