// Stand-in for the TTLock SDK's ModifyICCardPeriodCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface ModifyICCardPeriodCallback extends LockCallback {

    void onModifyICCardPeriodSuccess();
}
