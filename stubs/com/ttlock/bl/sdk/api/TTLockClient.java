// Stand-in for the TTLock Bluetooth door lock SDK's client: there is no lock in reach, so every lock call answers onFail with LockError.LOCK_NOT_FOUND.
package com.ttlock.bl.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.DeleteICCardCallback;
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback;
import com.ttlock.bl.sdk.callback.GetBatteryLevelCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.LockCallback;
import com.ttlock.bl.sdk.callback.ModifyICCardPeriodCallback;
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

public class TTLockClient {

    private static final TTLockClient instance = new TTLockClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TTLockClient getDefault() {
        return instance;
    }

    public void prepareBTService(Context context) {
    }

    /**
     * The stand-in needs no Bluetooth, so it never asks for it.
     */
    public boolean isBLEEnabled(Context context) {
        return true;
    }

    public void requestBleEnable(Activity activity) {
    }

    public void getBatteryLevel(String lockData, String lockMac, GetBatteryLevelCallback callback) {
        lockNotFound(callback);
    }

    public void controlLock(int action, String lockData, String lockMac, ControlLockCallback callback) {
        lockNotFound(callback);
    }

    public void getOperationLog(int logType, String lockData, String lockMac, GetOperationLogCallback callback) {
        lockNotFound(callback);
    }

    public void setLockTime(long timestamp, String lockData, String lockMac, SetLockTimeCallback callback) {
        lockNotFound(callback);
    }

    public void addICCard(long startDate, long endDate, String lockData, String lockMac, AddICCardCallback callback) {
        lockNotFound(callback);
    }

    public void modifyICCardValidityPeriod(long startDate, long endDate, String cardNum, String lockData, String lockMac, ModifyICCardPeriodCallback callback) {
        lockNotFound(callback);
    }

    public void deleteICCard(String cardNum, String lockData, String lockMac, DeleteICCardCallback callback) {
        lockNotFound(callback);
    }

    public void createCustomPasscode(String passcode, long startDate, long endDate, String lockData, String lockMac, CreateCustomPasscodeCallback callback) {
        lockNotFound(callback);
    }

    public void modifyPasscode(String oldPasscode, String newPasscode, long startDate, long endDate, String lockData, String lockMac, ModifyPasscodeCallback callback) {
        lockNotFound(callback);
    }

    public void deletePasscode(String passcode, String lockData, String lockMac, DeletePasscodeCallback callback) {
        lockNotFound(callback);
    }

    /**
     * Answers later on the main thread, as a search for the lock would.
     */
    private void lockNotFound(LockCallback callback) {
        mainHandler.post(() -> callback.onFail(LockError.LOCK_NOT_FOUND));
    }
}
