// Stand-in for the TTLock SDK's GetBatteryLevelCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface GetBatteryLevelCallback extends LockCallback {

    void onGetBatteryLevelSuccess(int electricQuantity);
}
