/*
 * Reacts to media scanner completions by asking the user, through MediaStore.createDeleteRequest,
 * to approve deleting the scanned content URIs. In mode 0, URIs from many scans are collected in
 * FPService.scanPendingFiles, and one batch request is launched on the activity's
 * deleteFolderLauncher once the list size equals TeldeFenActivity.scanCount. Any other mode
 * launches a request for the single scanned URI through the static deleteFileLauncher. In mode 0
 * the context must be a TeldeFenActivity, because it is cast.
 */
package app.teldefen.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.IntentSenderRequest;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;

import java.util.ArrayList;

public final class MediaDeleteListener implements MediaScannerConnection.OnScanCompletedListener {

    public final int mode;
    public final Context context;

    public MediaDeleteListener(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        switch (mode) {
            case 0: {
                TeldeFenActivity activity = (TeldeFenActivity) context;

                if (FPService.scanPendingFiles == null)
                    FPService.scanPendingFiles = new ArrayList<>();
                // A null uri is not added, and scanCount stops waiting for it.
                if (uri != null)
                    FPService.scanPendingFiles.add(uri);
                else
                    TeldeFenActivity.scanCount--;

                // once every file has been scanned, ask to delete them all at once
                if (TeldeFenActivity.scanCount == FPService.scanPendingFiles.size() && !FPService.scanPendingFiles.isEmpty()) {
                    // For example, with scanCount 3 and one scan returning a null uri, scanCount
                    // drops to 2, so the request fires when the second real URI is added.
                    ProgressDialogHelper.dismissDialog();

                    PendingIntent pi = MediaStore.createDeleteRequest(activity.getApplicationContext().getContentResolver(),
                            FPService.scanPendingFiles);
                    IntentSender intentSender = pi.getIntentSender();
                    IntentSenderRequest req = new IntentSenderRequest.Builder(intentSender).build();
                    activity.deleteFolderLauncher.launch(req);
                }
                break;
            }
            // Each callback here builds its own one-item request and shares no state with mode 0.
            default: {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                PendingIntent pi = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
                IntentSender intentSender = pi.getIntentSender();
                IntentSenderRequest req = new IntentSenderRequest.Builder(intentSender).build();
                TeldeFenActivity.deleteFileLauncher.launch(req);
                break;
            }
        }
    }
}
