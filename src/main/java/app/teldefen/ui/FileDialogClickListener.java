/*
 * Handles the buttons of FileDialog, with action picking the branch: 0 returns the selected file,
 * 1 cancels, 2 leaves the create panel, and any other value returns a typed name. Results go back
 * in the dialog's own intent under the extra RESULT_PATH, and then the dialog finishes.
 */
package app.teldefen.ui;

import android.app.Activity;
import android.view.View;

import com.teldefen.FileDialog;

public final class FileDialogClickListener implements View.OnClickListener {
	public final int action;
	public final FileDialog dialog;


	public FileDialogClickListener(FileDialog dialog, int action) {
		this.action = action;
		this.dialog = dialog;

	}

	@Override
	public void onClick(View v) {
		switch (action) {

			// With no file selected the click does nothing and the dialog stays open.
			case 0:
				// Return the selected file
				if (dialog.selectedFile != null) {
					dialog.getIntent().putExtra("RESULT_PATH", dialog.selectedFile.getPath());
					dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
					dialog.finish();
				}
				break;

			case 1:
				// Cancel
				dialog.setResult(Activity.RESULT_CANCELED, dialog.getIntent());
				dialog.finish();
				break;

			case 2:
				// Hide the create panel, show the select panel and hide the keyboard
				dialog.createLayout.setVisibility(View.GONE);
				dialog.selectLayout.setVisibility(View.VISIBLE);
				dialog.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				dialog.selectButton.setEnabled(false);
				break;
			default:
				// Return the typed file name in the current directory
				if (dialog.fileNameEdit.getText().length() > 0) {
					// The path is built by joining strings, e.g. currentDir /sdcard/Music and the
					// name list give /sdcard/Music/list; an empty name is ignored.
					dialog.getIntent().putExtra("RESULT_PATH", dialog.currentDir + "/" + dialog.fileNameEdit.getText());
					dialog.setResult(Activity.RESULT_OK, dialog.getIntent());
					dialog.finish();
				}
				break;

		}
	}

}
