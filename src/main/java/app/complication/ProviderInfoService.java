/*
 * Shared interface that both ProviderInfoProxy and ProviderInfoStub implement.
 */
package app.complication;

import android.os.IInterface;

public interface ProviderInfoService extends IInterface {

}
