// Stand-in for the TTLock SDK's ControlLockCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.ControlLockResult;

public interface ControlLockCallback extends LockCallback {

    void onControlLockSuccess(ControlLockResult result);
}
