/*
 * Sets up the vault screen: it reads the saved theme index and primary colour from shared
 * preferences, applies the theme, and inflates a two-tab pager with image folders and video
 * folders. Before the pager is built it makes sure each media type has at least one folder. It
 * then asks for write access to external storage and loads a banner and an interstitial ad. The
 * banner is paused, resumed and destroyed along with the activity, and the interstitial is shown
 * as soon as it finishes loading.
 */
package app.lock.app.vault;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import net.image.vault.R;

public class Activity_Vault extends AppCompatActivity {

    /**
     * Created in onCreate before the default-folder check and pager setup, which both need it.
     */
    VaultDatabase vaultDatabase;

    /**
     * Read from preferences in onCreate; values 0 to 15 each select one style in applyTheme, and
     * any other value leaves the manifest theme in place.
     */
    int themeIndex = 0;
    AdView adView;
    InterstitialAd interstitialAd;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Saved primary colour, falling back to R.color.colorPrimary; used only as the tab bar
     * background.
     */
    int primaryColor;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is enabled in onCreate, so tapping it just finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from API 23; on older releases the permission is
        // granted at install. The prompt appears only when the permission is not already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // This request code must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Vault", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }


    private void ensureDefaultFolders() {
        // Seeds "My Images" when the image folder table is empty, and "My Videos" below when the
        // video table is empty. A null cursor skips seeding for that type.
        Cursor imageFolders = vaultDatabase.getImageFolders();
        if (imageFolders != null) {
            if (imageFolders.getCount() == 0) {
                vaultDatabase.addImageFolder("My Images");
            }
            imageFolders.close();
        }
        Cursor videoFolders = vaultDatabase.getVideoFolders();
        if (videoFolders != null) {
            if (videoFolders.getCount() == 0) {
                vaultDatabase.addVideoFolder("My Videos");
            }
            videoFolders.close();
        }
    }

    private void showInterstitial() {
        // The interstitial is shown only once it has finished loading, which is why this is called
        // from its load listener.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();

        }
    }

    private void setupViewPager() {
        // Images is tab 0 and Videos is tab 1; setupWithViewPager takes each tab label from the
        // adapter's page titles.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new FolderListFragment(), "Images");
        adapter.addFragment(new VideoFoldersFragment(), "Videos");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        // The banner is resumed with the activity and, in onPause, paused, so it does not keep
        // refreshing while the screen is hidden.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    private void applyTheme() {
        // setTheme only takes effect before the layout is inflated, so onCreate calls this before
        // setContentView. For example, index 3 selects MyNoActionBarShadowTheme3.
        if (themeIndex == 0) {
            setTheme(R.style.MyNoActionBarShadowTheme);
        }
        if (themeIndex == 1) {
            setTheme(R.style.MyNoActionBarShadowTheme1);
        }

        if (themeIndex == 2) {
            setTheme(R.style.MyNoActionBarShadowTheme2);
        }

        if (themeIndex == 3) {
            setTheme(R.style.MyNoActionBarShadowTheme3);
        }

        if (themeIndex == 4) {
            setTheme(R.style.MyNoActionBarShadowTheme4);
        }

        if (themeIndex == 5) {
            setTheme(R.style.MyNoActionBarShadowTheme5);
        }

        if (themeIndex == 6) {
            setTheme(R.style.MyNoActionBarShadowTheme6);
        }

        if (themeIndex == 7) {
            setTheme(R.style.MyNoActionBarShadowTheme7);
        }
        if (themeIndex == 8) {
            setTheme(R.style.MyNoActionBarShadowTheme8);
        }
        if (themeIndex == 9) {
            setTheme(R.style.MyNoActionBarShadowTheme9);
        }
        if (themeIndex == 10) {
            setTheme(R.style.MyNoActionBarShadowTheme10);
        }
        if (themeIndex == 11) {
            setTheme(R.style.MyNoActionBarShadowTheme11);
        }
        if (themeIndex == 12) {
            setTheme(R.style.MyNoActionBarShadowTheme12);
        }
        if (themeIndex == 13) {
            setTheme(R.style.MyNoActionBarShadowTheme13);
        }
        if (themeIndex == 14) {
            setTheme(R.style.MyNoActionBarShadowTheme14);
        }
        if (themeIndex == 15) {
            setTheme(R.style.MyNoActionBarShadowTheme15);
        }
    }

    private void applyTabBarColor() {

        tabLayout.setBackgroundColor(primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME,
                MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.THEME_KEY, 0);
        primaryColor = prefs.getInt(AppConstants.PRIMARY_COLOR_KEY, getResources().getColor(R.color.colorPrimary));
        // Must come before setContentView, or the chosen theme would not apply to the inflated
        // views.
        applyTheme();
        setContentView(R.layout.vault_activity_vault);
        // Zero elevation keeps the action bar from casting a shadow onto the tab layout below it.
        getSupportActionBar().setElevation(0.0F);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Vault");


        // The database and both views have to exist before the three calls that follow, which use
        // them.
        vaultDatabase = new VaultDatabase(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        applyTabBarColor();
        ensureDefaultFolders();
        setupViewPager();


        // Asked after the tabs are built; refusing does not block the screen.
        requestStoragePermission();
        loadAds();
        loadAds();
    }


    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Each call creates a new interstitial and stores it in the field, finds the banner in the
     * layout and sends the same ad request to both. The interstitial listener calls
     * showInterstitial on load, so the full-screen ad appears as soon as it is ready.
     */
    private void loadAds() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        interstitialAd.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }


}
