/*
 * Collects the URI of each file the media scanner finishes into FPService.scanPendingFiles; a
 * failed scan delivers null.
 */
package app.teldefen.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.teldefen.FPService;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        FPService.scanPendingFiles.add(uri);
    }
}
