/*
 * Runnable that refreshes the activity's list from a map in mode 0. In any other mode it posts a
 * UiTask of type 14 with the map, then updates the empty-list warning and the queue counter. Since
 * it touches views directly, it has to run on the UI thread.
 */
package app.teldefen.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;

import java.util.LinkedHashMap;

public final class UiUpdateRunnable implements Runnable {
    public final int mode;
    public final LinkedHashMap map;
    public final TeldeFenActivity activity;

    public UiUpdateRunnable(TeldeFenActivity activity, LinkedHashMap map, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final void run() {
        LinkedHashMap map = this.map;
        TeldeFenActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.refreshUI(map);
                return;
            default:
                // runOnUiThread runs the task at once when called on the UI thread and queues it
                // otherwise, so the item count below may be read before that task has run.
                activity.runOnUiThread(new UiTask(14, map));
                TextView warning = (TextView) activity.findViewById(R.id.warning);
                if (TeldeFenActivity.trackList.getAdapter().getItemCount() == 0) {
                    // The warning text is parsed as HTML, and LinkMovementMethod makes its links
                    // respond to taps.
                    warning.setText(Html.fromHtml(this.activity.getResources().getString(R.string.no_files_found_warning), Html.FROM_HTML_MODE_LEGACY));
                    warning.setMovementMethod(LinkMovementMethod.getInstance());
                    warning.setVisibility(View.VISIBLE);
                } else {
                    if (warning.getVisibility() != View.GONE) {
                        warning.setVisibility(View.GONE);
                    }
                }

                //Queue-list button.
                if (FPService.queue != null && !FPService.queue.isEmpty()) {
                    // The counter shows the queue size as text.
                    activity.queueCounterButton.setText(Integer.toString(FPService.queue.size()));
                    activity.queueCounterButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the button keeps its place in the layout.
                    activity.queueCounterButton.setVisibility(View.INVISIBLE);
                }
        }
    }
}
