/*
 * Handles clicks on several activity controls, with the action picked by the mode fixed at
 * construction. Mode 0 toggles the volume slider and mode 1 cancels the sleep timer. Mode 2 hides
 * the toggle bar and, on Android 11 (API 30) and later, asks the user to delete the files in
 * FPService.scanPendingFiles. Any other mode opens a feedback email draft. The listener keeps only
 * its mode and activity, and works through static state on FPService, TeldeFen and
 * TeldeFenActivity.
 */
package app.teldefen.ui;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.IntentSenderRequest;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final TeldeFenActivity activity;

    public ActionClickListener(int m, TeldeFenActivity a) {
        mode = m;
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                // The slider flips between visible and invisible; any
                // other state, GONE included, becomes INVISIBLE.
                activity.volumeSlider.setVisibility(activity.volumeSlider.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                break;
            case 1:
                // The stored end time and the timer view are reset even when no service exists.
                // The service call with 0 is skipped only when TeldeFen.service is null.
                FPService.sleepTimerEnd = 0L;
                activity.sleepTimerView.setVisibility(View.INVISIBLE);
                if (TeldeFen.service != null) {
                    TeldeFen.service.setSleepTimer(0, activity);
                }
                Toast.makeText(v.getContext(), "Sleep timer canceled", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // The static flag and the view are reset together. MediaStore.createDeleteRequest
                // exists only from API 30 (R), which is why the version is checked.
                TeldeFenActivity.toggleBarShown = false;
                activity.toggleBar.setVisibility(View.INVISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // A null or empty list launches nothing. The user's answer to the system
                    // prompt arrives at the callback registered with the activity's
                    // deleteRequestLauncher.
                    if (FPService.scanPendingFiles != null && !FPService.scanPendingFiles.isEmpty()) {
                        PendingIntent deleteRequest = MediaStore.createDeleteRequest(activity.getApplicationContext().getContentResolver(), FPService.scanPendingFiles);
                        IntentSender sender;
                        sender = deleteRequest.getIntentSender();
                        IntentSenderRequest request = new IntentSenderRequest.Builder(sender).build();
                        activity.deleteRequestLauncher.launch(request);
                    }
                }
                break;
            default:
                PackageInfo pInfo = TeldeFen.packageInfo;
                // The subject ends with versionName, a dot, versionCode and then "Free" with no
                // space between them. For example, versionName 2.1 and versionCode 40 give
                // "Ver:2.1.40Free".
                String to = "mailto:feedback@player-support.example?subject=TeldeFen Feedback: Ver:" + pInfo.versionName + "." + pInfo.versionCode + "Free";
                Intent feedbackIntent = new Intent(Intent.ACTION_VIEW);
                feedbackIntent.setData(Uri.parse(to));
                // When no app can handle the mailto URI, the exception is only logged and the
                // click has no visible effect.
                try {
                    activity.startActivity(feedbackIntent);
                } catch (ActivityNotFoundException e) {
                    TeldeFen.logMessage(e.getMessage());
                }
                break;
        }
    }
}
