/*
 * Reacts to FPService binding and unbinding for one of three owners chosen by kind. For a
 * TeldeFenActivity or a FolderMediaSessionCallback it only sets or clears the owner's bound flag.
 * For StartActivity a connect runs a UI task and shows the service notification, and a disconnect
 * is only logged.
 */
package app.teldefen.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.teldefen.FPService;
import com.teldefen.TeldeFenActivity;
import com.teldefen.StartActivity;

/**
 * The binding to FPService; kind picks the target's type: 1 TeldeFenActivity, 2
 * FolderMediaSessionCallback, anything else StartActivity. A target of another type throws
 * ClassCastException.
 */
public final class FPServiceConnection implements ServiceConnection {

	public final Object target;
	public final int kind;
	public FPServiceConnection(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		switch (kind) {
			case 1:
				Log.d("TeldeFen", "Service Connected (FPA)");
				TeldeFenActivity activity = (TeldeFenActivity) target;
				// The old flag value is logged before it is set.
				Log.d("TeldeFen", "FPA: onServiceConnected. mBound=" + activity.isBound);
				activity.isBound = true;
				return;
			case 2:
				((FolderMediaSessionCallback) target).serviceBound = true;
				Log.d("TeldeFen", "mBound is set - OnPlay");
				return;
			default:
				Log.d("TeldeFen", "Service Connected (SA)");
				StartActivity self = (StartActivity) target;
				Log.d("TeldeFen", "Executing ShowDialogTask ...");
				// UiTask kind 20 gets this connection and runs on StartActivity's UI thread; the
				// notification is requested right after, without waiting for it.
				self.runOnUiThread(new UiTask(20, this));
				Log.d("TeldeFen", "createNotification - SA");
				FPService.showNotification();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		switch (kind) {
			case 1:
				((TeldeFenActivity) target).isBound = false;
				break;
			case 2:
				((FolderMediaSessionCallback) target).serviceBound = false;
				Log.d("TeldeFen", "MSCallback: Disconnected from service");
				break;
			default:
				// StartActivity keeps no bound flag here, so nothing changes on disconnect.
				Log.d("TeldeFen", "FPSA: inServiceDisconnected");
		}

	}
}
