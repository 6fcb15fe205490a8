/*
 * Redraws the playback progress strip about once per second on its looper. Each message reads the
 * player's position and paints a track bar, a folder line in folder play, and two time labels into
 * the activity's bitmap. While playing, it then sends a copy of itself. The activity is reached
 * only through activityRef, so the loop ends once the activity is gone or activityRef is unset.
 * Canvas and Paint are cached in static TeldeFenActivity fields and reused by every message.
 */
package app.teldefen.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.lang.ref.WeakReference;

/**
 * The music progress handler. A message's what is the width of the progress bar in pixels (the
 * senders use it with hasMessages as the identity of the update loop), arg1 the position of the
 * active row in the list and arg2 the position inside the playing folder. Each message draws the
 * track progress, and in folder play the folder progress, into TeldeFen.progressBitmap, shows it
 * in TeldeFen.progressView and repeats every second while the player plays.
 */
public final class MusicProgressHandler extends Handler {
    // The activity, held weakly so a finished activity can be collected
    public WeakReference<TeldeFenActivity> activityRef;

    public MusicProgressHandler(Looper looper) {
        super(looper);
    }

    /**
     * Minutes and seconds of a time in ms: 125000 gives "2:05".
     */
    public static String formatTime(long ms) {
        // Integer division drops the milliseconds: 59999 gives "0:59".
        long seconds = ms / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }

    @Override
    public final void handleMessage(Message message) {
        TeldeFenActivity activity = activityRef != null ? activityRef.get() : null;
        CrossfadePlayer player = FPService.mediaPlayer;
        // Returning here sends no follow-up message, so the update loop stops.
        if (activity == null || player == null) {
            return;
        }
        try {
            Bitmap bitmap = activity.getProgressBitmap();
            // The canvas is bound to the bitmap of the first message and reused afterwards.
            if (TeldeFenActivity.progressCanvas == null) {
                TeldeFenActivity.progressCanvas = new Canvas(bitmap);
            }
            if (TeldeFenActivity.progressPaint == null) {
                TeldeFenActivity.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }
            Canvas canvas = TeldeFenActivity.progressCanvas;
            Paint paint = TeldeFenActivity.progressPaint;
            float density = TeldeFenActivity.densityScale;
            // what caps the drawing width: 300 on a 400 px bitmap draws 300 px, while 0 or less
            // uses the full width.
            int width = message.what > 0 ? Math.min(message.what, bitmap.getWidth()) : bitmap.getWidth();
            int height = bitmap.getHeight();

            long position = player.getPosition();
            long duration = player.getDuration();
            // Clamping keeps the filled part inside the bar when the player reports a position
            // past the end.
            if (position < 0) position = 0;
            if (position > duration) position = duration;

            // The same bitmap is redrawn each time, so the old drawing is cleared first.
            bitmap.eraseColor(Color.TRANSPARENT);
            // The bar: the whole track in grey, the played part in the accent colour.
            float barTop = height * 0.25f;
            float barBottom = barTop + 4.0f * density;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, barTop, width, barBottom, paint);
            paint.setColor(TeldeFenActivity.accentColor);
            if (duration > 0) {
                // Example: a width of 300 with position 60000 of 240000 fills 75 px.
                canvas.drawRect(0, barTop, width * (float) position / duration, barBottom, paint);
            }

            // In folder play a thin line below shows the minutes played of the whole folder.
            boolean folderPlay = FPService.activeItemIndex >= 0 && FPService.totalMinutes > 0;
            // Only whole minutes of the active track are added: 150000 ms played adds 2.
            long folderMinutes = FPService.durationBeforeActive + position / 60000;
            if (folderPlay) {
                float lineTop = barBottom + 2.0f * density;
                paint.setColor(Color.LTGRAY);
                // Capped at 1 so the line never exceeds the width; 12 of 40 minutes fills 30 %.
                canvas.drawRect(0, lineTop, width * Math.min(1.0f, (float) folderMinutes / FPService.totalMinutes), lineTop + 2.0f * density, paint);
            }

            // The times below the bar: played (or remaining) time left, length right.
            paint.setTextSize(12.0f * density);
            paint.setColor(TeldeFenActivity.accentColor);
            // With prefShowRemainingTime, 60000 of 240000 shows "-3:00" instead of "1:00".
            String left = Prefs.getBoolean("prefShowRemainingTime") ? "-" + formatTime(duration - position) : formatTime(position);
            String right = folderPlay && Prefs.getBoolean("prefShowFolderTime")
                    ? folderMinutes + "/" + FPService.totalMinutes + " min"
                    : formatTime(duration);
            float baseline = height - 2.0f * density;
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(left, 0, baseline, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(right, width, baseline, paint);

            if (TeldeFen.progressView != null) {
                TeldeFen.progressView.setImageBitmap(bitmap);
                TeldeFen.progressView.invalidate();
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }

        // A new active row (skip, restart, resume) is scrolled into view once.
        if (TeldeFenActivity.refreshPending) {
            TeldeFenActivity.refreshPending = false;
            post(new UiTask(17, this));
        }

        try {
            // Once playback stops no message is sent, so a sender must start the loop again.
            if (player.isPlaying()) {
                // Removing pending messages with the same what keeps a single loop per bar width,
                // even when several senders start it.
                removeMessages(message.what);
                // A new message is obtained because the handled one is recycled after
                // handleMessage returns.
                sendMessageDelayed(Message.obtain(this, message.what, message.arg1, message.arg2, null), 1000L);
            }
        } catch (Exception e) {
            TeldeFen.logMessage(e.getMessage());
        }
    }
}
