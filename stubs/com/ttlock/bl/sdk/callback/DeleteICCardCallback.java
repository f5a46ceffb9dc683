// Stand-in for the TTLock SDK's DeleteICCardCallback: only its failure answer, onFail, is ever called.
package com.ttlock.bl.sdk.callback;

public interface DeleteICCardCallback extends LockCallback {

    void onDeleteICCardSuccess();
}
