/*
 * Client-side Binder proxy for ProviderInfoService. getProviderInfo writes a nullable
 * ComponentName and an int array into a request, sends it as transaction 1, and reads the reply
 * back as a ComplicationProviderInfo array.
 */
package app.complication;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.wearable.complications.ComplicationProviderInfo;

import aidl.BaseProxy;

public final class ProviderInfoProxy extends BaseProxy implements ProviderInfoService {


    public ProviderInfoProxy(IBinder binder, String paramIBinder) {
        super(binder, paramIBinder);
    }

    public final ComplicationProviderInfo[] getProviderInfo(
        ComponentName componentName,
        int[] compGroup
    )
        throws RemoteException {
        Parcel parcel = obtainRequest();

        // A leading int marks whether a ComponentName follows: 0 for null, or 1 followed by its
        // parcelled form.
        if (componentName == null) {
            parcel.writeInt(0);
        }
        else {
            parcel.writeInt(1);
            componentName.writeToParcel(parcel, 0);
        }

        parcel.writeIntArray(compGroup);
        Parcel groupId2Name = sendRequest(parcel, 1);

        ComplicationProviderInfo[] complicationData = groupId2Name.createTypedArray(ComplicationProviderInfo.CREATOR);
        // The reply is recycled only after createTypedArray has read the entries out of it.
        groupId2Name.recycle();
        return complicationData;
    }
}
