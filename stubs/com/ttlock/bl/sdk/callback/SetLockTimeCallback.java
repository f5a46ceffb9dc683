// Stand-in for the TTLock SDK's SetLockTimeCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface SetLockTimeCallback extends LockCallback {

    void onSetTimeSuccess();
}
