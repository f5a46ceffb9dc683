// Stand-in for the TTLock SDK's ModifyPasscodeCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface ModifyPasscodeCallback extends LockCallback {

    void onModifyPasscodeSuccess();
}
