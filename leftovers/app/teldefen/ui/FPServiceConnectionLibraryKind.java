// Library code moved out of src/main/java/app/teldefen/ui/FPServiceConnection.java and kept out of the build: kind 0,
// the Wear OS ProviderInfoRetriever's service connection (android.support.wearable.complications), which only the Wear
// file ComplicationConfigHelper constructs. Lines are unchanged; this file does not compile on its own.
package app.teldefen.ui;

import android.os.IInterface;

// onServiceConnected, kind 0
			case 0:
				// Sets the service under the lock. The latch is counted down after the lock is
				// released, even when binder is null, and with a count of 1 only the first connect
				// releases waiters.
				synchronized (((ComplicationConfigHelper) target).lock) {
					ComplicationConfigHelper helper = (ComplicationConfigHelper) target;
					ProviderInfoService service;
					if (binder == null) {
						service = null;
					} else {
						// A same-process binder is used directly. Otherwise calls go through a
						// proxy.
						IInterface local = binder.queryLocalInterface("android.support.wearable.complications.IProviderInfoService");
						service = local instanceof ProviderInfoService ? (ProviderInfoService) local
								: new ProviderInfoProxy(binder, "android.support.wearable.complications.IProviderInfoService");
					}
					helper.providerInfoService = service;
				}
	
				((ComplicationConfigHelper) target).latch.countDown();
				return;
// onServiceDisconnected, kind 0
			// Clears the service but leaves the latch released, so waiters must recheck for null.
			case 0:
				synchronized (((ComplicationConfigHelper) target).lock) {
					((ComplicationConfigHelper) target).providerInfoService = null;
				}
	
				return;
