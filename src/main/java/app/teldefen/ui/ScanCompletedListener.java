/*
 * Turns a freshly scanned file into a MediaStore delete request. When the scanner reports the
 * file's content Uri, it builds a delete PendingIntent for that one Uri. It then launches the
 * system confirmation through TeldeFenActivity.deleteFileLauncher. Both action branches do the
 * same work.
 */
package app.teldefen.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.IntentSenderRequest;

import com.teldefen.TeldeFenActivity;

import java.util.ArrayList;
import java.util.List;

public final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
	public final int action;
	public final Context owner;

	public ScanCompletedListener(Context owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {

		switch (action) {
			default:

				ContentResolver contentResolver = owner.getApplicationContext()
						.getContentResolver();


				List<Uri> uriList = new ArrayList<>();

				uriList.add(uri);


				// ask the system to delete the scanned file
				{

					// MediaStore.createDeleteRequest needs API level 30 or later; the annotations
					// only silence the lint check.
					@SuppressLint({"NewApi", "LocalSuppress"}) PendingIntent pi = MediaStore.createDeleteRequest(contentResolver,
							uriList
					);

					// Launch a system prompt requesting user permission for the operation.
					@SuppressLint({"NewApi", "LocalSuppress"}) IntentSenderRequest isr = new IntentSenderRequest.Builder(pi.getIntentSender()).build();

					// The user's answer arrives through that launcher's callback, and the launcher
					// must already be registered when a scan completes.
					TeldeFenActivity.deleteFileLauncher.launch(isr);

				}
				break;
			case 0:
				ContentResolver contentResolver2 = owner.getApplicationContext()
						.getContentResolver();


				List <Uri> uriList2 = new ArrayList<>();

				uriList2.add(uri);


				// ask the system to delete the scanned file
				{


					@SuppressLint({"NewApi", "LocalSuppress"}) PendingIntent pi = MediaStore.createDeleteRequest(contentResolver2,
							uriList2
					);

					// Launch a system prompt requesting user permission for the operation.
					@SuppressLint({"NewApi", "LocalSuppress"}) IntentSenderRequest isr2 = new IntentSenderRequest.Builder(pi.getIntentSender()).build();

					TeldeFenActivity.deleteFileLauncher.launch(isr2);

				}
				break;
		}
	}
}
