/*
 * Shows a PIN keypad that unlocks either the app's own main screen or, when started by the lock
 * service, an app that was blocked. Each digit press appends to enteredPin and calls verifyPin,
 * which compares it with the PIN stored in shared preferences. A full-length wrong entry shakes
 * the display and locks the keypad for 500 ms; if the intruder-selfie preference allows, it also
 * photographs the user with the front camera. The camera is opened and configured through the
 * SurfaceHolder callbacks, the picture callback decodes the JPEG into bmp, and a background task
 * rotates it, saves it and records it in VaultDatabase. Fingerprint success goes through
 * submitPin, so it reaches the same unlock branch as a typed PIN, and banner and interstitial ads
 * are requested at the end of onCreate.
 */
package app.lock.app.activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.ServiceWindowChangeDetecting;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.image.vault.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback so the front camera follows the lifecycle of the preview
 * surface, and the fingerprint helper's listener interface, whose two a overloads near the end
 * report scan results.
 */
public class Activity_Login extends AppCompatActivity implements SurfaceHolder.Callback, com.pro100svitlo.fingerprintAuthHelper.c_2 {

    /**
     * Stored PIN read in onCreate; verifyPin compares the typed input with it both by equality and
     * by length.
     */
    String correctPin = "";
    /**
     * Digits typed so far; the digit handlers append to it, BACK trims it, and a wrong full-length
     * entry clears it after 500 ms.
     */
    String enteredPin = "";
    /**
     * Set in onCreate when the DATA extra equals "from_service"; decides whether a correct PIN
     * opens another screen or only raises the service's unlock flag.
     */
    boolean launchedFromService = false;
    /**
     * Filled from the APP_NAME extra and used as the label of intruder records; saveIntruderPhoto
     * substitutes "APP Lock" when it is null or empty.
     */
    String appName = "";
    String appPackageName = "";
    TextView pinDisplay;
    TextView wrongPinText;
    ImageView forgotPasswordAnchor;
    SharedPreferences prefs;
    TextView statusText;
    LinearLayout keypadContainer;
    VaultDatabase vaultDatabase;
    TextView buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
    TextView oneLetters, twoLetters, threeLetters, fourLetters, fiveLetters, sixLetters, sevenLetters, eightLetters, nineLetters, zeroLetters;
    RelativeLayout keyRowOne, keyRowTwo, keyRowThree, keyRowFour, keyRowFive,
            keyRowSix, keyRowSeven, keyRowEight, keyRowNine, keyRowZero;

    Typeface lightTypeface;
    Typeface thinTypeface;
    Typeface mediumTypeface;
    private com.pro100svitlo.fingerprintAuthHelper.f fingerprintHelper;

    /**
     * Written by the picture callback on each capture and read by saveIntruderPhoto, which may
     * replace it with a rotated copy.
     */
    private Bitmap bmp;
    private SurfaceHolder sHolder;
    private Camera mCamera;
    private Camera.Parameters parameters;
    /**
     * Created in surfaceChanged; takePhoto passes it to takePicture as the JPEG callback.
     */
    Camera.PictureCallback mCall;
    /**
     * Replaced on every loadInterstitial call; showInterstitialAd reads this field, so it acts on
     * whichever instance was assigned last.
     */
    InterstitialAd mInterstitialAd;
    ImageView appIconView;
    private SurfaceView preview;

    /**
     * Requests a banner for the adView in the layout and then prepares the interstitial; the
     * banner listener only forwards onAdLoaded to the superclass.
     */
    private void setupAds() {
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest.Builder adrb = new AdRequest.Builder();

        adView.loadAd(adrb.build());


        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

        });

        // Each call builds a new InterstitialAd and overwrites mInterstitialAd, so after these two
        // calls the field holds the second instance, while the listeners of both call
        // showInterstitialAd.
        this.loadInterstitial();
        this.loadInterstitial();

    }

    //	prepare and load interstitial ad
    private void loadInterstitial() {
        this.mInterstitialAd = new InterstitialAd(Activity_Login.this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        // The listener shows the ad as soon as it has loaded, so the interstitial appears over the
        // lock screen without any user action.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Activity_Login.this.showInterstitialAd();
            }
        });

    }

    private void shakeWrongPin() {

        // Plays the shake animation resource on the PIN display; verifyPin calls this only for a
        // wrong entry whose length equals the stored PIN's.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        pinDisplay.startAnimation(shake); // starts animation
    }

    /**
     * Returns a new bitmap rotated by the given degrees with filtering; createBitmap sizes the
     * result to fit the rotation, so rotating a 1280x720 image by 270 gives 720x1280.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes a JPEG at quality 60 into the intruder folder under external storage, replacing a
     * file of the same name. The folder is created when it is missing. If writing
     * fails, the exception is only printed and the path is still returned.
     */
    private String saveBitmapToFile(Bitmap bmp, String imageName) {

        // The path joins the external storage root with the app and intruder folder constants and
        // ends with a slash; mkdirs leaves an existing folder as it is.
        String savePath = Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER + "/" + AppConstants.INTRUDER_FOLDER + "/";
        File folder = new File(savePath);
        folder.mkdirs();
        File f = new File(folder, imageName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return f.getAbsolutePath();
    }

    /**
     * Puts the phone-keypad letter group for a digit string under its button, so a shuffled key
     * keeps the letters of the digit it shows; "1" gets four spaces, "0" gets "+", and any other
     * string leaves the label unchanged.
     */
    private void setDigitLetters(TextView txt, String digit) {

        if (digit.equals("1")) {
            txt.setText("    ");
        }
        if (digit.equals("2")) {
            txt.setText("ABC");
        }
        if (digit.equals("3")) {
            txt.setText("DEF");
        }
        if (digit.equals("4")) {
            txt.setText("GHI");
        }
        if (digit.equals("5")) {
            txt.setText("JKL");
        }
        if (digit.equals("6")) {
            txt.setText("MNO");
        }
        if (digit.equals("7")) {
            txt.setText("PQRS");
        }
        if (digit.equals("8")) {
            txt.setText("TUV");
        }
        if (digit.equals("9")) {
            txt.setText("WXYZ");
        }
        if (digit.equals("0")) {
            txt.setText("+");
        }

    }

    /**
     * Toggles clickability of the ten key rows together; verifyPin disables them while a wrong
     * entry is shown and enables them again when the 500 ms reset runs or the PIN matches.
     */
    private void setKeypadClickable(boolean enable) {
        keyRowOne.setClickable(enable);
        keyRowTwo.setClickable(enable);
        keyRowThree.setClickable(enable);
        keyRowFour.setClickable(enable);
        keyRowFive.setClickable(enable);
        keyRowSix.setClickable(enable);
        keyRowSeven.setClickable(enable);
        keyRowEight.setClickable(enable);
        keyRowNine.setClickable(enable);
        keyRowZero.setClickable(enable);
        keyRowOne.setClickable(enable);
    }

    /**
     * Runs after every keystroke and after a fingerprint match. With a stored PIN "1234", entering
     * "12" neither matches nor reaches length 4, so nothing happens; "1235" has the right length
     * but the wrong text, so the wrong-entry path runs; "1234" unlocks.
     */
    private void verifyPin() {

        // Hidden on every check so the wrong-PIN notice disappears as soon as typing resumes.
        wrongPinText.setVisibility(View.GONE);
        if (enteredPin.equals(correctPin)) {

            setKeypadClickable(true);
            pinDisplay.setVisibility(View.INVISIBLE);

            // The view that shows the wrong-PIN notice is reused to show "Loading.." while the
            // next screen starts.
            wrongPinText.setVisibility(View.VISIBLE);
            wrongPinText.setText("Loading..");
            Intent i = null;
            // A launch that did not come from the service continues inside the app: to
            // security-question setup if no question has been saved yet, otherwise to
            // MainActivity.
            if (launchedFromService == false) {
                String secQuestion = prefs.getString(AppConstants.KEY_SECURITY_QUESTION, "");
                if (secQuestion.equals("")) {
                    i = new Intent(Activity_Login.this,
                            Activity_Security_Question_Setup.class);
                } else {
                    i = new Intent(Activity_Login.this, MainActivity.class);
                }
                startActivity(i);
            } else {
                // When the service started this screen, no activity is launched; only the static
                // appUnlocked flag is raised and this screen finishes.
                ServiceWindowChangeDetecting.appUnlocked = true;
            }

            Activity_Login.this.finish();

        } else {
            // Only an entry as long as the stored PIN counts as a failed attempt; shorter input
            // simply waits for more digits.
            if (enteredPin.length() == correctPin.length()) {
                shakeWrongPin();
                setKeypadClickable(false);
                // The Handler is created on the UI thread, so the reset runs there 500 ms later;
                // until then the keypad is not clickable, which keeps further digits from being
                // appended to the rejected entry.
                Handler handler = new Handler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            enteredPin = "";
                            pinDisplay.setText(enteredPin);
                            wrongPinText.setVisibility(View.VISIBLE);
                            setKeypadClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                handler.postDelayed(run, 500);

                // The intruder selfie defaults to on when the preference was never written; any
                // stored value other than "true" turns it off.
                String enabled = prefs.getString(AppConstants.KEY_INTRUDER_SELFIE, "true");
                if (enabled.equals("true"))
                    new CapturePhotoTask().execute();
            }
        }
    }

    /**
     * Calls takePhoto off the UI thread; the image arrives later through mCall, and onPostExecute
     * does nothing with the "Done" result.
     */
    private class CapturePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            takePhoto();
            return "Done";
        }

        @Override
        protected void onPostExecute(String s) {
        }
    }


    /**
     * Runs saveIntruderPhoto in the background so rotation, JPEG compression and the database
     * insert do not block the picture callback.
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            saveIntruderPhoto();

            return "";
        }

        @Override
        protected void onPostExecute(String s) {


        }
    }

    /**
     * Takes the bitmap left by the last picture callback, turns landscape frames upright, saves it
     * under a timestamped name and adds a row linking the locked app's name, the timestamp and the
     * file path.
     */
    private void saveIntruderPhoto() {
        // A frame wider than it is tall is rotated by 270 degrees; portrait frames are saved
        // unchanged.
        if (bmp.getHeight() < bmp.getWidth()) {
            bmp = rotateBitmap(bmp, 270);
        }
        // The pattern yields day-month-year, an underscore and hours-minutes-seconds. The same
        // string becomes the file name after a leading dot, which hides it from common file
        // listings, and the time stored in the record. Two captures within one second map to the
        // same file, and the second replaces the first.
        SimpleDateFormat dataFormat = new SimpleDateFormat("dd-MM-yyyy_HHmmss");
        Date date = new Date();

        String dStr = dataFormat.format(date);

        String filePath = saveBitmapToFile(bmp, "." + dStr);

        if (appName == null) {
            appName = "APP Lock";
        }

        if (appName.equals("")) {
            appName = "APP Lock";
        }


        vaultDatabase.addIntruderRecord(appName, dStr, filePath);

    }

    /**
     * Gives the keypad container a fixed dp size at or below high density; for densities above
     * DENSITY_HIGH the method returns without writing the layout params, so the keypad keeps its
     * layout size.
     */
    private void resizeKeypad() {
        float dp = getResources().getDisplayMetrics().density;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        int densityDpi = displayMetrics.densityDpi;
        ViewGroup.LayoutParams params;
        float height;
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            params = keypadContainer.getLayoutParams();
            params.width = (int) (245 * dp);
            height = 290;
        } else {
            if (densityDpi != DisplayMetrics.DENSITY_MEDIUM) {
                return;
            }
            params = keypadContainer.getLayoutParams();
            params.width = (int) (275 * dp);
            height = 330;
        }
        // Converts dp to pixels by multiplying by the display density and truncating: at density
        // 1.5 the keypad becomes 367 px wide (245 * 1.5 = 367.5) and 435 px high (290 * 1.5).
        params.height = (int) (dp * height);
        keypadContainer.setLayoutParams(params);

    }

    /**
     * Shows the interstitial only when the current instance has finished loading; it is called
     * from the load listener.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

            mInterstitialAd.show();

        }
    }

    /**
     * Scans the camera list and returns the index of the first front-facing camera, or -1 when
     * there is none. In that case surfaceCreated opens nothing, and takePhoto then skips capture.
     */
    private int findFrontCameraIndex() {
        int cameraId = 1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                return cameraId;
            }
        }
        return -1;
    }

    /**
     * Used on fingerprint success: copying the stored PIN into enteredPin makes verifyPin take its
     * matching branch, so both unlock paths share the same navigation.
     */
    private void submitPin() {
        enteredPin = correctPin;
        verifyPin();
    }

    /**
     * Draws the ten digits without replacement: each step picks a random index in the remaining
     * list and removes that string, so the ten buttons always show ten distinct digits. For
     * example, index 3 of the first ten picks "3" and leaves nine, so the next index is drawn from
     * 0 to 8.
     */
    private void shuffleKeypadDigits() {
        List<String> numbers = new ArrayList<String>();

        for (int i = 0; i < 10; i++) {

            numbers.add(i + "");
        }

        int randomIndex = (int) (Math.random() * numbers.size());
        String numberRandom = numbers.get(randomIndex);
        // remove(Object) removes by value, so the chosen digit string cannot be drawn again.
        numbers.remove(numberRandom);
        // Each digit handler reads its button's current text, so a press appends the shuffled
        // digit shown, not the digit of the button's position.
        buttonOne.setText(numberRandom);
        setDigitLetters(oneLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonTwo.setText(numberRandom);
        setDigitLetters(twoLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonThree.setText(numberRandom);
        setDigitLetters(threeLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonFour.setText(numberRandom);
        setDigitLetters(fourLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonFive.setText(numberRandom);
        setDigitLetters(fiveLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonSix.setText(numberRandom);
        setDigitLetters(sixLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonSeven.setText(numberRandom);
        setDigitLetters(sevenLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonEight.setText(numberRandom);
        setDigitLetters(eightLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonNine.setText(numberRandom);
        setDigitLetters(nineLetters, numberRandom);

        randomIndex = (int) (Math.random() * numbers.size());
        numberRandom = numbers.get(randomIndex);
        numbers.remove(numberRandom);
        buttonZero.setText(numberRandom);
        setDigitLetters(zeroLetters, numberRandom);

    }

    /**
     * takePicture needs a running preview, and the preview stops after each capture, so
     * startPreview is called before every shot. If surfaceChanged has not run yet, mCall is null
     * and no JPEG reaches bmp.
     */
    private void takePhoto() {
        try {
            if (mCamera != null) {
                mCamera.startPreview();
                mCamera.takePicture(null, null, mCall);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the background ImageView with the current system wallpaper; any exception is printed
     * and the screen keeps its layout background.
     */
    private void showWallpaperBackground() {
        try {
            ImageView backLayout = (ImageView) findViewById(R.id.ImageViewBackground);

            backLayout.setVisibility(View.VISIBLE);

            WallpaperManager wpm = WallpaperManager.getInstance(Activity_Login.this);
            Drawable d = wpm.getDrawable();

            backLayout.setImageDrawable(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the default fingerprint-or-PIN hint; the a(boolean, long) callback uses it when its
     * flag is true.
     */
    private void showFingerprintPrompt() {
        statusText.setText(getString(R.string.use_fingerprint_or_enter_pin));

    }

    private void showNoMatchMessage() {

        statusText.setText(getString(R.string.no_match));

    }

    /**
     * Fingerprint is turned off when KEY_FINGERPRINT_ENABLED is "false" (the default when unset)
     * or KEY_FINGERPRINT_ON_OFF is "false". Any exception is swallowed, so fingerprintHelper can stay null.
     * The lifecycle methods below guard it with null checks or a try block.
     */
    private void initFingerprint() {
        try {

            com.pro100svitlo.fingerprintAuthHelper.f.a_2 fingerprintBuilder = new com.pro100svitlo.fingerprintAuthHelper.f.a_2(this, this);
            fingerprintBuilder.a(90000L);
            fingerprintBuilder.a(MainActivity.class.getSimpleName());
            fingerprintBuilder.a(true);
            fingerprintHelper = fingerprintBuilder.a();

            // The hint is set only when both checks on the built helper pass; otherwise a debug
            // line is logged and the status text keeps its layout value.
            if (fingerprintHelper.c() && fingerprintHelper.a()) {

                statusText.setText(getString(R.string.use_fingerprint_or_enter_pin));

            } else {
                Log.d("TAG", "Fingerprint not supported");
            }

            String fingerEnabled = prefs.getString(AppConstants.KEY_FINGERPRINT_ENABLED,
                    "false");

            String fingerOnOff = prefs.getString(AppConstants.KEY_FINGERPRINT_ON_OFF,
                    "true");
            if (fingerEnabled.equals("false") || fingerOnOff.equals("false")) {
                fingerprintHelper.j();
                statusText.setText(getString(R.string.enter_pin_to_unlock));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the last typed digit; with nothing typed it does nothing, and it never calls
     * verifyPin.
     */
    public void BACK(View view) {
        try {
            if (enteredPin.length() > 0) {
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                pinDisplay.setText(enteredPin);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * All ten digit handlers follow the same steps: append the button's current text, update the
     * display and check at once, so verification happens after every key rather than on a submit
     * action.
     */
    public void BEIGHT(View view) {
        String number = buttonEight.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BFIVE(View view) {
        String number = buttonFive.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BFOUR(View view) {
        String number = buttonFour.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BNINE(View view) {
        String number = buttonNine.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BONE(View view) {
        String number = buttonOne.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BSEVEN(View view) {
        String number = buttonSeven.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BSIX(View view) {
        String number = buttonSix.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BTHREE(View view) {
        String number = buttonThree.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    public void BTWO(View view) {
        String number = buttonTwo.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();

    }

    public void BZERO(View view) {
        String number = buttonZero.getText().toString();
        enteredPin += number;
        pinDisplay.setText(enteredPin);
        verifyPin();
    }

    /**
     * A true b restores the prompt and a false b shows the no-match text; a positive t then sets
     * the no-match text whatever b was.
     */
    @Override
    public void a(boolean b, long t) {
        if (b)
            showFingerprintPrompt();
        else
            showNoMatchMessage();

        if (t > 0) {
            statusText.setText(getString(R.string.no_match));
        }
    }

    /**
     * withFingerprint true unlocks as if the correct PIN had been typed. Otherwise, error codes
     * -102 and -104 call fingerprintHelper.h(), 208 shows errString, and other codes are ignored.
     */
    @Override
    public void a(boolean withFingerprint, int errCode, CharSequence errString) {
        if (withFingerprint) {
            submitPin();
        } else {

            if (fingerprintHelper != null) {

                if (errCode == -102 || errCode == -104) {

                    fingerprintHelper.h();

                } else if (errCode == 208) {
                    statusText.setText(errString);
                }
            }
        }

    }

    /**
     * Starts the home screen as a new task before the normal back handling, so pressing Back sends
     * the user to the launcher and then finishes this activity.
     */
    @Override
    public void onBackPressed() {

        try {

            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            super.onBackPressed();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the stored PIN early; with none saved it starts PIN setup and finishes, though the
     * rest of onCreate still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_circle);

        ActionBar ab = getSupportActionBar();
        ab.hide();
        vaultDatabase = new VaultDatabase(this);


        // From KitKat on, the window may extend past the screen decor, so the wallpaper background
        // can fill the whole display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        lightTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/roboto_light.ttf");
        thinTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/roboto_thin.ttf");
        mediumTypeface = Typeface.createFromAsset(getAssets(),
                "fonts/roboto_medium.ttf");

        keypadContainer = (LinearLayout) findViewById(R.id.linearLayout1);

        pinDisplay = (TextView) findViewById(R.id.textView1);
        wrongPinText = (TextView) findViewById(R.id.textView1WrongPIN);
        forgotPasswordAnchor = (ImageView) findViewById(R.id.TextView01);
        appIconView = (ImageView) findViewById(R.id.imageView1);
        statusText = (TextView) findViewById(R.id.textView2);
        // Preferences are loaded here because verifyPin, initFingerprint, onResume and the shuffle
        // check all read them later.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        correctPin = prefs.getString(AppConstants.KEY_PIN, "");
        if (correctPin.equals("")) {
            Intent i = new Intent(this, Activity_PIN_Setup.class);
            startActivity(i);
            this.finish();
        }

        // Tapping the anchor opens a popup menu; choosing the forgot-password item starts the
        // security-question screen with PASSWORD set to "forget". Every item click returns true,
        // so any choice counts as handled.
        forgotPasswordAnchor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    PopupMenu popup = new PopupMenu(
                            Activity_Login.this, forgotPasswordAnchor, Gravity.RIGHT);

                    MenuInflater inflater = popup.getMenuInflater();

                    inflater.inflate(R.menu.menu_forgot_password,
                            popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.action_forgot_password) {
                                Intent i = new Intent(Activity_Login.this,
                                        Activity_Security_Question_Forget.class);
                                i.putExtra("PASSWORD", "forget");
                                startActivity(i);
                            }

                            return true;
                        }
                    });

                    popup.show();

                } catch (Exception e) {
                    Toast.makeText(Activity_Login.this, e.toString(),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // DATA equal to "from_service" marks a service launch and APP_NAME becomes the intruder
        // label. A non-empty APP_PACKAGE_NAME has its icon shown; a package that cannot be
        // resolved leaves the layout icon.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.getString("DATA") != null) {
                String val = data.getString("DATA");
                if (val.equals("from_service")) {
                    this.launchedFromService = true;
                }
            }
            appName = data.getString("APP_NAME");
            appPackageName = data.getString("APP_PACKAGE_NAME");
            if (appPackageName != null) {
                if (appPackageName.equals("") == false) {
                    try {
                        Drawable appIcon = getPackageManager().getApplicationIcon(appPackageName);
                        appIconView.setImageDrawable(appIcon);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        buttonOne = (TextView) findViewById(R.id.Button01);
        buttonTwo = (TextView) findViewById(R.id.Button02);
        buttonThree = (TextView) findViewById(R.id.Button03);
        buttonFour = (TextView) findViewById(R.id.Button04);
        buttonFive = (TextView) findViewById(R.id.Button05);
        buttonSix = (TextView) findViewById(R.id.Button06);
        buttonSeven = (TextView) findViewById(R.id.Button07);
        buttonEight = (TextView) findViewById(R.id.Button08);
        buttonNine = (TextView) findViewById(R.id.Button09);
        buttonZero = (TextView) findViewById(R.id.Button10);

        oneLetters = (TextView) findViewById(R.id.Button01A);
        twoLetters = (TextView) findViewById(R.id.Button02A);
        threeLetters = (TextView) findViewById(R.id.Button03A);
        fourLetters = (TextView) findViewById(R.id.Button04A);
        fiveLetters = (TextView) findViewById(R.id.Button05A);
        sixLetters = (TextView) findViewById(R.id.Button06A);
        sevenLetters = (TextView) findViewById(R.id.Button07A);
        eightLetters = (TextView) findViewById(R.id.Button08A);
        nineLetters = (TextView) findViewById(R.id.Button09A);
        zeroLetters = (TextView) findViewById(R.id.Button10A);

        keyRowOne = (RelativeLayout) findViewById(R.id.layOne);
        keyRowTwo = (RelativeLayout) findViewById(R.id.layTwo);
        keyRowThree = (RelativeLayout) findViewById(R.id.layThree);
        keyRowFour = (RelativeLayout) findViewById(R.id.layFour);
        keyRowFive = (RelativeLayout) findViewById(R.id.layFive);
        keyRowSix = (RelativeLayout) findViewById(R.id.laySix);
        keyRowSeven = (RelativeLayout) findViewById(R.id.laySeven);
        keyRowEight = (RelativeLayout) findViewById(R.id.layEight);
        keyRowNine = (RelativeLayout) findViewById(R.id.layNine);
        keyRowZero = (RelativeLayout) findViewById(R.id.layZero);

        buttonOne.setTypeface(lightTypeface);
        buttonTwo.setTypeface(lightTypeface);
        buttonThree.setTypeface(lightTypeface);
        buttonFour.setTypeface(lightTypeface);
        buttonFive.setTypeface(lightTypeface);
        buttonSix.setTypeface(lightTypeface);
        buttonSeven.setTypeface(lightTypeface);
        buttonEight.setTypeface(lightTypeface);
        buttonNine.setTypeface(lightTypeface);
        buttonZero.setTypeface(lightTypeface);

        oneLetters.setTypeface(thinTypeface);
        twoLetters.setTypeface(thinTypeface);
        threeLetters.setTypeface(thinTypeface);
        fourLetters.setTypeface(thinTypeface);
        fiveLetters.setTypeface(thinTypeface);
        sixLetters.setTypeface(thinTypeface);
        sevenLetters.setTypeface(thinTypeface);
        eightLetters.setTypeface(thinTypeface);
        nineLetters.setTypeface(thinTypeface);
        zeroLetters.setTypeface(thinTypeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(mediumTypeface);
        wrongPinText.setTypeface(mediumTypeface);
        // Shuffling is off unless the preference is exactly "true".
        String isShuffled = prefs.getString(AppConstants.KEY_SHUFFLE_KEYPAD, "false");
        if (isShuffled.equals("true")) {

            shuffleKeypadDigits();
        }
        showWallpaperBackground();

        // Registering this activity as the surface callback starts the camera chain:
        // surfaceCreated opens the front camera and surfaceChanged configures it and creates
        // mCall.
        preview = (SurfaceView) findViewById(R.id.surfaceView);
        sHolder = preview.getHolder();
        sHolder.addCallback(this);
        sHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.resizeKeypad();

        // Fingerprint setup comes after statusText and prefs are assigned, because it writes the
        // status text and reads both fingerprint preferences.
        this.initFingerprint();

        this.setupAds();
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();

            if (fingerprintHelper != null) {
                fingerprintHelper.f();
            }

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }

    }

    // Restores the fingerprint scanner state from the bundle
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (fingerprintHelper != null) {
            fingerprintHelper.a(bundle);
        }
    }

    /**
     * Calls i() on the helper only when both fingerprint preferences are "true", the same pair
     * initFingerprint checks; any exception is shown as a toast instead of ending the activity.
     */
    @Override
    public void onResume() {

        try {
            super.onResume();

            String fingerEnabled = prefs.getString(AppConstants.KEY_FINGERPRINT_ENABLED,
                    "false");

            String fingerOnOff = prefs.getString(AppConstants.KEY_FINGERPRINT_ON_OFF,
                    "true");
            if (fingerEnabled.equals("true") && fingerOnOff.equals("true")) {
                fingerprintHelper.i();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // Saves the fingerprint scanner state to the bundle
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (fingerprintHelper != null) {
            fingerprintHelper.b(bundle);
        }
    }

    /**
     * Calls j() on the helper whenever it exists, without looking at the preferences.
     */
    @Override
    protected void onStop() {
        try {
            super.onStop();

            if (fingerprintHelper != null) {
                fingerprintHelper.j();
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks a preview size: 320x240 by default, replaced by every supported size whose width lies
     * strictly between 1200 and 1400, so the last such entry wins. With sizes 1920x1080, 1280x720
     * and 640x480 the result is 1280x720. Any exception, such as mCamera being null, is printed
     * and leaves mCall unset.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        try {
            parameters = mCamera.getParameters();

            int wdth = 320;
            int hight = 240;
            List<Camera.Size> wdthHeight = mCamera.getParameters()
                    .getSupportedPreviewSizes();
            for (int i = 0; i < wdthHeight.size(); i++) {
                if (wdthHeight.get(i).width > 1200
                        && wdthHeight.get(i).width < 1400) {
                    wdth = wdthHeight.get(i).width;
                    hight = wdthHeight.get(i).height;
                }
            }
            if (wdth != 0 && hight != 0)
                parameters.setPreviewSize(wdth, hight);

            mCamera.setParameters(parameters);
            mCamera.startPreview();
            // The picture callback decodes the JPEG bytes into bmp and hands saving to
            // SavePhotoTask, keeping file and database work out of the callback.
            mCall = new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                    // decode the data obtained by the camera into a Bitmap
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // SAVE INTRUDER IMAGE
                    new SavePhotoTask()
                            .execute();

                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the first front camera and binds it to the preview surface. When setPreviewDisplay
     * throws IOException, the camera is released and the field cleared, so takePhoto sees no
     * camera.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (findFrontCameraIndex() != -1) {

                mCamera = Camera.open(findFrontCameraIndex());
                mCamera.setPreviewDisplay(holder);

            }
        } catch (IOException exception) {
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops and releases the camera when the surface goes away, so the device camera is not held
     * after this screen closes; clearing the field makes takePhoto skip capture.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }

    }
}
