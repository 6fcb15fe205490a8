/*
 * Turns a dialog button press into one of four actions chosen by the action code given at
 * construction, whatever button was pressed: opening the system document-tree picker, requesting
 * all permissions, opening the battery optimization settings, or opening a picker for plain-text
 * documents.
 */
package app.teldefen.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;

import com.teldefen.TeldeFenActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
  public final TeldeFenActivity activity;

  public final int action;

  public DialogClickHandler(final int action, final TeldeFenActivity activity) {
      this.action = action;
      this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface,
                            final int which) {
      switch (action) {
        case 0: {
            // ask for ext sd card
              Log.d("TeldeFen", "Attempt to locate External Card");

              final Intent intent = new Intent(Intent.
                      ACTION_OPEN_DOCUMENT_TREE);

              // The picked tree comes back through the activity's openTreeLauncher.
              activity.openTreeLauncher.launch(intent);

              break;
        }
        case 1:
            TeldeFenActivity.requestAllPermissions(activity);
          break;
        // Opens the system list where the user can exempt apps from battery optimization.
        case 2: {
          final Intent intent = new Intent(Settings.
                ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
          activity.startActivity(intent);
          break;
        }
        // Any other action code opens a picker for one existing plain-text document.
        default:
          final Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
          // Filter to only show results that can be "opened", such as
          // a
          // file (as opposed to a list of contacts or timezones)
          pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

          // Filter to show text files.
          pickIntent.setType("text/plain");

          // The picker starts in the Download folder of primary external storage; the document
          // provider may ignore this hint.
          pickIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download"));

          activity.openDocumentLauncher.launch(pickIntent);
          break;

      }
  }

}
