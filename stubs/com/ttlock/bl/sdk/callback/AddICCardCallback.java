// Stand-in for the TTLock SDK's AddICCardCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface AddICCardCallback extends LockCallback {

    void onEnterAddMode();

    void onAddICCardSuccess(long cardNumber);
}
