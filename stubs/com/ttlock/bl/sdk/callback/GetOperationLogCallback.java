// Stand-in for the TTLock SDK's GetOperationLogCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface GetOperationLogCallback extends LockCallback {

    void onGetLogSuccess(String log);
}
