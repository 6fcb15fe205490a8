/*
 * Handles taps on the folder list's control buttons, with mode picking the action: 0 adds a folder
 * shortcut, 1 moves forward, and any other value moves back. Which way of moving is used depends
 * on the prefSkipByDefault setting read through Prefs. The owner adapter supplies the activity and
 * the static playback helpers.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.teldefen.FPService;
import com.teldefen.FileDialog;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final FolderListAdapter owner;

    public ModeClickListener(FolderListAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        TeldeFenActivity activity;
        TeldeFenActivity act;
        switch (this.mode) {
            case 0:
                // A new shortcut is offered only in legacyM3uMode or while fewer than two
                // shortcuts exist. Otherwise a dialog explains the limit with a link and does
                // nothing else. The FileDialog result is handled by the activity's
                // addShortcutLauncher.
                if (TeldeFen.legacyM3uMode || FPService.dirShortcuts.size() < 2) {
                    activity = owner.activity;
                    Intent intent = new Intent(activity.getBaseContext(), FileDialog.class);
                    activity.addShortcutLauncher.launch(intent);
                    return;
                }
                // The dialog's Cancel button uses DialogChoiceListener mode 4, which does nothing,
                // so the button simply closes the dialog.
                String html = view.getContext().getResources().getString(R.string.popup_bookmark_limit_free)+ "<br/>"+ view.getContext().getResources().getString(R.string.popup_upgrade_pro)+" <a href=\"https://play.google.com/store/apps/details?id=com.folderplayerpro\">Folder Player Pro</a>";
                // The movement method set on the message view makes the link tappable.
                CharSequence message = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
                ((TextView) new AlertDialog.Builder(view.getContext()).setMessage(message).setNegativeButton(R.string.fd_cancel, new DialogChoiceListener(4)).show().findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                return;
            case 1:
                // A setting of 0 makes a tap skip to the next track, and any other value
                // fast-forwards within it. The long-press listener uses the reverse pairing.
                if (Prefs.getInt("prefSkipByDefault") == 0) {
                    FolderListAdapter.skipTrack(owner.activity);
                } else {
                    FolderListAdapter.fastForward();
                }
                return;
            default:
                act = owner.activity;
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                // Mirrors mode 1: with 0 the track restarts, and with other values it rewinds.
                if (Prefs.getInt("prefSkipByDefault") == 0) {
                    FolderListAdapter.restartTrack(act);
                } else {
                    FolderListAdapter.rewind();
                }
                // When the list shows a folder other than the one playing and a track is active,
                // the button that jumps back to it is shown. It is never hidden here.
                if (!FPService.currentFolder.equals(FPService.playingInPath) && !FPService.activeItemPath.isEmpty()) {
                    act.whereWasIButton.setVisibility(View.VISIBLE);
                }
        }
    }
}
