/*
 * Handles the result of an activity launched through the Activity Result API, choosing one of nine
 * branches by the kind fixed at construction. Kinds 0 and 5 export and import tags through a
 * document URI. Kinds 1 to 3 react to a confirmed or declined deletion. Kinds 4, 6 and 7 take a
 * directory from the "RESULT_PATH" extra to add a shortcut, or to move or copy TeldeFen.rootFolder
 * into it, and any other kind keeps access to a chosen document tree. Most branches read and write
 * static fields of FPService and TeldeFen, and act on whatever TeldeFen.rootFolder holds when the
 * result arrives.
 */
package app.teldefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.documentfile.provider.DocumentFile;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import util.FileUtils;
import app.tags.TagStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The kind chosen at construction selects the branch for every result this instance receives; the
 * activity supplies the content resolver, the toasts and the UI refresh and reload calls.
 */
public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult> {
  public final int kind;
  public final TeldeFenActivity activity;

  public ActivityResultHandler(final int kind, final TeldeFenActivity activity) {
      this.kind = kind;
      this.activity = activity;
  }

  @Override
  public final void onActivityResult(final ActivityResult result) {
    final ActivityResultHandler receipt = this;
    switch (kind) {
        // Kind 0 exports tags as plain text: each tag name on its own line, followed by the paths
        // of the files carrying that tag, one per line. For example, tag "Rock" on two files gives
        // "Rock\n/a.mp3\n/b.mp3\n".
        case 0: {

          if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent data = result.getData();
            if (data != null) {
              // The result data contains a URI for the document or directory that
              // the user selected.
              Uri uri;
              // Perform operations on the document using its URI.
              uri = data.getData();
              // Write access is requested on the document the user picked. A null descriptor
              // skips the export without a message; a failed write still closes the descriptor.
              try (final ParcelFileDescriptor pfd =
                        receipt.activity.getContentResolver().openFileDescriptor(uri, "w")) {
                if (pfd != null) {
                  final FileOutputStream fileOutputStream =
                          new FileOutputStream(pfd.getFileDescriptor());

                  final TagStore tagStore = new TagStore(receipt.activity.getBaseContext());
                  final SparseArray<String> tagNames = tagStore.getTagMap();

                  int i;
                  // The map is walked by index; keyAt(i) is the tag id used to fetch that tag's
                  // files, and valueAt(i) is the name written above them.
                  for (i = 0; i < tagNames.size(); i++) {
                    final String tagLine = (tagNames.valueAt(i)) + '\n';

                    // getBytes() with no argument encodes with the platform default charset.
                    fileOutputStream.write(tagLine.getBytes());
                    final ArrayList<File> outList = tagStore.getTaggedFiles(tagNames.keyAt(i));
                    int i2;


                    for (i2 = 0; i2 < outList.size(); i2++) {
                      fileOutputStream.write((outList.get(i2).toString() + '\n').getBytes());
                    }
                  }
                  // The stream writes straight to the descriptor's file descriptor, so it is
                  // closed before the descriptor; the try-with-resources close of pfd still
                  // follows.
                  fileOutputStream.close();
                  pfd.close();
                }
              } catch (IOException e) {
                // Export failures are only logged, and the user sees no message.
                TeldeFen.logMessage(e.getMessage());
              }
            }

          }
          break;
        }
        // Kind 1 follows a file deletion request: on success the toggle bar is hidden, otherwise a
        // toast reports that nothing was deleted.
        case 1: {
          if (result.getResultCode() == Activity.RESULT_OK) {

            receipt.activity.hideToggleBar();

          } else {
            Toast.makeText(receipt.activity, "File NOT deleted", Toast.LENGTH_SHORT).show();
          }
          // Cleared on both outcomes, so pending scan files never outlive the deletion request.
          FPService.scanPendingFiles = null;
          break;
        }
        // Kind 2 follows a folder deletion request and deletes the contents of TeldeFen.rootFolder
        // recursively.
        case 2: {
          if (result.getResultCode() == Activity.RESULT_OK) {
            receipt.activity.deleteRecursively(TeldeFen.rootFolder);

            // If the folder still exists after deleteRecursively, it is recorded in deletedDirs
            // and the state is saved so it stays hidden.
            if (TeldeFen.rootFolder.exists()) {
                FPService.deletedDirs.add(TeldeFen.rootFolder.getPath());
                Toast.makeText(receipt.activity.getApplicationContext(), "Cant delete empty folder. Marking as hidden", Toast.LENGTH_SHORT).show();
                if (TeldeFen.service != null) TeldeFen.service.saveFullState();
            }
            // The refresh broadcast goes out after a confirmed deletion, whether the folder was
            // removed or only marked hidden.
            receipt.activity.sendBroadcast(new Intent(TeldeFen.packageInfo.packageName + ".refresh"));
          } else {
            Toast.makeText(receipt.activity, "Folder NOT deleted", Toast.LENGTH_SHORT).show();
          }
          FPService.scanPendingFiles = null;
          break;
        }
        // Kind 3 follows a single-file deletion: the file leaves the playlist, and track lengths
        // are scanned again if an item is current.
        case 3: {

          if (result.getResultCode() == Activity.RESULT_OK) {

            // With no rootFolder, both playlist removal and rescan are skipped, but the UI is
            // still refreshed.
            if (TeldeFen.rootFolder != null) {
              TeldeFen.service.removeFileFromPlaylist(TeldeFen.rootFolder, receipt.activity);
              if (FPService.currentItem != null) {

                // A running scan is asked to stop through its cancelled flag instead of being
                // interrupted, and the new task replaces it in FPService.lengthScanTask.
                if (FPService.lengthScanTask != null)
                  FPService.lengthScanTask.cancelled = true;

                FPService.lengthScanTask = new LengthScanTask();
                final Handler guiHandler = new Handler(Looper.getMainLooper());
                final java.util.concurrent.Executor executor =
                        java.util.concurrent.Executors.newCachedThreadPool();
                final LengthScanTask task = FPService.lengthScanTask;

                try {
                  // The task runs on a new cached thread pool, with a main-looper handler passed
                  // to the runner; a rejected start is only logged.
                  executor.execute(new BackgroundTaskRunner(guiHandler, task, 5, false));
                } catch (Exception e) {
                  TeldeFen.logMessage(e.getMessage());
                }
              }
            }
            receipt.activity.refreshUI(null);
          } else {
            Toast.makeText(receipt.activity, "File NOT deleted", Toast.LENGTH_SHORT).show();
          }
          break;
        }
        // Kind 4 adds the directory chosen in the launched activity as a new selected shortcut.
        case 4: {
          if (result.getResultCode() == Activity.RESULT_OK) {
            Track newShortcut;
            String path = result.getData().getStringExtra("RESULT_PATH");

            // The shortcut list is created on first use.
            if (FPService.dirShortcuts == null) FPService.dirShortcuts = new Vector<>();

            newShortcut = new Track(path, TeldeFen.tagsEnabled);
            newShortcut.isSelected = true;

            FPService.dirShortcuts.add(newShortcut);
            // The home folder is reloaded before the shortcuts are saved, so the new shortcut is
            // already in FPService.dirShortcuts when both run.
            receipt.activity.loadFolder(
                    Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);

            FPService.saveDirShortcuts(receipt.activity.getApplicationContext());
          }
          break;
        }
        // Kind 5 imports tags from the text document the user picked.
        case 5: {

          if (result.getResultCode() == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            final Uri uri = result.getData().getData();
            // Read access is opened on the chosen file, and the tags are read through a separate
            // input stream. The descriptor is closed after the import, or when it fails.
            try (final ParcelFileDescriptor pfd =
                      receipt.activity.getContentResolver().openFileDescriptor(uri, "r")) {

              final TagStore tagStore = new TagStore(receipt.activity);

              tagStore.importTags(receipt.activity.getContentResolver().openInputStream(uri));

              pfd.close();

              // The home folder is reloaded so the imported tags show in the list.
              receipt.activity.loadFolder(
                      Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);
            } catch (Exception e) {
              // Any failure, including a missing URI or descriptor, is only logged.
              TeldeFen.logMessage(e.getMessage());
            }
          }
          break;
        }
        // Kind 6 moves TeldeFen.rootFolder into the chosen directory, first moving playback away
        // from it if it is the active track.
        case 6: {

          if (result.getResultCode() == Activity.RESULT_OK) {
            final String path = result.getData().getStringExtra("RESULT_PATH");
            if (TeldeFen.rootFolder.exists()) {

              // The file counts as active only if activeItemPath is set, is found in folderItems,
              // and that Track's path equals rootFolder's path.
              if (!FPService.activeItemPath.isEmpty() && FPService.folderItems != null &&
                      (FPService.folderItems.get(FPService.activeItemPath) != null)) {
                if (((Track) FPService.folderItems.get(FPService.activeItemPath)).
                        path.equals(TeldeFen.rootFolder.getPath())) {

                  if (FPService.mediaPlayer != null) {
                    if (FPService.mediaPlayer.playing) {
                      // The progress bitmap and canvas are dropped so the progress display is
                      // rebuilt for the next track.
                      TeldeFen.progressBitmap = null;
                      TeldeFenActivity.progressCanvas = null;
                      try {

                        // When nothing is current, playback stops and jumps to the key after
                        // activeItemPath in playlistItems. Both getNextKey calls use the old
                        // activeItemPath, so the song played and the new active path are the same
                        // key.
                        if (FPService.currentItem == null) {


                          FPService.mediaPlayer.stop(false);
                          FPService.songPosition = 0;
                          Log.d("TeldeFen", "songpos reset 1");
                          TeldeFen.service.playSong(
                                  (Track) FPService.playlistItems.get(TeldeFen.getNextKey(
                                          FPService.activeItemPath, FPService.playlistItems)));

                          FPService.activeItemPath =
                                  TeldeFen.getNextKey(FPService.activeItemPath,
                                          FPService.playlistItems);
                          Log.d("TeldeFen", "activeItemPath set to (1) " +
                                  FPService.activeItemPath);
                        }
                      } catch (Exception e) {
                        TeldeFen.logMessage(e.getMessage());
                      }
                    }
                  }
                  // The position is reset whenever the moved file is the active one, even if it
                  // was not playing.
                  FPService.songPosition = 0;
                  Log.d("TeldeFen", "songpos reset 2");
                }
              }

              try {
                // The file keeps its name in the new directory. For example, path "/sdcard/Music"
                // and rootFolder "/sdcard/Download/a.mp3" give "/sdcard/Music/a.mp3".
                final String newLocation = path + '/' + TeldeFen.rootFolder.getName();

                // try move first...
                Log.d("TeldeFen",
                        "moving to: " + newLocation + " from: " + TeldeFen.rootFolder);
                try {
                  // A failed move is only logged, and the file stays in the playlist. After a
                  // successful move, removeFileFromPlaylist is called twice, so it must tolerate
                  // a file that is already gone.
                  if (!FileUtils.moveFile(
                          TeldeFen.rootFolder, new File(newLocation),
                          receipt.activity.getApplicationContext())) {
                    Log.d("TeldeFen", "Move Failed");
                  } else {
                    // remove from active playlist
                    TeldeFen.service.removeFileFromPlaylist(
                            TeldeFen.rootFolder, receipt.activity);
                  }
                } catch (Exception e) {
                  TeldeFen.logMessage(e.getMessage());
                  // An exception from the move returns at once, skipping lastMovedDir and the UI
                  // refresh.
                  return;
                }

                // remove from active playlist
                if (!TeldeFen.rootFolder.exists())
                  TeldeFen.service.removeFileFromPlaylist(TeldeFen.rootFolder, receipt.activity);

                // The destination is remembered even when moveFile returned false.
                FPService.lastMovedDir = path;

              } catch (Exception e) {
                // Any other failure in the move step is shown to the user as a permission problem.
                Log.d("TeldeFen", e.getMessage());
                Toast.makeText(receipt.activity, "Permission Denied", Toast.LENGTH_SHORT).show();
              }

              receipt.activity.refreshUI(null);

              Log.d("TeldeFen", "notifyDataSetChanged, onActivityResult");
            }
          }
          break;
        }
        // Kind 7 copies TeldeFen.rootFolder into the chosen directory under its own name, with no
        // playback or playlist changes.
        case 7: {

          if (result.getResultCode() == Activity.RESULT_OK) {

            final String path =
                    result.getData().getStringExtra("RESULT_PATH");
            if (TeldeFen.rootFolder.exists()) {

              try {

                final String newLocation = path + '/' + TeldeFen.rootFolder.getName();

                Log.d("TeldeFen",
                        "copying to: " + newLocation + " from: " + TeldeFen.rootFolder);
                try {
                  if (!FileUtils.copyFile(
                          TeldeFen.rootFolder,
                          new File(newLocation),
                          receipt.activity.getApplicationContext())) {
                    Log.d("TeldeFen", "Copying Failed");
                  }

                } catch (Exception e) {
                  TeldeFen.logMessage(e.getMessage());
                  // An exception from the copy returns at once, so lastMovedDir keeps its old
                  // value.
                  return;
                }

                // Set even when copyFile returned false.
                FPService.lastMovedDir = path;

              } catch (Exception e) {
                Log.d("TeldeFen", e.getMessage());
                Toast.makeText(receipt.activity, "Permission Denied", Toast.LENGTH_SHORT).show();
              }
            }
          }
          break;
        }
        // Any other kind receives a document tree the user granted and keeps access to it.
        default: {
          if (result.getResultCode() == Activity.RESULT_OK) {
            final Intent intent = result.getData();
              try {
                final Uri uri = intent.getData();
                // The DocumentFile for the tree root is built only to log its name.
                final DocumentFile treeRoot = DocumentFile.fromSingleUri(receipt.activity,
                        DocumentsContract.buildDocumentUriUsingTree(uri,
                                DocumentsContract.getTreeDocumentId(uri)));
                Log.d("TeldeFen", "Receiving Permission confirmation for " + treeRoot.getName());
                receipt.activity.grantUriPermission(receipt.activity.getPackageName(), uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Taking a persistable permission keeps read and write access to the tree after
                // the app restarts.
                receipt.activity.getContentResolver().takePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The tree URI is stored as a string and then written out with the rest of the
                // preferences.
                Prefs.setString("prefExtCardPermSetFor", uri.toString());

                FPService.savePreferences(receipt.activity);

              } catch (Exception e) {
                // Any failure is shown to the user in a long toast with the exception message.
                Toast.makeText(receipt.activity.getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
              }
          }
          break;
        }
    }
  }
}
