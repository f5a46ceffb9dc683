// Stand-in for the TTLock SDK's DeletePasscodeCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface DeletePasscodeCallback extends LockCallback {

    void onDeletePasscodeSuccess();
}
