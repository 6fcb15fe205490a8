/*
 * Abstract service-side base for ProviderInfoService, adding only the DEFAULT_STATE constant.
 */
package app.complication;

import aidl.BaseStub;

public abstract class ProviderInfoStub extends BaseStub implements ProviderInfoService {

	public static final int DEFAULT_STATE = 0;

}
