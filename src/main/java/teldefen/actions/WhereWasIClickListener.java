package teldefen.actions;

import android.view.View;

import app.teldefen.ui.FolderListAdapter;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

/**
 * The "where was I" button: it lists the folder that plays, hides itself and, once the list is
 * shown, scrolls to the playing row (the same 500 ms delay as a folder load).
 */
public final class WhereWasIClickListener implements View.OnClickListener {
    public final FolderListAdapter adapter;

    public WhereWasIClickListener(FolderListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        final TeldeFenActivity activity = adapter.activity;
        if (FPService.playingInPath == null || FPService.playingInPath.isEmpty()) {
            return;
        }
        activity.loadFolder(FPService.playingInPath, TeldeFen.tagsEnabled);
        activity.whereWasIButton.setVisibility(View.INVISIBLE);
        TeldeFenActivity.trackList.postDelayed(new Runnable() {
            @Override
            public void run() {
                TeldeFenActivity.showPositionOnUi(TeldeFenActivity.playlistItems.indexOf(FPService.activeItemPath), activity);
            }
        }, 500L);
    }
}
