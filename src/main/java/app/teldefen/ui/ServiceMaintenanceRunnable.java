/*
 * Work to be run later, with two jobs chosen by mode. Mode 0 ends the whole process when
 * TeldeFenActivity.terminateApp is set. Any other mode moves the track list back to its top when
 * its first visible row lies at or beyond the adapter's current item count.
 */
package app.teldefen.ui;

import android.os.Build;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.teldefen.TeldeFenActivity;

public final class ServiceMaintenanceRunnable implements Runnable {
    public final int mode;

    public ServiceMaintenanceRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                if (TeldeFenActivity.terminateApp) {
                    // The process is killed only on API 27 through 29 (O_MR1 to Q). On other
                    // versions the flag has no effect here.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        Log.d("TeldeFen", "onDestroy: force killing the service");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
                break;
            default:
                LinearLayoutManager llm = (LinearLayoutManager) TeldeFenActivity.trackList.getLayoutManager();
                // For example, if the list shrinks from 50 to 10 items while row 30 was first
                // visible, 30 >= 10 and the list jumps to row 0.
                if (llm.findFirstVisibleItemPosition() >= TeldeFenActivity.trackList.getAdapter().getItemCount()) {
                    llm.scrollToPosition(0);
                }
                break;
        }
    }
}
