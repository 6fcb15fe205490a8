/*
 * Builds a small, cancelable dialog with an indeterminate spinner next to a message, and keeps it
 * in a static field. Any class in the process can then test and close it. FoundTracksHandler opens
 * it through showProgressDialog. LoadFilesTask and DialogCountdownHandler check it with
 * isDialogShowing and close it with dismissDialog.
 */
package app.teldefen.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teldefen.TeldeFen;

/**
 * Keeps at most one progress dialog in a static field; showProgressDialog does nothing while one
 * is showing.
 */
public abstract class ProgressDialogHelper {
    /**
     * Holds the last dialog built, which may no longer be showing. Callers therefore test
     * isDialogShowing rather than checking for null.
     */
    public static AlertDialog dialog;

    public static void dismissDialog() {
        // The field is cleared only when the dialog was showing; one closed by the user stays
        // referenced until the next showProgressDialog replaces it.
        if (dialog != null && dialog.isShowing()) {
            // A failure to dismiss is logged, and the field is still cleared afterwards.
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                TeldeFen.logMessage(ex.getMessage());
            }
            dialog = null;
        }
    }


    /**
     * Returns false both when no dialog was built and when the last one was closed, whether by
     * code or by the user.
     */
    public static boolean isDialogShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        } else {
            return false;
        }
    }

    public static void showProgressDialog(Context context, String message) {
        // While a dialog is showing, later calls change nothing, including the message text.
        if (dialog == null || !dialog.isShowing()) {
            // The views are built in code: a horizontal row with 30 px padding, the spinner with a
            // 30 px gap on its right, then black text at 20 sp.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(30, 30, 30, 30);
            layout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            layout.setLayoutParams(params);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(params);
            // A second params object gives the text its own instance instead of sharing the one
            // already set on the layout and the spinner.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.parseColor("#000000"));
            messageView.setTextSize(20);
            messageView.setLayoutParams(params);

            layout.addView(progressBar);
            layout.addView(messageView);

            // setCancelable(true) lets the back key or an outside tap close the dialog, after
            // which isDialogShowing reports false.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(layout);
            dialog = builder.create();
            dialog.show();
            // The window attributes are changed after show(), when the window exists at its
            // default size. Setting width and height to wrap content shrinks the dialog to fit the
            // spinner and text.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        }
    }
}
