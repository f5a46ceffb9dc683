// Stand-in for the TTLock SDK's callbacks: the failure answer every lock call shares.
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface LockCallback {

    void onFail(LockError error);
}
