/*
 * Robolectric tests that drive the vault screen through its real views and check the results in
 * the UI, in the database and on disk. Each test writes its data straight into a VaultDatabase and
 * tiny PNG files on external storage, builds the activity, and then reaches into the view pager's
 * fragment grids. The helpers build on each other: cell idles the main looper before reading a
 * grid child, menu taps that cell's menu button and picks up the newest dialog, and choose taps an
 * entry in that dialog and picks up the one it opens. AsyncTasks go to a paused executor, so their
 * background work runs only when a test calls background.runAll().
 */
package app.lock.app.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.images.Activity_Images_Hidden;
import app.lock.app.vault.videos.Activity_Videos_Hidden;

import net.image.vault.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {

    /**
     * These are tab positions in the pager and also indexes into TYPES and DEFAULT_FOLDERS, so all
     * three must keep the same order.
     */
    private static final int IMAGES = 0, VIDEOS = 1;
    private static final String[] TYPES = {AppConstants.MEDIA_TYPE_IMAGES, AppConstants.TYPE_VIDEOS};
    /**
     * These are the names each tab is expected to show as its only folder when the database is
     * fresh.
     */
    private static final String[] DEFAULT_FOLDERS = {"My Images", "My Videos"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTasks queued here run only on runAll(), which lets a test choose the moment the
     * delete's background step happens.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private VaultDatabase db;

    @Before
    public void setUp() {
        // This is built on the same application the activity runs in, and the tests rely on the
        // rows written here being the ones the vault reads back.
        db = new VaultDatabase(app);
        // This is set before any activity is built, so every AsyncTask the vault starts lands on
        // the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private Activity_Vault vault() {
        // setup() runs create, start, resume and the first layout, and the idle then drains
        // main-thread work posted during setup before a test reads any views.
        Activity_Vault vault = Robolectric.buildActivity(Activity_Vault.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return vault;
    }

    private static GridView grid(Activity_Vault vault, int tab) {
        ViewPager pager = vault.findViewById(R.id.viewpager);
        // This assumes the adapter is a FragmentPagerAdapter and that the fragment at the tab
        // position already has a view holding the grid.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.gridView1);
    }

    private static View cell(Activity_Vault vault, int tab, int position) {
        GridView grid = grid(vault, tab);
        // The idle lets the grid lay out again after a data change. getChildAt counts only
        // laid-out cells, so position is the on-screen index, and the result is null if that cell
        // is not there.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String name(Activity_Vault vault, int tab, int position) {
        return text(cell(vault, tab, position), R.id.textViewFolderName);
    }

    /** Each file is a picture of its own opaque colour. */
    private static int color(String fileName) {
        // The OR sets the alpha byte to 0xFF whatever the hash, so 0x00123456 becomes 0xFF123456.
        // PNG keeps an opaque colour exactly, so a decoded pixel can be matched against
        // color(name).
        return 0xFF000000 | fileName.hashCode();
    }

    /** Makes a file on external storage and its hidden-file record in the folder; returns it. */
    private File hide(String folder, int tab, String fileName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 picture in one colour means any pixel, such as (0,0), identifies the file. It
            // is written as PNG even when the name ends in .mp4.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color(fileName));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        record(folder, tab, file.getPath());
        return file;
    }

    private void record(String folder, int tab, String path) {
        ContentValues values = new ContentValues();
        // Inserting the row directly skips the app's own hiding path, so it can also record a path
        // with no file behind it. SQLiteDatabase.insert returns -1 instead of throwing, so a wrong
        // column would fail silently.
        values.put("HiddenFilesNewName", path);
        values.put("HiddenFilesFolderName", folder);
        values.put("HiddenFilesType", TYPES[tab]);
        db.getWritableDatabase().insert("HiddenFiles", null, values);
    }

    private int files(String folder, int tab) {
        // This counts the rows for the folder and media type, and closes the cursor before
        // returning.
        Cursor cursor = db.getHiddenFiles(folder, TYPES[tab]);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private void addFolder(int tab, String name) {
        // Any tab other than IMAGES adds to the video folder list.
        if (tab == IMAGES) {
            db.addImageFolder(name);
        } else {
            db.addVideoFolder(name);
        }
    }

    /** Taps a cell's menu button and returns the menu dialog. */
    private static Dialog menu(Activity_Vault vault, int tab, int position) {
        cell(vault, tab, position).findViewById(R.id.imageViewMenu).performClick();
        // getLatestDialog gives the most recently shown dialog, so this relies on the click
        // opening its dialog synchronously; otherwise an older dialog comes back.
        return ShadowDialog.getLatestDialog();
    }

    private static Dialog choose(Dialog menu, int entry) {
        menu.findViewById(entry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static void nameFolder(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.editTextFolderName)).setText(name);
        // The dialog stays open after a refused name, so the same field can be filled and
        // submitted again, as the add test does.
        dialog.findViewById(R.id.layCreate).performClick();
    }

    @Test
    public void opensTwoTabsOfDefaultFoldersStyledByTheStoredThemeAndUpClosesIt() {
        // Theme 3 and a purple primary colour are stored before the activity is built. The test
        // then expects that colour on the tab bar, in the theme's colorPrimary and on every folder
        // menu's title.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putInt(AppConstants.THEME_KEY, 3)
                .putInt(AppConstants.PRIMARY_COLOR_KEY, 0xFF9C27B0).commit();
        Activity_Vault vault = vault();
        TabLayout tabs = vault.findViewById(R.id.tablayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Images", tabs.getTabAt(0).getText());
        assertEquals("Videos", tabs.getTabAt(1).getText());
        assertEquals(0xFF9C27B0, ((ColorDrawable) tabs.getBackground()).getColor());
        TypedValue primary = new TypedValue();
        vault.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(0xFF9C27B0, primary.data);
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            assertEquals(1, grid(vault, tab).getAdapter().getCount());
            assertEquals(DEFAULT_FOLDERS[tab], name(vault, tab, 0));
            Dialog menu = menu(vault, tab, 0);
            assertEquals(0xFF9C27B0, ((ColorDrawable) menu.findViewById(R.id.textViewTitle).getBackground()).getColor());
        }
        // android.R.id.home is the toolbar's Up arrow, and clicking it must finish the activity.
        shadowOf(vault).clickMenuItem(android.R.id.home);
        assertTrue(vault.isFinishing());
    }

    @Test
    public void asksForStoragePermissionAndARefusalShowsItsToast() {
        Activity_Vault vault = vault();
        ShadowActivity.PermissionsRequest request = shadowOf(vault).getLastRequestedPermission();
        // The request code is checked here because the same 101 is passed back to
        // onRequestPermissionsResult below.
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Only the latest toast is read, so the grant has to come first: it must leave no toast,
        // and only the denial shows one.
        vault.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        vault.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("WRITE_EXTERNAL_STORAGE permission is necessary for Vault", ShadowToast.getTextOfLatestToast());

        // Once the permission is held, a freshly built vault requests nothing, so its last
        // requested permission is null.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertNull(shadowOf(vault()).getLastRequestedPermission());
    }

    /**
     * Native graphics makes PNG decoding give real pixels, which the colour check on the thumbnail
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellsShowNameCountAndTheLastFileAsThumbnail() throws Exception {
        hide("My Images", IMAGES, "first.png");
        hide("My Images", IMAGES, "last.png");
        hide("My Videos", VIDEOS, "clip.mp4");
        Activity_Vault vault = vault();
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            View cell = cell(vault, tab, 0);
            assertEquals(DEFAULT_FOLDERS[tab], text(cell, R.id.textViewFolderName));
            // The count label shows how many records the folder has: two images and one video
            // here.
            assertEquals(tab == IMAGES ? "2" : "1", text(cell, R.id.textViewFolderItemCount));
        }
        ImageView image = cell(vault, IMAGES, 0).findViewById(R.id.imageView1);
        ImageView video = cell(vault, VIDEOS, 0).findViewById(R.id.imageView1);
        // The thumbnails do not come through the paused executor, so the test sleeps and idles the
        // looper instead of calling runAll. It waits up to 300 rounds of 10 ms, about 3 seconds,
        // for both drawables to appear.
        for (int i = 0; i < 300 && !(image.getDrawable() instanceof BitmapDrawable
                && video.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Matching last.png's colour shows the thumbnail comes from the folder's last hidden file,
        // not its first.
        assertEquals(color("last.png"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // Only the drawable type is checked for the video, because clip.mp4 holds PNG data.
        assertTrue(video.getDrawable() instanceof TransitionDrawable);
    }

    @Test
    public void addButtonCreatesAFolderAndRefusesBlankOrExistingNames() {
        Activity_Vault vault = vault();
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            ((View) grid(vault, tab).getParent()).findViewById(R.id.fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A blank name and an existing name each give their own toast and keep the dialog
            // open. A new name closes it and adds a second cell.
            nameFolder(dialog, "");
            assertEquals("Folder name can not be blank", ShadowToast.getTextOfLatestToast());
            nameFolder(dialog, DEFAULT_FOLDERS[tab]);
            assertEquals("Folder name already exists", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            nameFolder(dialog, "Trips");
            assertFalse(dialog.isShowing());
            assertEquals(2, grid(vault, tab).getAdapter().getCount());
            assertEquals("Trips", name(vault, tab, 1));
        }
        // Each media type has its own folder table, and both must now hold Trips.
        assertTrue(db.folderExists("Trips"));
        assertTrue(db.videoFolderExists("Trips"));
    }

    @Test
    public void renameCarriesTheFilesToTheNewName() throws Exception {
        Activity_Vault vault = vault();
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            // The file is named "file0" or "file1" with no extension; only its record matters to
            // the rename.
            hide(DEFAULT_FOLDERS[tab], tab, "file" + tab);
            Dialog rename = choose(menu(vault, tab, 0), R.id.layRename);
            // The rename dialog's fields are read through the window's decor view. Its title is
            // "Rename" and the current name is filled in.
            assertEquals("Rename", text(rename.getWindow().getDecorView(), R.id.textViewTitle));
            assertEquals(DEFAULT_FOLDERS[tab], text(rename.getWindow().getDecorView(), R.id.editTextFolderName));
            nameFolder(rename, "Holiday");
            assertEquals("Holiday", name(vault, tab, 0));
            // All the records follow the new name, and none stay under the old one.
            assertEquals(1, files("Holiday", tab));
            assertEquals(0, files(DEFAULT_FOLDERS[tab], tab));
        }
    }

    @Test
    public void deleteRemovesTheFolderItsFilesOnDiskAndOnlyTheirRecordsAfterConfirmation() throws Exception {
        // A vault is opened once before any folder is added. The cell positions used later assume
        // the default folder comes first and Old second.
        vault();
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            addFolder(tab, "Old");
            File file = hide("Old", tab, "old" + tab);
            // This record points at no file. After the delete it is still counted under Old, so
            // only the records whose file was deleted go away.
            record("Old", tab, "/missing/file" + tab);
            Activity_Vault vault = vault();
            Dialog menu = menu(vault, tab, 1);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.layDelete).getVisibility());
            AlertDialog confirm = (AlertDialog) choose(menu, R.id.layDelete);
            assertTrue(file.exists());
            // The order matters. The idle runs the click's posted work and starts the task, runAll
            // does the background step on this thread, and the second idle delivers the result to
            // the main thread, which updates the grid.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(file.exists());
            assertEquals(1, files("Old", tab));
            assertEquals(1, grid(vault, tab).getAdapter().getCount());
            // With one folder left, that folder's menu hides both Delete and Move.
            Dialog lastFolder = menu(vault, tab, 0);
            assertEquals(View.GONE, lastFolder.findViewById(R.id.layDelete).getVisibility());
            assertEquals(View.GONE, lastFolder.findViewById(R.id.layMove).getVisibility());
        }
        assertFalse(db.folderExists("Old"));
        assertFalse(db.videoFolderExists("Old"));
    }

    @Test
    public void moveSendsAllFilesToTheChosenFolderListingAllButTheSource() throws Exception {
        vault();
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            addFolder(tab, "Trips");
            addFolder(tab, "Work");
            hide(DEFAULT_FOLDERS[tab], tab, "move" + tab);
            Activity_Vault vault = vault();
            // Trips holds no files, and its menu hides Move.
            assertEquals(View.GONE, menu(vault, tab, 1).findViewById(R.id.layMove).getVisibility());

            Dialog move = choose(menu(vault, tab, 0), R.id.layMove);
            ListView list = move.findViewById(R.id.listView1);
            // The list offers only Trips and Work, never the source folder.
            assertEquals(2, list.getAdapter().getCount());
            // Pressing Move with nothing picked gives a toast and leaves the file where it was.
            move.findViewById(R.id.layMove).performClick();
            assertEquals("Please select a folder first", ShadowToast.getTextOfLatestToast());
            assertEquals(1, files(DEFAULT_FOLDERS[tab], tab));
            // Item 1 is Work, the second entry after Trips. Work then sits at grid position 2 with
            // a count of 1.
            list.performItemClick(null, 1, 0);
            move.findViewById(R.id.layMove).performClick();
            assertEquals(1, files("Work", tab));
            assertEquals(0, files(DEFAULT_FOLDERS[tab], tab));
            assertEquals("1", text(cell(vault, tab, 2), R.id.textViewFolderItemCount));
            // Work is renamed to Jobs. A Move dialog is then opened on it and confirmed with
            // nothing picked, which leaves the file under Jobs.
            nameFolder(choose(menu(vault, tab, 2), R.id.layRename), "Jobs");
            choose(menu(vault, tab, 2), R.id.layMove).findViewById(R.id.layMove).performClick();
            assertEquals(1, files("Jobs", tab));
        }
    }

    @Test
    public void tappingACellOrItsNameOpensThatFoldersHiddenFiles() throws Exception {
        File image = hide("My Images", IMAGES, "photo.png");
        hide("My Videos", VIDEOS, "clip.mp4");
        Activity_Vault vault = vault();
        Class<?>[] screens = {Activity_Images_Hidden.class, Activity_Videos_Hidden.class};
        for (int tab : new int[]{IMAGES, VIDEOS}) {
            View cell = cell(vault, tab, 0);
            // Both the whole cell and its name label open the folder.
            for (View tapped : new View[]{cell, cell.findViewById(R.id.textViewFolderName)}) {
                tapped.performClick();
                // getNextStartedActivity removes the intent it returns, so each tap is checked on
                // its own.
                Intent intent = shadowOf(vault).getNextStartedActivity();
                assertEquals(screens[tab].getName(), intent.getComponent().getClassName());
                assertEquals(DEFAULT_FOLDERS[tab], intent.getStringExtra("FOLDER_NAME"));
            }
        }
        // The hidden-images screen is built directly, with the same FOLDER_NAME extra the vault
        // sends.
        Activity hidden = Robolectric.buildActivity(Activity_Images_Hidden.class,
                new Intent().putExtra("FOLDER_NAME", "My Images")).setup().get();
        assertEquals("My Images", hidden.getTitle());
        // The list is taken as the first child of the content view.
        ListView list = (ListView) ((android.view.ViewGroup) hidden.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's items are the stored file paths.
        assertEquals(image.getPath(), list.getAdapter().getItem(0));
    }
}
