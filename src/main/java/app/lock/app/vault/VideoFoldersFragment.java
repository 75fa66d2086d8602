/*
 * Shows the vault's video folders as a grid of square cells and lets the user create, rename, move
 * the contents of, and delete folders. reloadFolders rebuilds the folders list from VaultDatabase
 * on each resume and after each change, and foldersAdapter draws that list. Each cell's menu
 * button opens showFolderMenu, which leads to the name, move or delete dialogs. The fields
 * folders, folderNames and selectedFolder are shared between the adapters and dialogs, so a dialog
 * fills them before its adapter draws. onCreateView must run first because it sets database,
 * themeColor, itemSize and foldersGrid, which everything else reads.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import app.lock.app.vault.videos.Activity_Videos_Hidden;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import net.image.vault.R;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

public class VideoFoldersFragment extends Fragment 
{
	FloatingActionButton addButton;
	/**
	 * Created in onCreateView; reloadFolders and every dialog query it, so none of them may run
	 * before the view has been built.
	 */
	VaultDatabase database;
	/**
	 * Primary color read from preferences, with colorPrimary as the fallback; it tints the add
	 * button and the titles and buttons of every dialog.
	 */
	int themeColor;
	GridView foldersGrid;
	/**
	 * This is only a starting value; onCreateView(...) overwrites it with the computed column width.
	 */
	int itemSize = 100;
	/**
	 * Rows shown by foldersAdapter. reloadFolders replaces the whole list rather than editing it,
	 * and click listeners index into it by the position stored in view tags.
	 */
	ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
	
	/**
	 * getItem and getItemId return placeholders, so lookups go through folders using the position
	 * held in each view's tag.
	 */
	private BaseAdapter foldersAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			return folders.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// The grid may hand back a recycled cell; only a missing one is inflated.
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.vault_fragment_images_folder_list_items, parent, false);
			}
			// Makes every cell a square of itemSize pixels, whatever size the layout file gives
			// it.
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.width = params.height = itemSize;
			convertView.setLayoutParams(params);
			
			TextView textViewFolderName = (TextView)convertView.findViewById(R.id.textViewFolderName); 
			TextView textViewFolderItemCount = (TextView)convertView.findViewById(R.id.textViewFolderItemCount); 
			ImageView imageViewMenu = (ImageView)convertView.findViewById(R.id.imageViewMenu);
			imageViewMenu.setImageResource(R.mipmap.ic_more_vert_white_24dp);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);
			// The placeholder is set first so a recycled cell does not keep the previous folder's
			// thumbnail while Glide loads, or when this folder has none.
			imageView.setImageResource(R.drawable.ic_video_placeholder);
			// The position is stored on the cell, the name and the menu view so the listeners
			// below can find the folder at click time.
			convertView.setTag(position);
			textViewFolderName.setTag(position);
			imageViewMenu.setTag(position);
			
			textViewFolderName.setText(folders.get(position).getName());
			textViewFolderItemCount.setText(folders.get(position).getItemCount());
			
			// Any failure while building the thumbnail request is printed and skipped, which
			// leaves the placeholder in place.
			try
			{
				String filePath = folders.get(position).getThumbnailPath();
				
				// reloadFolders stores an empty path for folders without files; for those, any
				// pending Glide request on this view is cleared instead of starting a load.
				if(!filePath.equals(""))
				{
					File file = new File(filePath);
					DrawableTypeRequest<File> request = Glide.with(convertView.getContext()).load(file);
					request.centerCrop();
					request.placeholder(R.drawable.ic_video_placeholder);
					request.into(imageView);
				}
				else
				{
					Glide.clear(imageView);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Listeners are attached again on each bind, but they read the tag when clicked, so a
			// recycled view acts on the folder it currently shows.
			imageViewMenu.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					showFolderMenu(folders.get((Integer)arg0.getTag()).getId(), folders.get((Integer)arg0.getTag()).getName());
				}
			});
			
			// Tapping the cell or its name opens the hidden-videos screen and passes the folder
			// name, not its id, as FOLDER_NAME.
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(getActivity(), Activity_Videos_Hidden.class);
					intent.putExtra("FOLDER_NAME", folders.get((Integer)arg0.getTag()).getName());
					getActivity().startActivity(intent);
				}
			});
			
			textViewFolderName.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(getActivity(), Activity_Videos_Hidden.class);
					intent.putExtra("FOLDER_NAME", folders.get((Integer)arg0.getTag()).getName());
					getActivity().startActivity(intent);
				}
			});
			
			return convertView;
		}
	};
	
	/**
	 * Rename is always offered. Delete is hidden when only one folder exists. Move is hidden
	 * either when only one folder exists or when this folder has no files.
	 */
	private void showFolderMenu(final String folderId, final String folderName)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_folder_menu);
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView textViewTitle = (TextView)dialog.findViewById(R.id.textViewTitle);
		textViewTitle.setText(folderName);
		textViewTitle.setBackgroundColor(themeColor);
		
		LinearLayout layRename = (LinearLayout)dialog.findViewById(R.id.layRename);
		LinearLayout layDelete = (LinearLayout)dialog.findViewById(R.id.layDelete);
		LinearLayout layMove = (LinearLayout)dialog.findViewById(R.id.layMove);
		
		Cursor cursor = database.getVideoFolders();
		
		if(cursor != null)
		{
			// The last remaining folder can be neither deleted nor moved from
			if(cursor.getCount()==1)
			{
				layDelete.setVisibility(View.GONE);
				layMove.setVisibility(View.GONE);
			}
			
			cursor.close();
		}
		
		// Moving needs files to move, so an empty folder hides that option.
		cursor = database.getHiddenFiles(folderName, "Videos");
		if(cursor != null)
		{
			if(cursor.getCount()==0)
			{
				layMove.setVisibility(View.GONE);
			}
			
			cursor.close();
		}
		
		// Each option opens its follow-up dialog and then closes this menu.
		layRename.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showFolderNameDialog(folderId, folderName);
				dialog.dismiss();
			}
		});
		
		layDelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showDeleteConfirmDialog(folderId, folderName);
				dialog.dismiss();
			}
		});
		
		layMove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showMoveDialog(folderName);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Runs on DeleteFolderTask's background thread. For each hidden video in the folder it deletes
	 * the file on disk, then its database row. A row is removed only when File.delete returned
	 * true, so a file that could not be deleted keeps its row.
	 */
	private void deleteFolderFiles(String folderName)
	{
		Cursor cursor = database.getHiddenFiles(folderName, AppConstants.TYPE_VIDEOS);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do 
				{
					String filePath = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
					
					File file = new File(filePath);
					if(file.delete()) 
					{
						database.deleteHiddenFile(filePath);
					}
				} 
				while (cursor.moveToNext());
			}
			
			cursor.close();
		}
	}
	
	/**
	 * Serves both create and rename. An empty editId means create; otherwise editId and editValue
	 * identify the folder being renamed.
	 */
	private void showFolderNameDialog(final String editId, final String editValue)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_folder);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final EditText editTextFolderName = (EditText)dialog.findViewById(R.id.editTextFolderName);
		LinearLayout layCancel = (LinearLayout)dialog.findViewById(R.id.layCancel);
		LinearLayout layCreate = (LinearLayout)dialog.findViewById(R.id.layCreate);
		TextView textViewTitle = (TextView)dialog.findViewById(R.id.textViewTitle);
		textViewTitle.setBackgroundColor(themeColor);
		TextView textViewCreate = (TextView)dialog.findViewById(R.id.textViewCreate);
		TextView textViewCancel = (TextView)dialog.findViewById(R.id.textViewCancel);
		textViewCreate.setTextColor(themeColor);
		textViewCancel.setTextColor(themeColor);
		
		// Prefills the current name and puts the cursor at its end; in create mode both values are
		// empty.
		editTextFolderName.setText(editValue);
		editTextFolderName.setSelection(editValue.length());
		
		// The title changes only in rename mode; in create mode the layout's own title stays.
		if(!editValue.equals("")) textViewTitle.setText("Rename");
		
		layCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
		});
		
		layCreate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				String folderName = editTextFolderName.getText().toString();
				
				if(folderName.equals(""))
				{
					Toast.makeText(getActivity(), "Folder name can not be blank", Toast.LENGTH_SHORT).show();
				}
				else if(database.videoFolderExists(folderName)==true)
				{
					Toast.makeText(getActivity(), "Folder name already exists", Toast.LENGTH_SHORT).show();  
				}
				else
				{
					if(editId.equals(""))
					{
						database.addVideoFolder(folderName);
					}
					else
					{
						if(editId.equals("")) return;
						
						// Files are moved from the old name to the new one before the folder row
						// is renamed, because hidden files are looked up by folder name.
						database.moveFolderFiles(editValue, folderName, "Videos");
						database.renameVideoFolder(editId, folderName);
					}
					
					// The grid is rebuilt and the dialog closes only after a successful save;
					// after a validation message the dialog stays open for another try.
					reloadFolders();
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Treats the large and xlarge screen-size classes as tablets; small and normal screens return
	 * false.
	 */
	private boolean isTablet(Context context) 
	{
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	/**
	 * Each row is explicitly checked or unchecked against selectedFolder, so a recycled row never
	 * keeps a stale check mark.
	 */
	private BaseAdapter moveAdapter = new BaseAdapter()
	{
		@Override
		public int getCount() 
		{
			return folderNames.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int arg0) 
		{
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.dialog_move_to_list_items, parent, false);
			}
			
			TextView textViewName = (TextView)convertView.findViewById(R.id.textView6);
			RadioButton radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);
			
			textViewName.setText(folderNames.get(position));
			
			if(folderNames.get(position).equals(selectedFolder))
				radioButton.setChecked(true);
			else
				radioButton.setChecked(false);
			
			return convertView;
		}
	};
	
	/**
	 * State of the move dialog that is open; showMoveDialog resets both fields each time it opens.
	 */
	String selectedFolder = "";
	ArrayList<String> folderNames = new ArrayList<String>();
	
	private void showMoveDialog(final String folderName)
	{
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_move_to);
		
		ListView listView1 = (ListView)dialog.findViewById(R.id.listView1);
		LinearLayout layCancel = (LinearLayout)dialog.findViewById(R.id.layCancel);
		LinearLayout layMove = (LinearLayout)dialog.findViewById(R.id.layMove);
		TextView textViewTitle = (TextView)dialog.findViewById(R.id.textViewTitle);
		textViewTitle.setBackgroundColor(themeColor);
		TextView textViewMove = (TextView)dialog.findViewById(R.id.textViewMove);
		TextView textViewCancel = (TextView)dialog.findViewById(R.id.textViewCancel);
		textViewMove.setTextColor(themeColor);
		textViewCancel.setTextColor(themeColor);
		
		// The destination list holds every folder except the source. For example, with folders A,
		// B and C, moving from B lists A and C.
		folderNames = new ArrayList<String>();
		selectedFolder = "";
		for(int i=0; i<folders.size(); i++)
		{
			if(!folders.get(i).getName().equals(folderName))
				folderNames.add(folders.get(i).getName());
		}
		
		listView1.setAdapter(moveAdapter);
		// A tap only records the choice and redraws so the radio check follows it; nothing moves
		// until the Move button is pressed.
		listView1.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				selectedFolder = folderNames.get(position);
				moveAdapter.notifyDataSetChanged();
			}
		});
		
		layCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
		});
		
		layMove.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				if(selectedFolder.equals(""))
				{
					Toast.makeText(getActivity(), "Please select a folder first", Toast.LENGTH_SHORT).show();  
				}
				else
				{
					// Moves the files into the chosen folder; this code leaves the source folder
					// row in place.
					database.moveFolderFiles(folderName, selectedFolder, "Videos");
					reloadFolders();
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Asks for confirmation before DeleteFolderTask runs; the negative button only closes the
	 * dialog.
	 */
	private void showDeleteConfirmDialog(final String folderId, final String folderName)
	{
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
		
		builder.setTitle("Delete folder");
		builder.setMessage("This will be permanently deleted, the folder and its all contents will be deleted, Do you want to proceed?");

		builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				// The order matters: DeleteFolderTask reads index 0 as the name and index 1 as the
				// id.
				String[] params = new String[]{folderName, folderId};
				new DeleteFolderTask().execute(params);
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.show();
	}
	
	/**
	 * Deletes files and the folder row off the UI thread behind a progress dialog that cannot be
	 * cancelled, then rebuilds the grid on the UI thread.
	 */
	private class DeleteFolderTask extends AsyncTask<String, String, Boolean>
	{
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle("Deleting");
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		// arg0[0] is the folder name, arg0[1] the folder id
		@Override
		protected Boolean doInBackground(String... arg0) 
		{
			// Files go first while their rows still carry this folder name; the folder row is then
			// removed by id. The result is always true.
			deleteFolderFiles(arg0[0]);
			database.deleteVideoFolder(arg0[1]);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Dismisses only a dialog that is still showing, then reloads so the deleted folder
			// disappears.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			reloadFolders();
		}
		
	}
	
	/**
	 * Adds one FolderItem per video folder row with its id, name, thumbnail path and file count.
	 * The thumbnail is the HiddenFilesNewName of the last file row, and the count is that cursor's
	 * row count. For example, a folder with 3 files gets count "3" and the third row's path. A
	 * folder with no files, or a null files cursor, gets an empty path and "0".
	 */
	private void reloadFolders()
	{
		folders = new ArrayList<FolderItem>();
		Cursor cursor = database.getVideoFolders();
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				do 
				{
					String FoldersTableVideosColumnID = String.valueOf(cursor.getInt(cursor.getColumnIndex("FoldersTableVideosColumnID")));
					String FoldersTableVideosName = cursor.getString(cursor.getColumnIndex("FoldersTableVideosName"));
					
					Cursor filesCursor = database.getHiddenFiles(FoldersTableVideosName, AppConstants.TYPE_VIDEOS);
					
					if(filesCursor != null)
					{
						if(filesCursor.moveToLast())
						{
							String HiddenFilesNewName = filesCursor.getString(filesCursor.getColumnIndex("HiddenFilesNewName"));
							
							String count = String.valueOf(filesCursor.getCount());
							folders.add(new FolderItem(FoldersTableVideosColumnID, FoldersTableVideosName, HiddenFilesNewName, count));
						}
						else
						{
							folders.add(new FolderItem(FoldersTableVideosColumnID, FoldersTableVideosName, "", "0"));
						}
						
						filesCursor.close();
					}
					else
					{
						folders.add(new FolderItem(FoldersTableVideosColumnID, FoldersTableVideosName, "", "0"));
					}
				} 
				while (cursor.moveToNext());
			}
			
			cursor.close();
		}
		
		// Setting the adapter again, rather than only notifying it, makes the grid redraw from the
		// newly built list.
		foldersGrid.setAdapter(foldersAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Without a container there is nothing to attach to, so no view is built and the fragment
		// has no UI.
		if(container == null)
			return null;
		
		RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.vault_fragment_images, container, false);
		
		foldersGrid = (GridView)view.findViewById(R.id.gridView1);
        addButton = (FloatingActionButton)view.findViewById(R.id.fab);
        database = new VaultDatabase(getActivity());
		
		SharedPreferences settings = getActivity().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		themeColor = settings.getInt(AppConstants.PRIMARY_COLOR_KEY, getResources().getColor(R.color.colorPrimary));
		
		// Background
		ColorStateList colorStateList = new ColorStateList
	    (
	    	new int[][]
	    	{
	    		new int[]{0}
	    	},
	    	new int[]
    		{
	    		themeColor
    		}
	    );
		// The single state entry {0} matches any state, so the button shows themeColor whatever
		// state it is in.
		addButton.setBackgroundTintList(colorStateList);
		
		// Phones get two columns and tablets four.
		int columns = 2;
		if(isTablet(getActivity())) columns = 4;
		// With 2 columns, 3 gaps of dpToPx(10) are taken off screenSize.x and the rest is split evenly; for
		// example, if screenSize.x is 1080 and dpToPx(10) is 30, then (1080 - 90) / 2 = 495 per cell. Integer
		// division drops any remainder.
		int itemSpace = (ApplicationOwnGallery.screenSize.x - (ApplicationOwnGallery.dpToPx(10.0F) * (columns + 1)));
		int finalSize = itemSpace / columns;
		itemSize = finalSize;
		foldersGrid.setColumnWidth(finalSize);
		
		addButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				// An empty id and an empty value open the shared dialog in create mode.
				showFolderNameDialog("", "");
			}
		});
		
		return view;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Reloading on every resume keeps the grid in step with the database, including after a
		// return from the hidden-videos screen.
		reloadFolders();
    }
}
