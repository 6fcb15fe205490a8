/*
 * A directory browser that lets the user pick a directory or a .fp file and returns the chosen
 * path to its caller. listDirectory rebuilds the whole list on each call: it shows the storage
 * roots when the target is at or above them, otherwise the directory's entries. It then adds a
 * "../" row, sorted folders and sorted .fp files, keeping itemPaths in step with the adapter rows.
 * onListItemClick and the back key drive navigation, storing scroll positions per directory so
 * that going up restores the earlier row. Picking a file puts RESULT_PATH in the launching intent
 * and finishes with RESULT_OK; otherwise the result stays RESULT_CANCELED.
 */
package com.teldefen;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import insets.ScreenInsetsListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import app.teldefen.ui.FileDialogClickListener;
import app.teldefen.ui.Prefs;
import androidx.core.view.ViewCompat;

public class FileDialog extends ListActivity {

	public final static int DEFAULT_MODE = 0;
	
	public InputMethodManager inputMethodManager;

	public TextView pathView;
	public EditText fileNameEdit;
	/**
	 * Kept parallel to rowData: index i holds the full path for list row i, which onListItemClick
	 * reads by position; replaced on every listDirectory call.
	 */
	public ArrayList<String> itemPaths = null;
	/**
	 * Directory shown now; "/" stands for the storage-root listing, which has no "../" row and
	 * where back leaves the dialog.
	 */
	public String currentDir = "/";
	public File selectedFile;
	/**
	 * Target of the "../" row and of the back key; it is only set when a non-top directory is
	 * listed, so it keeps its old value while "/" is shown.
	 */
	public String parentPath;
	public Button selectButton;

	/**
	 * Read from the SELECTION_MODE extra; the value 1 disables the New button.
	 */
	public int selectionMode = 0;
	public boolean canSelectFiles = false;

	public LinearLayout selectLayout;
	public LinearLayout createLayout;

	/**
	 * Maps a directory path to the row position clicked inside it; written before descending and
	 * read back by listDirectory when going up.
	 */
	public final HashMap scrollPositions = new HashMap();

	public ArrayList rowData;
	/**
	 * The "key" and "image" names must match the from-keys given to the SimpleAdapter, or rows
	 * show empty.
	 */
	public final void addRow(int image, String text) {
		HashMap item = new HashMap();
		item.put("key", text);
		item.put("image", image);
		rowData.add(item);
	 }
	
	/**
	 * True when path is a strict string prefix of a storage root, e.g. "/storage" for root
	 * "/storage/emulated/0". It is also true whenever the dialog currently shows "/", whatever path
	 * is.
	 */
	public final boolean isStorageAncestor(String path) {
		String[] storageRoots = TeldeFen.getStorageRoots(true);

		// Check if given string is parent's of any of the storageRoots
		// and give up if it's looking broader than one of the known roots
		for (String currentStorageRoot : storageRoots) {
			// A strict prefix means path lies above a root: "/storage" against
			// "/storage/emulated/0" matches, but the root itself does not match this test.
			if (currentStorageRoot.startsWith(path) && !path.equals(currentStorageRoot)) {
				return true;
			}
		}

		// Also true while the dialog is at the top level
		if (currentDir.equals("/")) return true;
		
		return false;
	}

	public final void listDirectory(String dir) {
		// Only lengths are compared, so any shorter path counts as going up, e.g. "/a/b" to "/a";
		// scroll restore is tried just then.
		boolean goingUp = dir.length() < currentDir.length();
		// Read before parentPath is overwritten below. On the way up, the old parentPath is the
		// directory being listed, which is the key onListItemClick stored.
		Integer scrollPosition = (Integer)scrollPositions.get(parentPath);
		File[] listing = null;
		Log.d("TeldeFen", "Asking for Dir: " + dir);
		// Saved so the previous listing can be put back if neither the path nor a fallback root
		// can be listed.
		String shownDir = currentDir;
		ArrayList<String> shownPaths = itemPaths;
		currentDir = dir;
		ArrayList<String> fileList = new ArrayList<String>();
		itemPaths = new ArrayList<String>();
		rowData = new ArrayList();
		
		String[] storageRoots = TeldeFen.getStorageRoots(true);
		
		File file = null;
		// At or above the storage tree, each root becomes an entry instead of reading the file
		// system; file stays null, which is fine because currentDir becomes "/" and the parent row
		// is skipped.
		if (isStorageAncestor(currentDir)) {
			listing = new File[storageRoots.length]; 
			for (int i = 0; i < storageRoots.length; i++) {
			  File currentStorage = new File(storageRoots[i]);
			  listing[i] = currentStorage;
			}
			currentDir = "/";
		} else {
			file = new File(currentDir);
			listing = file.listFiles();
		}
		// listFiles gives null for unreadable or non-directory paths. In that case fall back to
		// the first entry of TeldeFen.storageRoots.
		if (listing == null) {
			if (TeldeFen.storageRoots == null || TeldeFen.storageRoots.length <= 0) {
				// Nothing to fall back on; leave the shown list untouched
				currentDir = shownDir;
				itemPaths = shownPaths;
				if (scrollPosition != null)
					if (goingUp)
						this.getListView().setSelection(scrollPosition.intValue());
				return;
			}
			currentDir = TeldeFen.storageRoots[0];
			file = new File(currentDir);
			listing = file.listFiles();
		}
		// The fallback root can be unreadable too; an empty array then gives a list holding only
		// the "../" row.
		if (listing == null) {
			listing = new File[0];
		}
		
		pathView.setText(getText(R.string.fd_path) + ": " + currentDir);
		// Row 0 is "../" only away from the top level, so itemPaths index 0 is then the parent
		// path.
		if (!currentDir.equals("/")) {
				fileList.add("../");
				addRow(R.drawable.fd_folder, "../");
				itemPaths.add(file.getParent());
				this.parentPath = file.getParent();
		}
		// TreeMaps sort names in natural String order, which is case-sensitive; each name map and
		// its path map share keys, so their values line up, e.g. folders "audio" and "Music" give
		// rows Music, audio with paths in the same order.
		TreeMap<String, String> dirsMap = new TreeMap<String, String>();
		TreeMap<String, String> dirsPathMap = new TreeMap<String, String>();
		TreeMap<String, String> filesMap = new TreeMap<String, String>();
		TreeMap<String, String> filesPathMap = new TreeMap<String, String>();
		for (File entry : listing) {
			if (entry.isDirectory()) {
				String dirName = entry.getName();
				dirsMap.put(dirName, dirName);
				dirsPathMap.put(dirName, entry.getPath());
			}
			else {
				String fileName = entry.getName();
				// Only files with the case-sensitive .fp suffix are listed; all other files are
				// dropped.
				if (fileName.endsWith(".fp")) {
					filesMap.put(fileName, fileName);
					filesPathMap.put(fileName, entry.getPath());
				}
			}
		}
		// tailMap("") covers every key, so this adds the whole map in sorted order, folders before
		// files in both lists.
		fileList.addAll(dirsMap.tailMap("").values());
		fileList.addAll(filesMap.tailMap("").values());
		itemPaths.addAll(dirsPathMap.tailMap("").values());
		itemPaths.addAll(filesPathMap.tailMap("").values());

		SimpleAdapter listAdapter;

		// The adapter keeps the rowData list itself, so rows added after construction still
		// appear.
		listAdapter = new SimpleAdapter( this, rowData,
		                   R.layout.file_dialog_row,
		                   new String[] {"key", "image"},
		                   new int[] {R.id.fdrowtext, R.id.fdrowimage});
		for (String folderName: dirsMap.tailMap("").values())
			addRow(R.drawable.fd_folder, folderName);
		for (String fileName: filesMap.tailMap("").values())
			addRow(R.drawable.fd_file, fileName);
		
		listAdapter.notifyDataSetChanged();

		this.setListAdapter(listAdapter);
		// Restores the row clicked in the directory being returned to, e.g. row 12 of /sdcard
		// after coming back from /sdcard/Music.
		if (scrollPosition != null)
			if (goingUp)
				this.getListView().setSelection(scrollPosition.intValue());
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Return result cancelled by default (if user presses back)
		setResult(Activity.RESULT_CANCELED, getIntent());
		
		
		setContentView(R.layout.file_dialog_main);
		
		pathView = (TextView)findViewById(R.id.path);
		fileNameEdit = (EditText)findViewById(R.id.fdEditTextFile);
		
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		selectButton = (Button)findViewById(R.id.fdButtonSelect);
		selectButton.setEnabled(false);
		// The integer tells the shared FileDialogClickListener which button it serves.
		selectButton.setOnClickListener(new FileDialogClickListener(this, 0));

		Button newButton = (Button)findViewById(R.id.fdButtonNew);
		newButton.setOnClickListener(new FileDialogClickListener(this, 1));

		Intent intent = getIntent();
		
		this.selectionMode = intent.getIntExtra("SELECTION_MODE", 0);
		intent.getStringArrayExtra("FORMAT_FILTER");

		// File selection is always on, so the start path is preselected and Select is enabled
		// before any click.
		this.canSelectFiles = true;
		if (this.selectionMode == 1) {
			newButton.setEnabled(false);
		}

		selectLayout = (LinearLayout)findViewById(R.id.fdLinearLayoutSelect);
		createLayout = (LinearLayout)findViewById(R.id.fdLinearLayoutCreate);
		// Only the select controls show at first; onKeyDown and onListItemClick return to this
		// state.
		createLayout.setVisibility(View.GONE);

		final Button cancelButton = (Button)findViewById(R.id.fdButtonCancel);
		cancelButton.setOnClickListener(new FileDialogClickListener(this, 2));
		final Button createButton = (Button)findViewById(R.id.fdButtonCreate);
		createButton.setOnClickListener(new FileDialogClickListener(this, 3));

		// Attach the listener to the root view
		final View parent = selectLayout.getRootView();
		final ScreenInsetsListener listener = new ScreenInsetsListener(5, this);
		ViewCompat.setOnApplyWindowInsetsListener(parent, listener);
		
		// The start path falls back from the START_PATH extra to the prefHomeDir preference to
		// "/", which listDirectory turns into the storage-root list.
		String startPath = intent.getStringExtra("START_PATH");
		if (startPath == null) startPath = Prefs.getString("prefHomeDir");
		if (startPath == null) startPath = "/";
		if (this.canSelectFiles) {
			this.selectedFile = new File(startPath);
			selectButton.setEnabled(true);
		}
		this.listDirectory(startPath);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the create form, then walks up one directory; only at "/" does it fall
		// through to default back handling, leaving the RESULT_CANCELED set in onCreate.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.createLayout.getVisibility() == View.VISIBLE) {
				// The input layout for creating a new file is showing; hide it
				// and show the select layout
				this.createLayout.setVisibility(View.GONE);
				this.selectLayout.setVisibility(View.VISIBLE);
				return true;
			} else if (this.currentDir.equals("/")) {
				// We are at root level; return to caller
			} else {
				// Show the parent directory
				this.listDirectory(this.parentPath);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes itemPaths, so this relies on itemPaths and the adapter rows being built
		// in the same order.
		File file = new File(itemPaths.get(position));
		this.createLayout.setVisibility(View.GONE);
		this.selectLayout.setVisibility(View.VISIBLE);
		this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		this.selectButton.setEnabled(false);
		if (file.isDirectory()) {
			selectButton.setEnabled(false);
			// Folders that cannot be read are still entered when they are "/" or above a storage
			// root, since those show the storage-root list instead of reading the folder.
			if (file.canRead() || file.getAbsolutePath().equals("/") || this.isStorageAncestor(file.getPath())) {
				// Stored under the directory being left, so coming back up restores this row.
				scrollPositions.put(currentDir, position);
				listDirectory(itemPaths.get(position));
				if (this.canSelectFiles) {
					selectedFile = file;
					v.setSelected(true);
					selectButton.setEnabled(true);
				}
			} else {
				// An unreadable folder is only logged; the list stays as it was and Select remains
				// disabled.
				String msg = "[" + file.getName() + "] "
						+ getText(R.string.fd_cant_read_folder);
				getString(R.string.fd_error);
				Log.d("TeldeFen", msg);
			}
		} else {
			selectedFile = file;
			v.setSelected(true);
			selectButton.setEnabled(true);
			// The path is rebuilt from currentDir and the name, e.g. "/sdcard/Music" and "a.fp"
			// give "/sdcard/Music/a.fp".
			getIntent().putExtra("RESULT_PATH", currentDir + "/" + selectedFile.getName());
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
}
