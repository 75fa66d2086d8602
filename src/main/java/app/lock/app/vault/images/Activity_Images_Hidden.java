/*
 * Reads the path of every file filed under the intent's folder name and this screen's media type,
 * oldest first, and shows the paths as plain text rows in a list built in code. Subclasses change
 * the media type by overriding mediaType.
 */
package app.lock.app.vault.images;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;

import java.util.ArrayList;

/**
 * Lists the hidden files of the folder named by FOLDER_NAME, which is also the title.
 */
public class Activity_Images_Hidden extends AppCompatActivity {

    ArrayList<String> files = new ArrayList<>();

    /**
     * The media type whose files this screen lists.
     */
    protected String mediaType() {
        return AppConstants.MEDIA_TYPE_IMAGES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String folderName = getIntent().getStringExtra("FOLDER_NAME");
        setTitle(folderName);

        // The cursor is read fully into the list and closed before the adapter gets the list.
        Cursor cursor = new VaultDatabase(this).getHiddenFiles(folderName, mediaType());
        while (cursor.moveToNext()) {
            files.add(cursor.getString(cursor.getColumnIndex("HiddenFilesNewName")));
        }
        cursor.close();

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, files));
        setContentView(listView);
    }
}
