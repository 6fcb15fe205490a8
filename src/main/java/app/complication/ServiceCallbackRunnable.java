/*
 * A Runnable that acts on the ComplicationProviderService held by a ComplicationProviderStub, with
 * mode choosing the branch. In mode 0 it calls the service's a method on whichever thread runs it.
 */
package app.complication;

import android.support.wearable.complications.ComplicationProviderService;

import manager.UpdateManager;

public final class ServiceCallbackRunnable implements Runnable {
    public final ComplicationProviderStub service;
    public final int mode;

    public ServiceCallbackRunnable(ComplicationProviderStub service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        ComplicationProviderService service;
        // mode is final, so each instance takes the same branch every time it runs.
        switch(mode) {
            case 0:
                this.service.service.a();
                return;
            case 1:
                service = this.service.service;

                return;
            default:
                service = this.service.service;

                return;
        }
    }

    public ServiceCallbackRunnable(ComplicationProviderStub service, int complicationId, int type, UpdateManager manager, int mode) {

        this.mode = mode;
        this.service = service;
    }
}
