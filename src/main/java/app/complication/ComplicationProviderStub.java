/*
 * A Binder stub that holds a ComplicationProviderService and registers itself under the
 * IComplicationProvider interface descriptor, so local lookups by that descriptor return this
 * object.
 */
package app.complication;

import android.support.wearable.complications.ComplicationProviderService;

import aidl.BaseStub;

public final class ComplicationProviderStub extends BaseStub {


    public ComplicationProviderStub(ComplicationProviderService service) {
        this.service = service;
        this.attachInterface(this, "android.support.wearable.complications.IComplicationProvider");
    }

    public final ComplicationProviderService service;
}
