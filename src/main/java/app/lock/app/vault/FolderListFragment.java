/*
 * Shows the image vault's folders as a grid of square tiles, each with the folder name, its item
 * count and a thumbnail taken from its last hidden file. reloadFolders rebuilds the folder list
 * from the database on every resume and after each edit, then rebinds the grid. Tapping a tile or
 * its name opens Activity_Images_Hidden for that folder. The tile's menu icon opens a dialog
 * offering rename, delete and move. The rename dialog also creates folders when given an empty id,
 * as the floating button does. Delete runs a background task that removes the files and the folder
 * row. Move picks a target from the other folders, using the shared folderNames and selectedFolder
 * fields that back moveAdapter.
 */
package app.lock.app.vault;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.lock.app.model.FolderItem;
import app.lock.app.utils.AppConstants;
import app.lock.app.utils.VaultDatabase;
import app.lock.app.vault.images.Activity_Images_Hidden;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import net.image.vault.R;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class FolderListFragment extends Fragment {
    GridView folderGrid;
    FloatingActionButton addFab;
    VaultDatabase vaultDatabase;
    int accentColor;
    /**
     * Set in pixels from the screen width in onCreateView; getView uses it for both the width and
     * the height of each tile, so tiles are square.
     */
    int columnWidth = 100;

    /**
     * Replaced with a new list by reloadFolders; both adapters and the click handlers index into
     * it by position.
     */
    ArrayList<FolderItem> folders = new ArrayList<>();
    /**
     * getItem returns null and getItemId returns 0; positions reach the click handlers through
     * view tags instead.
     */
    private BaseAdapter folderAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled view is reused; a new tile is inflated only when none is passed in.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(
                        R.layout.vault_fragment_images_folder_list_items, viewGroup,
                        false);
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // For example, a columnWidth of 495 gives a 495 by 495 tile.
            layoutParams.height = layoutParams.width = columnWidth;
            view.setLayoutParams(layoutParams);

            TextView textViewFolderName = (TextView) view
                    .findViewById(R.id.textViewFolderName);
            TextView textViewFolderItemCount = (TextView) view
                    .findViewById(R.id.textViewFolderItemCount);
            ImageView imageViewMenu = (ImageView) view
                    .findViewById(R.id.imageViewMenu);
            imageViewMenu.setImageResource(R.mipmap.ic_more_vert_white_24dp);

            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageView1);


            // Tags are set again on every bind, so a recycled view always points at its current
            // position, and the listeners below read the folder at click time.
            view.setTag(i);
            textViewFolderName.setTag(i);
            imageViewMenu.setTag(i);

            textViewFolderName.setText(folders.get(i).getName());
            // The count is stored as a String by reloadFolders, so this calls the CharSequence
            // overload of setText.
            textViewFolderItemCount.setText(folders.get(i).getItemCount());
            try {
                String imgLocation = folders.get(i).getThumbnailPath();
                // An empty path means the folder has no files. The pending Picasso request on this
                // recycled ImageView is cancelled so that an older folder's image cannot arrive
                // after the view is reused.
                if (!imgLocation.equals("")) {


                    // Loads the file from disk, scaled to 256 by 256 and centre-cropped, into the
                    // tile.
                    RequestCreator requestCreator = Picasso.with(view.getContext()).load(new File(imgLocation));
                    requestCreator.resize(256, 256);
                    requestCreator.centerCrop();
                    requestCreator.into(imageView);
                } else {
                    Picasso.with(view.getContext()).cancelRequest(imageView);
                    imageView.setImageDrawable(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            textViewFolderName.setText(folders.get(i).getName());


            imageViewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFolderMenu(folders.get((int) view.getTag()).getId(),
                            folders.get((int) view.getTag()).getName());
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The hidden-images screen receives the folder name under FOLDER_NAME, not the
                    // folder id.
                    Intent intentImagesHidden = new Intent(getActivity(),
                            Activity_Images_Hidden.class);
                    intentImagesHidden.putExtra("FOLDER_NAME",
                            folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intentImagesHidden);

                }
            });

            textViewFolderName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentImagesHidden = new Intent(getActivity(),
                            Activity_Images_Hidden.class);
                    intentImagesHidden.putExtra("FOLDER_NAME",
                            folders.get((int) v.getTag()).getName());
                    getActivity().startActivity(intentImagesHidden);
                }
            });

            return view;
        }
    };
    /**
     * An empty value means no target is chosen yet; the move button rejects that case.
     * showMoveDialog resets both fields on every open.
     */
    String selectedFolder = "";
    ArrayList<String> folderNames = new ArrayList<>();
    private BaseAdapter moveAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"InflateParams", "ViewHolder"})
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(
                        R.layout.dialog_move_to_list_items, viewGroup,
                        false);
            }

            TextView textViewFolderName = (TextView) view
                    .findViewById(R.id.textView6);
            RadioButton radioButton = (RadioButton) view
                    .findViewById(R.id.radioButton);

            textViewFolderName.setText(folderNames.get(i));

            // The checked state is worked out from selectedFolder on every bind, so a row is
            // checked only when its name equals the current choice.
            if (folderNames.get(i).equals(selectedFolder)) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            return view;
        }
    };

    /**
     * When the image folder table has exactly one row, delete and move are hidden, so the last
     * folder cannot be removed or emptied through this menu. Move is also hidden when the folder
     * has no files. A null cursor leaves those options visible. Each option opens its own dialog
     * and then closes this menu.
     */
    private void showFolderMenu(final String folderId, final String name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_folder_menu);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView textViewTitle = (TextView) dialog
                .findViewById(R.id.textViewTitle);

        textViewTitle.setText(name);
        textViewTitle.setBackgroundColor(accentColor);


        LinearLayout layRename = (LinearLayout) dialog
                .findViewById(R.id.layRename);
        LinearLayout layDelete = (LinearLayout) dialog
                .findViewById(R.id.layDelete);
        LinearLayout layMove = (LinearLayout) dialog.findViewById(R.id.layMove);


        Cursor c = vaultDatabase.getImageFolders();
        if (c != null) {
            if (c.getCount() == 1) {

                layDelete.setVisibility(View.GONE);
                layMove.setVisibility(View.GONE);
            }
            c.close();
        }
        // Files are looked up by folder name and media type; the count decides only whether move
        // is offered.
        Cursor folderFiles = vaultDatabase.getHiddenFiles(name, "Images");
        if (folderFiles != null) {
            if (folderFiles.getCount() == 0) {
                layMove.setVisibility(View.GONE);
            }
            folderFiles.close();
        }

        layRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog(folderId, name);
                dialog.dismiss();

            }
        });

        layDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteConfirm(folderId, name);
                dialog.dismiss();
            }
        });

        layMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoveDialog(name);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * The arguments are the folder name at index 0 and the id at index 1, in the order built by
     * showDeleteConfirm. The progress dialog cannot be cancelled. onPostExecute runs on the UI
     * thread to dismiss it and reload the grid. The result is always true.
     */
    private class DeleteFolderTask extends AsyncTask<String, String, Boolean> {
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... strings) {
            // The files go first, while the name still finds their rows, and then the folder row
            // is removed by id.
            deleteFolderFiles(strings[0]);
            vaultDatabase.deleteImageFolder(strings[1]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            reloadFolders();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Deleting");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Runs on the background thread. For each hidden file row it deletes the file at the stored
     * path and removes the row only if File.delete succeeded, so a file that could not be deleted
     * keeps its row.
     */
    private void deleteFolderFiles(String folderName) {
        Cursor cursor = vaultDatabase.getHiddenFiles(folderName, AppConstants.MEDIA_TYPE_IMAGES);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                    File file = new File(filePath);
                    if (file.delete()) {
                        vaultDatabase.deleteHiddenFile(filePath);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();

        }
    }

    /**
     * Serves for both create and rename. An empty folderId creates a new folder; any other id
     * first moves the files from the old name to the new one and then renames the folder row. A
     * blank name or one that folderExists reports is rejected with a toast, and the dialog stays
     * open. The title becomes "Rename" only when a previous name was passed.
     */
    private void showRenameDialog(final String folderId, final String previousFolderName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_folder);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.editTextFolderName);
        LinearLayout layCancel = (LinearLayout) dialog
                .findViewById(R.id.layCancel);
        LinearLayout layCreate = (LinearLayout) dialog
                .findViewById(R.id.layCreate);

        TextView textViewTitle = (TextView) dialog
                .findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(accentColor);

        TextView textViewCreate = (TextView) dialog
                .findViewById(R.id.textViewCreate);
        TextView textViewCancel = (TextView) dialog
                .findViewById(R.id.textViewCancel);
        textViewCreate.setTextColor(accentColor);
        textViewCancel.setTextColor(accentColor);
        editText.setText(previousFolderName);
        // Places the cursor after the prefilled name so the user can type straight on.
        editText.setSelection(previousFolderName.length());


        if (!previousFolderName.equals("")) {
            textViewTitle.setText("Rename");
        }


        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String folderName = editText.getText().toString();
                if (folderName.equals("")) {
                    Toast.makeText(getActivity(),
                            "Folder name can not be blank", Toast.LENGTH_SHORT)
                            .show();
                }
                // Not blank
                else {

                    if (!vaultDatabase.folderExists(folderName)) {
                        if (folderId.equals("")) {
                            vaultDatabase.addImageFolder(folderName);
                        } else {
                            if (!folderId.equals("")) {
                                vaultDatabase.moveFolderFiles(previousFolderName, folderName, "Images");
                                vaultDatabase.renameImageFolder(folderId, folderName);
                            }
                        }
                        // The grid is refreshed and the dialog closed only after a successful
                        // create or rename.
                        reloadFolders();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(),
                                "Folder name already exists",
                                Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
        dialog.show();

    }

    /**
     * Masks the size bits out of screenLayout; LARGE and XLARGE return true, while NORMAL and
     * SMALL return false.
     */
    private boolean isLargeScreen(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Lists every folder except the source. A target must be chosen before moveFolderFiles
     * reassigns the files. The source folder row stays in place.
     */
    private void showMoveDialog(final String previousFolderName) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_move_to);

        ListView listView = (ListView) dialog.findViewById(R.id.listView1);


        LinearLayout layCancel = (LinearLayout) dialog
                .findViewById(R.id.layCancel);
        LinearLayout layMove = (LinearLayout) dialog
                .findViewById(R.id.layMove);

        TextView textViewTitle = (TextView) dialog
                .findViewById(R.id.textViewTitle);
        textViewTitle.setBackgroundColor(accentColor);


        TextView textViewMove = (TextView) dialog
                .findViewById(R.id.textViewMove);
        TextView textViewCancel = (TextView) dialog
                .findViewById(R.id.textViewCancel);
        textViewMove.setTextColor(accentColor);
        textViewCancel.setTextColor(accentColor);

        // Reset on every open so an earlier dialog's choice does not carry over.
        folderNames = new ArrayList<>();
        selectedFolder = "";

        for (int i = 0; i < folders.size(); i++) {
            if (!folders.get(i).getName().equals(previousFolderName)) {
                folderNames.add(folders.get(i).getName());
            }
        }

        listView.setAdapter(moveAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the tapped name and rebinds the rows so only the matching radio button
                // shows as checked.
                selectedFolder = folderNames.get(i);
                moveAdapter.notifyDataSetChanged();
            }
        });


        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedFolder.equals("")) {
                    Toast.makeText(getActivity(), "Please select a folder first",
                            Toast.LENGTH_SHORT).show();
                } else {
                    vaultDatabase.moveFolderFiles(previousFolderName, selectedFolder, "Images");
                    reloadFolders();

                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    private void showDeleteConfirm(final String folderId, final String name) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Delete folder");
        builder.setMessage("This will be permanently deleted, the folder and its all contents will be deleted, Do you want to proceed?");
        builder.setPositiveButton("DELETE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The name must come first and the id second, matching the indexes
                        // DeleteFolderTask reads.
                        String[] strings = new String[]{name, folderId};
                        new DeleteFolderTask().execute(strings);
                    }
                });
        // The negative button does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }


    /**
     * Builds one FolderItem per folder row: id, name, the thumbnail path from the last hidden-file
     * row and that cursor's row count. For example, a folder with 3 files gets the third row's
     * path and "3". An empty folder or a null file cursor gets "" and "0". Needs folderGrid from
     * onCreateView and ends by rebinding it.
     */
    private void reloadFolders() {
        folders = new ArrayList<>();
        Cursor foldersCursor = vaultDatabase.getImageFolders();
        if (foldersCursor != null) {
            if (foldersCursor.moveToFirst()) {
                do {
                    String id = String.valueOf(
                            foldersCursor.getInt(foldersCursor.getColumnIndex("FoldersTableImagesColumnID")));

                    String name = foldersCursor.getString(foldersCursor.getColumnIndex("FoldersTableImagesName"));

                    Cursor inFolderCursor = vaultDatabase.getHiddenFiles(name, AppConstants.MEDIA_TYPE_IMAGES);
                    if (inFolderCursor != null) {
                        if (inFolderCursor.moveToLast()) {
                            folders.add(new FolderItem(id, name,
                                    inFolderCursor.getString(inFolderCursor.getColumnIndex("HiddenFilesNewName")),
                                    String.valueOf(inFolderCursor.getCount())));
                        } else {
                            folders.add(new FolderItem(id, name, "", "0"));
                        }

                        inFolderCursor.close();
                    } else {
                        folders.add(new FolderItem(id, name, "", "0"));
                    }
                } while (foldersCursor.moveToNext());
            }
            foldersCursor.close();
        }
        folderGrid.setAdapter(folderAdapter);

    }



    @Override
    public void onResume() {
        super.onResume();
        reloadFolders();
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                  ViewGroup viewGroup, Bundle bundle) {
        // Without a parent container no view is created.
        if (viewGroup == null) {
            return null;
        }

        RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
                R.layout.vault_fragment_images, viewGroup, false);

        folderGrid = (GridView) layout.findViewById(R.id.gridView1);
        addFab = (FloatingActionButton) layout.findViewById(R.id.fab);

        vaultDatabase = new VaultDatabase(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences(AppConstants.PREFS_NAME,
                Context.MODE_PRIVATE);
        accentColor = prefs.getInt(AppConstants.PRIMARY_COLOR_KEY, getResources().getColor(R.color.colorPrimary));
        // A single-entry colour list tints the floating button with the saved primary colour.
        addFab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{accentColor}));

        int numberOfColumns = 2;
        if (isLargeScreen(getActivity())) {
            numberOfColumns = 4;
        }

        // Screen width minus (columns + 1) gaps of 10 dp, split evenly. For example, a 1080 px
        // screen with 2 columns and a 30 px gap gives (1080 - 3 × 30) / 2 = 495.
        columnWidth = (ApplicationOwnGallery.screenSize.x - (numberOfColumns + 1) * ApplicationOwnGallery.dpToPx(10.0F)) / numberOfColumns;
        folderGrid.setColumnWidth(columnWidth);


        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty id and name put the shared dialog into create mode.
                showRenameDialog("", "");
            }
        });

        return layout;
    }
}
