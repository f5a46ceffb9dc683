// Stand-in for the TTLock SDK's CreateCustomPasscodeCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface CreateCustomPasscodeCallback extends LockCallback {

    void onCreateCustomPasscodeSuccess(String passcode);
}
