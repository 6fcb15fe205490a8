/*
 * Fills an ordered path-to-Track map in call() and then updates the activity in doWork(), with
 * mode choosing what is loaded. Mode 0, set by the activity constructor, treats path as a folder
 * path, loads its items and refreshes the list at once. Mode 1, set by the no-argument
 * constructor, treats path as a Long tag id and appends that tag's files to itemsByPath. In that
 * mode the activity, path, handler and a non-null itemsByPath must all be assigned from outside
 * before the task runs. doWork() in both modes uses the handler, activity and itemsByPath left by
 * construction and call().
 */
package app.teldefen.ui;

import android.os.Looper;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import app.tags.TagStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class FolderLoadTask extends BackgroundTask {

  public final int mode;

  public TeldeFenActivity activity;

  /**
   * Insertion order is the list order, so an index into keySet() is a row position in the track
   * list.
   */
  public LinkedHashMap itemsByPath;

  public Object path;

  public FoundTracksHandler handler;

  public FolderLoadTask() {
    mode = 1;
  }

  public FolderLoadTask(final TeldeFenActivity activity,
                        final String path,

                        final FoundTracksHandler guiHandler) {
      mode = 0;
      this.activity = activity;
      this.path = path;
      this.handler = guiHandler;
  }

  @Override
  public final void doWork() {
    switch (mode) {
        case 0: {
          final TeldeFenActivity activity = this.activity;
          try {
              // Pending posts on the handler are dropped before the progress dialog is dismissed.
              handler.removeCallbacksAndMessages(null);
              if (ProgressDialogHelper.isDialogShowing())
                  ProgressDialogHelper.dismissDialog();

          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }

          try {

              // In the playing folder, positioning is posted to trackList with a 500 ms delay.
              if (FPService.currentFolder.equals(FPService.playingInPath)) {
                  TeldeFenActivity.trackList.postDelayed(
                          new UiTask(16,this), 500L);


              } else {
                  // Otherwise a saved layout state for the folder in tagCache is restored. Without one,
                  // position 1 is shown.
                  if (TeldeFen.tagCache.get(FPService.currentFolder) != null) {
                      // restore state
                      TeldeFenActivity.trackList.getLayoutManager().onRestoreInstanceState(
                              (Parcelable) TeldeFen.tagCache.get(FPService.currentFolder));
                      Log.d("TeldeFen",
                              "Restore state for " + FPService.currentFolder);
                  } else {
                      TeldeFenActivity.showPositionOnUi(1, activity);

                  }
              }

          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }

          // These rules decide whether the button that returns to the playing item is shown.
          try {
              // Hidden with no folder, in the playing folder, or when there is no active
              // item.
              if (FPService.currentFolder == null ||
                      FPService.currentFolder.equals(FPService.playingInPath) ||
                      FPService.activeItemPath.isEmpty()) {
                  activity.whereWasIButton.setVisibility(View.INVISIBLE);
              } else {
                  activity.whereWasIButton.setVisibility(View.VISIBLE);
              }
          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }

          // A RefreshUiTask is started and kept in refreshTask only when tags are enabled.
          if (TeldeFen.tagsEnabled) {
              TeldeFenActivity.refreshTask = new RefreshUiTask(activity, itemsByPath);
              final android.os.Handler guiHandler = new android.os.Handler(Looper.getMainLooper());
              final java.util.concurrent.Executor executor =
                      java.util.concurrent.Executors.newCachedThreadPool();
              final RefreshUiTask loader = TeldeFenActivity.refreshTask;

              try {
                  // A new cached thread pool is made on each run, and the runner is given a
                  // main-looper handler.
                  executor.execute(new BackgroundTaskRunner(guiHandler, loader, 5, false));
              } catch (Exception e) {
                  TeldeFen.logMessage(e.getMessage());
              }
          }
          break;
        }
        default: {
          final LinkedHashMap itmByPath = itemsByPath;
          final TeldeFenActivity activity = this.activity;

          try {
            // The dialog is dismissed and its reference cleared, so the later isDialogShowing
            // check sees no dialog.
            ProgressDialogHelper.dismissDialog();
              ProgressDialogHelper.dialog = null;
          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }
          handler.removeCallbacksAndMessages(null);
          if (ProgressDialogHelper.isDialogShowing())
              ProgressDialogHelper.dismissDialog();

          activity.refreshUI(itmByPath);

          try {

              // In the playing folder, the list scrolls to the active item's row. For keys [a, b,
              // c] with active item b, the index is 1; an item not in the map gives -1.
              if (FPService.currentFolder.equals(FPService.playingInPath))
                  TeldeFenActivity.showPositionOnUi(
                          (new ArrayList<String>(itmByPath.keySet())).indexOf(
                                  FPService.activeItemPath), activity);


          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }

          // Same visibility rule as mode 0, except that there is no check for a null folder.
          if (FPService.currentFolder.equals(FPService.playingInPath) ||
                  FPService.activeItemPath.isEmpty()) {
              activity.whereWasIButton.setVisibility(View.INVISIBLE);
          } else {
              activity.whereWasIButton.setVisibility(View.VISIBLE);
          }

          Log.d("TeldeFen", "notifyDataSetChanged, onPostExecute, loadfiletask");
          break;
        }
    }
  }

  @Override
  public final Object call() {
    switch (mode) {
        case 0: {

          final TeldeFenActivity activity = this.activity;
          try {
            // The activity is refreshed here in call() as soon as the items are loaded.
            itemsByPath = TeldeFen.getFolderItems(
                    activity, (String) path, TeldeFen.tagsEnabled, 15);
            activity.refreshUI(itemsByPath);

            Log.d("TeldeFen", "FPA: LFTI set up");

          } catch (Exception e) {
              TeldeFen.logMessage(e.getMessage());
          }

          break;
        }
        default: try {
            final TagStore tagStore = new TagStore(activity);
            // In mode 1, path holds the tag id whose files are listed.
            final Long category = (Long) path;
            final ArrayList<File> tagged = tagStore.getTaggedFiles(category);
            // Sort preference: 1 is ascending, 2 is descending, 3 keeps the store's order, and any
            // other value sorts with the type comparator.
            final int sortOrder = Prefs.getInt("prefDefFileSort");
            switch (sortOrder) {
                case 1:
                    tagged.sort(TeldeFen.ascendingComparator);
                    break;
                case 2:
                    tagged.sort(TeldeFen.descendingComparator);
                    break;
                case 3:
                    // 3 UNSORTED
                    break;
                default:
                    tagged.sort(TeldeFen.typeComparator);
                    break;
            }

            // Entries are keyed by path, so a path already present keeps its place but gets the
            // new Track.
            for (final File file : tagged) {
                itemsByPath.put(file.getPath(), new Track(file, TeldeFen.tagsEnabled));
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
          break;
    }

    return null;
  }
}
