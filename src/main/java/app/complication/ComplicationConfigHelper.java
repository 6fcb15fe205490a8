/*
 * Groups what complication configuration from a DecompositionConfigActivity works with: a
 * main-thread Handler, a one-count latch, a lock object, an executor and a service connection.
 * Only providerInfoService is mutable, so it can be assigned after construction.
 */
package app.complication;

import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.decompositionface.DecompositionConfigActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.teldefen.ui.FPServiceConnection;

public final class ComplicationConfigHelper {

	public ProviderInfoService providerInfoService;
	public final DecompositionConfigActivity activity;
	public final CountDownLatch latch;
	public final Object lock;
	public final Executor executor;
	public final FPServiceConnection connection;

	public final Handler handler;

	public ComplicationConfigHelper(DecompositionConfigActivity activity, ExecutorService executor) {
		handler = new Handler(Looper.getMainLooper());
		latch = new CountDownLatch(1);
		// The connection gets this helper while lock, activity and executor are still unassigned,
		// so it sees them only once the constructor has finished.
		connection = new FPServiceConnection(0, this);
		lock = new Object();
		this.activity = activity;
		this.executor = executor;
	}
}
